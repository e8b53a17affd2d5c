package uicontrols.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import view.CListView;

/**
 * Paged list: a pull down at the top asks the listener to refresh, reaching the last row asks it
 * for the next page. The binder keeps the page number here; setTotalCount moves it on and turns
 * load-more off once a page comes back short.
 */
public class XListView extends CListView implements AbsListView.OnScrollListener {
    /**
     * How far (px) a pull down at the top must go to start a refresh.
     */
    private static final int PULL_DISTANCE = 150;

    public int convertViewId;
    public int pageIndex = 1;
    public int pageSize = 10;

    private XListViewListener listener;
    private boolean pullLoadEnable = false;
    private boolean pullRefreshEnable = true;
    private boolean loading = false;
    private float downY;

    public XListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    /**
     * @param count the number of rows the last page brought
     */
    public void setTotalCount(int count) {
        pageIndex++;
        // A full page keeps load-more on and a short page turns it off. With pageSize 10, 10 rows
        // keep it on and 7 rows end it. pageIndex moves on either way.
        setPullLoadEnable(count >= pageSize);
    }

    public void stopLoading() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // An empty list counts as being at the top.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                // Only the distance from press to release counts, not the path between. loading
                // stays set until stopLoading, which blocks both refresh and load-more.
                if (pullRefreshEnable && !loading && listener != null && atTop
                        && ev.getY() - downY > PULL_DISTANCE) {
                    loading = true;
                    listener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This also fires after layout, so when load-more is on, a first page shorter than the
        // screen asks for the next page at once.
        if (pullLoadEnable && !loading && listener != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            listener.onLoadMore();
        }
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
