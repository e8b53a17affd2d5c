/*
 * Button that keeps its bind and custom attributes for the AttrsHost holder interfaces; both
 * constructors hand it to ViewAttrsHelper.setup, and each measure pass calls
 * ViewAttrsHelper.applyIfNeeded with the pending flag.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

/**
 * Button carrying bind and custom attributes.
 */
public class CButton extends Button implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {

    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    /**
     * Starts true; onMeasure stores what applyIfNeeded returns, so the next pass gets the updated
     * flag.
     */
    private boolean attrsPending = true;

    public CButton(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CButton(Context context, AttributeSet attrs) {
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
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // The new attributes are applied as soon as they are set, not only at the next measure.
        this.customAttrs.applyAttrs();
    }
}
