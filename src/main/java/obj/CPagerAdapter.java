/*
 * Serves ViewPager pages from a list of items by inflating layoutId for each page and handing the
 * view and its item index to the subclass's bindItem. Items are added with addItem, and the
 * options are set with setLooping, setCached and setDestroyCallback before the pager asks for
 * pages. With looping on, getCount reports Integer.MAX_VALUE and every pager position is reduced
 * modulo the item count, so the list repeats. With caching on, destroyItem queues its views and
 * instantiateItem takes from that queue before inflating.
 */
package obj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pager over a list of items, each page inflated from one layout and filled by bindItem.
 * Looping pages wrap around without end; cached pages keep the views of destroyed pages and use
 * them again for new ones.
 */
public abstract class CPagerAdapter<T> extends PagerAdapter {
    private Context context;
    private int layoutId;
    private List<T> items = new ArrayList<>();
    private boolean looping = false;
    private boolean cached = false;
    private LinkedList<View> cachedViews = new LinkedList<>();
    private DestroyCallback destroyCallback;

    public CPagerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * @param position the item's index in the list
     */
    public abstract void bindItem(ViewGroup container, View itemView, int position);

    public void addItem(T item) {
        items.add(item);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setDestroyCallback(DestroyCallback destroyCallback) {
        this.destroyCallback = destroyCallback;
    }

    @Override
    public int getCount() {
        // The looping count applies only when there is at least one item, so an empty looping
        // adapter reports 0 pages and not Integer.MAX_VALUE.
        return looping && items.size() > 0 ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = cached && !cachedViews.isEmpty() ? cachedViews.removeFirst()
                : LayoutInflater.from(context).inflate(layoutId, container, false);
        container.addView(itemView);
        // Position 7 with 3 items binds item 7 % 3 = 1. A view taken from the cache still shows
        // the previous item, so bindItem has to set every field.
        bindItem(container, itemView, position % items.size());
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed before it is queued, so a cached view has no parent when
        // instantiateItem adds it again.
        container.removeView((View) object);
        if (cached) {
            cachedViews.add((View) object);
        }
        if (destroyCallback != null) {
            destroyCallback.onItemDestroyed(position % items.size(), object);
        }
    }

    public interface DestroyCallback {
        void onItemDestroyed(int position, Object view);
    }
}
