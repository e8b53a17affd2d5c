/*
 * An abstract ViewGroup base that gives custom layouts the same attribute handling as the
 * library's other views. The constructors register it with the helper. Each measure pass lets the
 * helper act on the custom attributes and stores the returned pending flag. Subclasses must still
 * place their children in onLayout.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

/**
 * Abstract base for custom groups; subclasses still supply onLayout.
 */
public abstract class CViewGroup extends ViewGroup implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {

    /**
     * Private, so subclasses reach both attribute objects only through the getters. The pending
     * flag is protected.
     */
    private CustomAttrs customAttrs;
    private BindAttrs bindAttrs;
    protected boolean attrsPending = true;///default true

    public CViewGroup(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CViewGroup(Context context, AttributeSet attrs) {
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
        // Subclasses that override onMeasure should call this method, or the helper step is
        // skipped.
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Applied immediately, so a null value throws before anything else runs.
        this.customAttrs.applyAttrs();
    }
}
