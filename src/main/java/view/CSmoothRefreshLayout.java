/*
 * Pull-to-refresh layout that carries the library's bind and custom attributes like the other
 * views here. Both constructors hand the XML attributes to ViewAttrsHelper.setup. After each
 * measure, applyIfNeeded receives the custom attributes and the pending flag and returns the
 * flag's new value.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;

import bind.obj.BindAttrs;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;

import obj.CustomAttrs;

import orm.AttrsHost;

public class CSmoothRefreshLayout extends MaterialSmoothRefreshLayout implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {
    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    /**
     * Starts true, and onMeasure replaces it with whatever applyIfNeeded returns.
     */
    protected boolean attrsPending = true;

    public CSmoothRefreshLayout(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CSmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
    }

    public void completeRefresh() {
        super.refreshComplete(true);
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public CustomAttrs getCustomAttrs() {
        return customAttrs;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        attrsPending = ViewAttrsHelper.applyIfNeeded(this.customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        // The attributes are applied as soon as they are set, so the argument must not be null.
        this.customAttrs = customAttrs;
        this.customAttrs.applyAttrs();
    }


}
