/*
 * A CollapsingToolbarLayout that holds binding and custom attributes for the AttrsHost holder
 * interfaces, with no LayoutBinder or mapping support. Each constructor runs ViewAttrsHelper.setup
 * once the superclass exists, passing null attributes from the code-only constructor. Custom
 * attributes are applied when assigned, then again from onMeasure until the pending flag clears.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

@SuppressWarnings("unused")
public class CCollapsingToolbarLayout extends CollapsingToolbarLayout implements AttrsHost.BindAttrsHolder,AttrsHost.CustomAttrsHolder{
    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;

    /**
     * Cleared once applyIfNeeded reports that nothing is left to apply.
     */
    private boolean attrsPending=true;

    public CCollapsingToolbarLayout(Context context) {
        super(context);
        ViewAttrsHelper.setup(context,null,this);
    }

    public CCollapsingToolbarLayout(Context context, AttributeSet attrs) {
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
        // Runs only after super.onMeasure returns, and on every measure pass, including those
        // after the flag has cleared.
        attrsPending= ViewAttrsHelper.applyIfNeeded(customAttrs,attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs=bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs=customAttrs;
        // applyAttrs is invoked on each assignment, and a null argument throws.
        this.customAttrs.applyAttrs();
    }
}
