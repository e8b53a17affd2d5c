// Stand-in for dkzwm's ClassicFooter (not served here): a line of text shown while loading more.
package me.dkzwm.widget.srl.extra.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import me.dkzwm.widget.srl.IRefreshView;

public class ClassicFooter<T> extends TextView implements IRefreshView {
    public ClassicFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("正在加载…");
    }

    @Override
    public View getView() {
        return this;
    }
}
