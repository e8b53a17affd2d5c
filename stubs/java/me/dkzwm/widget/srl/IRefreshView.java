// Stand-in for dkzwm's IRefreshView (not served here): a header or footer shown while loading.
package me.dkzwm.widget.srl;

import android.view.View;

public interface IRefreshView {
    View getView();
}
