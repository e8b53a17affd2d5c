// Stand-in for dkzwm's ClassicHeader (not served here): a line of text shown while refreshing.
package me.dkzwm.widget.srl.extra.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import me.dkzwm.widget.srl.IRefreshView;

public class ClassicHeader<T> extends TextView implements IRefreshView {
    public ClassicHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("正在刷新…");
    }

    @Override
    public View getView() {
        return this;
    }
}
