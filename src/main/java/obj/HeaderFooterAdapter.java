/*
 * Lays out a RecyclerView as header views, then list rows, then footer views. Headers and footers
 * sit in SparseArrays keyed by a view type made of a base offset plus their insertion index.
 * getItemViewType returns that key, so onCreateViewHolder can wrap the matching view, while list
 * rows use the default type and inflate contentViewId. Adapter positions become list indexes by
 * subtracting the header count before subclasses receive them in setData. maxViewCount caps how
 * many rows are shown, and a GridLayoutManager gets a span lookup that makes headers and footers
 * fill a row.
 */
package obj;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import utils.ViewUtil;

import view.CRecyclerView;

public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter {
    /**
     * Holds the last holder created by onCreateViewHolder.
     */
    ItemViewHolder viewHolder;
    private RecyclerView recyclerView;
    private int contentViewId;
    private ArrayList<T> list;
    private Context context;
    private int maxViewCount;
    private SparseArray<View> mHeaderViews;
    private SparseArray<View> mFootViews;
    // view types of header and footer views start at these offsets
    private final static int HeaderType = 100000;
    private final static int FooterType = 200000;

    private HeaderFooterAdapter() {
        mHeaderViews = new SparseArray<>(5);
        mFootViews = new SparseArray<>(5);
        list = new ArrayList<>();
    }

    public HeaderFooterAdapter(Context context, int contentView) {
        this();
        this.context = context;
        contentViewId = contentView;
    }

    public void add(int index, T item) {
        list.add(index, item);
        // The adapter position is the list index shifted past the headers; for example index 2
        // with 1 header notifies position 3.
        notifyItemInserted(mHeaderViews.size() + index);
    }

    public void add(T item) {
        list.add(item);
        notifyItemInserted(mHeaderViews.size() + list.size() - 1);
    }

    /**
     * Appends all items without any notify call.
     */
    public void add(List<T> items) {
        list.addAll(items);
    }

    public void addFootView(View item) {
        // Keys grow with each footer added (200000, 200001, ...), so keyAt order matches insertion
        // order and getItemViewType can index footers by their offset.
        mFootViews.put(mFootViews.size() + FooterType, item);
    }

    public void addHeaderView(View item) {
        mHeaderViews.put(mHeaderViews.size() + HeaderType, item);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public abstract void setData(int index, ViewHolderHelper helper);

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ViewHolderHelper helper;

        public ItemViewHolder(View view) {
            super(view);
            helper = new ViewHolderHelper(view);
        }

        public ViewHolderHelper getHolder() {
            return helper;
        }

    }

    public Context getContext() {
        return context;
    }

    /**
     * Takes a list index, not an adapter position, and returns null when the list is empty.
     */
    public T getItem(int position) {
        return list == null || list.isEmpty() ? null : list.get(position);
    }

    @Override
    public int getItemCount() {
        // Example: 10 rows, maxViewCount 3, 1 header and 2 footers give 3 + 1 + 2 = 6; a
        // maxViewCount of 0 or less shows every row.
        int count = list.size();
        if (maxViewCount > 0 && list.size() > maxViewCount)
            count = maxViewCount;
        return count + mHeaderViews.size() + mFootViews.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A header at position p gets the p-th header key. A footer is indexed by its distance
        // from the first footer position; with 6 items and 2 footers, position 4 maps to keyAt(0),
        // which is 200000. Rows fall through to the base adapter's type for their list index.
        if (isHeader(position))
            return mHeaderViews.keyAt(position);
        else if (isFooter(position))
            return mFootViews.keyAt(position - getItemCount() + mFootViews.size());
        else
            return super.getItemViewType(getPosition(position));
    }

    public ArrayList<T> getList() {
        return list;
    }

    public int getPosition(int position) {
        return position - mHeaderViews.size();
    }

    public boolean isEmpty() {
        return list == null || size() == 0;
    }

    public boolean isEmptyFoot() {
        return mFootViews.size() == 0;
    }

    public boolean isEmptyHead() {
        return mHeaderViews.size() == 0;
    }

    public boolean isFooter(int position) {
        // Footers start right after the headers and the rows shown (at most maxViewCount).
        return mFootViews.size() > 0 && position >= getItemCount() - mFootViews.size();
    }

    public boolean isHeader(int position) {
        return mHeaderViews.size() > 0 && position < mHeaderViews.size();
    }

    public void notifyItemChanged(T item) {
        // indexOf gives -1 for an item not in the list, which makes the notified position the
        // header count minus 1.
        notifyItemChanged(mHeaderViews.size() + list.indexOf(item));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // A CRecyclerView carries its own header and footer views, which are registered the first
        // time the adapter is attached to it.
        if (recyclerView instanceof CRecyclerView) {
            CRecyclerView cRecyclerView = (CRecyclerView) recyclerView;
            // SparseArray.indexOfValue compares by reference, so attaching again does not register
            // the same view twice.
            for (View child : cRecyclerView.headerViews)
                if (mHeaderViews.indexOfValue(child) < 0)
                    addHeaderView(child);
            for (View child : cRecyclerView.footerViews)
                if (mFootViews.indexOfValue(child) < 0)
                    addFootView(child);
        }
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // The lookup in place before wrapping is captured here so rows still get their span
            // sizes from it; without one, each row takes 1 span.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // header and footer views take the whole row
                    return mHeaderViews.get(type) != null || mFootViews.get(type) != null ? gridLayoutManager.getSpanCount()
                        : spanSizeLookup != null ? spanSizeLookup.getSpanSize(position)
                        : 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are used as given and never passed to setData; rows receive
        // their list index.
        if (!isHeader(position) && !isFooter(position)) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final ViewHolderHelper helper = itemViewHolder.getHolder();
            setData(position - mHeaderViews.size(), helper);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder itemViewHolder;
        // Each header or footer view is wrapped as the item view of its holder.
        if (mHeaderViews.get(viewType) != null)
            viewHolder = itemViewHolder = new ItemViewHolder(mHeaderViews.get(viewType));
        else if (mFootViews.get(viewType) != null)
            viewHolder = itemViewHolder = new ItemViewHolder(mFootViews.get(viewType));
        else {
            // The content row is inflated with no parent.
            View view = ViewUtil.inflate(contentViewId, null);
            viewHolder = itemViewHolder = new ItemViewHolder(view);
        }
        return itemViewHolder;
    }

    public void remove(int index) {
        // The index is a list index; the header count is added to notify its adapter position.
        list.remove(index);
        notifyItemRemoved(mHeaderViews.size() + index);
    }

    public void remove(T item) {
        // The index is taken before removal, because once list.remove runs indexOf no longer finds
        // the item.
        int index = list.indexOf(item);
        index += mHeaderViews.size();
        list.remove(item);
        notifyItemRemoved(index);
    }

    public void setMaxViewCount(int count) {
        // A count of 0 or less disables the cap in getItemCount.
        maxViewCount = count;
    }

    public int size() {
        return list.size();
    }

}
