/*
 * An AppBarLayout that holds binding and custom attributes for the AttrsHost holder interfaces,
 * and creates one LayoutBinder over itself on demand. Each constructor lets the superclass build
 * first, then passes the context, the inflation attributes (null from the code-only constructor)
 * and the view to ViewAttrsHelper.setup. Custom attributes are applied when setCustomAttrs assigns
 * them, and again from onMeasure while attrsPending is true.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import com.google.android.material.appbar.AppBarLayout;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

@SuppressWarnings("unused")
public class CAppBarLayout extends AppBarLayout implements AttrsHost.BindAttrsHolder,AttrsHost.CustomAttrsHolder{
    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;

    private LayoutBinder layoutBinder;
    /**
     * Stays true until ViewAttrsHelper.applyIfNeeded reports that the custom attributes have
     * been applied.
     */
    private boolean attrsPending=true;

    public CAppBarLayout(Context context) {
        super(context);
        ViewAttrsHelper.setup(context,null,this);
    }

    public CAppBarLayout(Context context, AttributeSet attrs) {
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

    /**
     * Built on the first call and returned unchanged on every later call.
     */
    public LayoutBinder getLayoutBinder() {
        if(layoutBinder==null){
            layoutBinder=new LayoutBinder<>(this);
        }
        return layoutBinder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure on every measure pass, and the returned flag becomes the
        // input for the next pass.
        attrsPending= ViewAttrsHelper.applyIfNeeded(customAttrs,attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs=bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs=customAttrs;
        // Applies at once on each assignment; a null argument throws NullPointerException here,
        // after the field has already been set to null.
        this.customAttrs.applyAttrs();
    }
}
