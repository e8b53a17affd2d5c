/*
 * A plain View that holds binding and custom attribute objects for the library's attribute helper.
 * Its three constructors, including the one with a default style, each register this view through
 * the helper's setup. Every measure pass hands the custom attributes and the pending flag to the
 * helper and stores the returned flag. Setting custom attributes applies them right away.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

public class CView extends View implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {

    protected CustomAttrs customAttrs;
    protected BindAttrs bindAttrs;
    /**
     * Protected so subclasses can read or reset it; it is overwritten with the helper's result
     * after every measure.
     */
    protected boolean attrsPending = true;///default true

    public CView(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
    }

    public CView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gets the same setup as the other constructors, so styled inflation registers the view
        // too.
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
        // Runs after the superclass measure so the measured dimensions are in place first.
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // The attributes are applied right after they are stored, so the argument must not be
        // null.
        this.customAttrs.applyAttrs();
    }

}
