/*
 * A RelativeLayout that holds binding and custom attribute objects, collects validation rules
 * handed to it, and creates its LayoutBinder on first request. Custom attributes are applied right
 * away when set, and otherwise through ViewAttrsHelper after each measure pass, with a pending
 * flag carried between passes.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import bind.binder.LayoutBinder;
import bind.obj.BindAttrs;

import data.ValidRule;

import java.util.ArrayList;
import java.util.List;

import obj.CustomAttrs;

import orm.AttrsHost;

/**
 * 自定义 RelativeLayout
 * mappingValue 无作用
 */
public class CRelativeLayout extends RelativeLayout implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.ValidArrAware {
    protected BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    /**
     * do not allow view to request more layout passes
     */
    private boolean attrsPending = true;

    private LayoutBinder layoutBinder;
    /**
     * accept appends every rule, duplicates included, and getValidArr returns this same list, so
     * callers see and can change the stored rules.
     */
    private List<ValidRule> validItems = new ArrayList<>();

    public CRelativeLayout(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
    }

    @Override
    public void accept(ValidRule valid) {
        validItems.add(valid);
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
            // Created only on the first call and reused afterwards.
            layoutBinder = new LayoutBinder<>(this);
        }
        return layoutBinder;
    }

    @Override
    public List<ValidRule> getValidArr() {
        return validItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The flag is replaced by the helper's return value, so the helper decides whether later
        // measure passes apply the attributes again.
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // Applied immediately on set; a null argument throws NullPointerException here.
        this.customAttrs.applyAttrs();
    }
}
