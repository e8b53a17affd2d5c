/*
 * A Toolbar that holds binding and custom attribute objects for the library's attribute helper.
 * Its measure pass also zeroes both kinds of content inset. The helper's setup runs in each
 * constructor. Each measure hands the custom attributes and the pending flag to the helper and
 * keeps the flag it returns. Custom attributes are applied the moment they are assigned.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.Toolbar;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

/**
 * Toolbar variant carrying bind and custom attributes.
 */
public class CToolBar extends Toolbar implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {
    private CustomAttrs customAttrs;
    private BindAttrs bindAttrs;
    /**
     * Stays true until a measure pass returns something else from the helper; each later pass
     * passes the stored value back in.
     */
    private boolean attrsPending = true;

    public CToolBar(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CToolBar(Context context, AttributeSet attrs) {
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
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
        // The content insets are cleared after every measure pass, once the custom attributes have
        // been handled.
        setContentInsetsRelative(0, 0);
        // Relative (start/end) and absolute (left/right) insets are tracked separately by Toolbar,
        // so both are cleared to remove the default gap before the first child.
        setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Calls into the new object right away, so passing null throws a NullPointerException.
        this.customAttrs.applyAttrs();
    }

}
