// Stand-in for dkzwm's RefreshingListenerAdapter (not served here): a listener that only starts loads.
package me.dkzwm.widget.srl;

public abstract class RefreshingListenerAdapter implements SmoothRefreshLayout.OnRefreshListener {
    @Override
    public void onRefreshComplete(boolean isSuccessful) {
    }
}
