/*
 * TableLayout that holds bind and custom attributes for the library's attribute system. Setup runs
 * in both constructors, custom attributes are applied when assigned, and applyIfNeeded is
 * consulted after every measure.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

/**
 * 自定义表格布局
 */
public class CTableLayout extends TableLayout implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {

    private CustomAttrs customAttrs;
    private BindAttrs bindAttrs;
    private boolean attrsPending = true;

    public CTableLayout(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pending flag is replaced each time by what applyIfNeeded returns.
        attrsPending = ViewAttrsHelper.applyIfNeeded(this.customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Applied immediately, so the argument must not be null.
        this.customAttrs.applyAttrs();
    }

}
