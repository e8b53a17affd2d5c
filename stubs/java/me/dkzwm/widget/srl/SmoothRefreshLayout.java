// Stand-in for dkzwm's SmoothRefreshLayout (not served by the registries here): a container around
// one content child that calls its listener when a refresh starts (autoRefresh or a pull down at the
// top) and when more is loaded (a pull up at the end, or reaching the end with auto load-more on).
package me.dkzwm.widget.srl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SmoothRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefreshBegin(boolean isRefresh);

        void onRefreshComplete(boolean isSuccessful);
    }

    /**
     * In this stub, a refresh or load starts only when the finger is lifted after moving more than
     * this fixed 120 pixels, and the header or footer is just shown or hidden (set to GONE). The
     * dkzwm layout instead moves its content with the finger while pulling and animates the header
     * or footer into view.
     */
    private static final int PULL_DISTANCE = 120;
    private OnRefreshListener listener;
    private View headerView;
    private View footerView;
    private boolean disableRefresh;
    private boolean disableLoadMore;
    private boolean autoLoadMore;
    private boolean noMoreData;
    private boolean busy;
    private float downPosition;

    public SmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean isVertical() {
        return true;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDisableRefresh(boolean disable) {
        disableRefresh = disable;
    }

    public boolean isDisabledRefresh() {
        return disableRefresh;
    }

    public void setDisableLoadMore(boolean disable) {
        disableLoadMore = disable;
    }

    public boolean isDisabledLoadMore() {
        return disableLoadMore;
    }

    public void setEnableAutoLoadMore(boolean enable) {
        autoLoadMore = enable;
    }

    public void setEnableNoMoreData(boolean enable) {
        noMoreData = enable;
    }

    public void setHeaderView(IRefreshView header) {
        headerView = addIndicator(header, Gravity.TOP);
    }

    public void setFooterView(IRefreshView footer) {
        footerView = addIndicator(footer, Gravity.BOTTOM);
    }

    private View addIndicator(IRefreshView indicator, int gravity) {
        View view = indicator.getView();
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /** Starts a refresh as if the user had pulled down, and calls the listener. */
    public void autoRefresh() {
        begin(true);
    }

    public void refreshComplete() {
        refreshComplete(true);
    }

    public void refreshComplete(boolean isSuccessful) {
        if (!busy) return;
        busy = false;
        if (headerView != null) headerView.setVisibility(GONE);
        if (footerView != null) footerView.setVisibility(GONE);
        if (listener != null) listener.onRefreshComplete(isSuccessful);
    }

    private void begin(boolean refresh) {
        if (busy || (refresh ? disableRefresh : disableLoadMore || noMoreData)) return;
        busy = true;
        if (refresh) noMoreData = false;
        View indicator = refresh ? headerView : footerView;
        if (indicator != null) indicator.setVisibility(VISIBLE);
        if (listener != null) listener.onRefreshBegin(refresh);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) return child;
        }
        return null;
    }

    private boolean canScroll(int direction) {
        View content = content();
        if (content == null) return false;
        return isVertical() ? content.canScrollVertically(direction) : content.canScrollHorizontally(direction);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = content();
        if (content != null) {
            content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (autoLoadMore && !canScroll(1)) begin(false);
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float position = isVertical() ? event.getY() : event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPosition = position;
            return false;
        }
        float moved = position - downPosition;
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && ((moved > 0 && !canScroll(-1)) || (moved < 0 && !canScroll(1)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downPosition = isVertical() ? event.getY() : event.getX();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float moved = (isVertical() ? event.getY() : event.getX()) - downPosition;
            if (moved > PULL_DISTANCE && !canScroll(-1)) begin(true);
            else if (moved < -PULL_DISTANCE && !canScroll(1)) begin(false);
        }
        return true;
    }
}
