/*
 * A CoordinatorLayout that holds binding and custom attributes, creates one LayoutBinder over
 * itself on demand, and collects validation rules through AttrsHost.ValidArrAware. Rules arrive
 * one at a time through accept and are read back as a whole list through getValidArr. Construction
 * passes the view to ViewAttrsHelper.setup; custom attributes apply on assignment and then from
 * onMeasure while attrsPending is true.
 */
package view;

import android.content.Context;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.util.AttributeSet;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import orm.AttrsHost;

import java.util.ArrayList;
import java.util.List;

import data.ValidRule;

import obj.CustomAttrs;

@SuppressWarnings("unused")
public class CCoordinatorLayout extends CoordinatorLayout implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.ValidArrAware {
    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    private LayoutBinder layoutBinder;
    private boolean attrsPending = true;

    /**
     * Starts empty and is never reassigned here, so getValidArr does not return null; rules stay
     * in the order they were accepted.
     */
    private List<ValidRule> validArr = new ArrayList<>();

    public CCoordinatorLayout(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CCoordinatorLayout(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
        ViewAttrsHelper.setup(context, attributeSet, this);
    }

    @Override
    public void accept(ValidRule validRule) {
        // Appends without checking for duplicates or null, so a rule accepted twice appears twice.
        validArr.add(validRule);
    }

    @Override
    public BindAttrs getBindAttrs() {
        return bindAttrs;
    }

    @Override
    public CustomAttrs getCustomAttrs() {
        return customAttrs;
    }

    public LayoutBinder getLayoutBinder() {
        if (layoutBinder == null) {
            // Built on the first request; later calls return the same binder.
            layoutBinder = new LayoutBinder<>(this);
        }
        return layoutBinder;
    }

    @Override
    public List<ValidRule> getValidArr() {
        // Returns the live list rather than a copy, so changes the caller makes alter this view's
        // rules.
        return validArr;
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
        // Applies on every assignment; passing null throws NullPointerException after the field
        // has been cleared.
        this.customAttrs.applyAttrs();
    }
}
