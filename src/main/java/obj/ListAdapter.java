/*
 * Backs a ListView with a list of items and one row layout, and reuses the rows the list hands
 * back. A fresh row is inflated, gets a ViewHolderHelper as its tag and goes through
 * initConvertView once. Every call, whether the row is new or recycled, then goes through setData
 * with that holder. add and remove change the list without notifying the view, so callers call
 * notifyDataSetChanged themselves.
 */
package obj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over one row layout: a new row is inflated and passed to initConvertView
 * once, then every shown row goes through setData with a ViewHolderHelper kept as the row's tag.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    private Context context;
    private int convertViewId;
    private List<T> list = new ArrayList<>();

    public ListAdapter(Context context, int convertViewId) {
        this.context = context;
        this.convertViewId = convertViewId;
    }

    public abstract void initConvertView(View convertView, ViewGroup parent, ViewHolderHelper viewHolderHelper);

    public abstract void setData(int position, View convertView, ViewGroup parent, ViewHolderHelper viewHolderHelper);

    public void add(List<T> items) {
        list.addAll(items);
    }

    public void add(int index, T item) {
        list.add(index, item);
    }

    public void remove(int index) {
        list.remove(index);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are added or removed before them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(convertViewId, parent, false);
            holder = new ViewHolderHelper(convertView);
            convertView.setTag(holder);
            initConvertView(convertView, parent, holder);
        } else {
            // A recycled row already carries the holder set when it was inflated above, so this
            // cast relies on every row coming from this adapter.
            holder = (ViewHolderHelper) convertView.getTag();
        }
        setData(position, convertView, parent, holder);
        return convertView;
    }

    public interface OnSetDataListener {
        void setData(int position, View convertView, ViewGroup parent, ViewHolderHelper viewHolderHelper);
    }
}
