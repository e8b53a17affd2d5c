/*
 * A DrawerLayout that holds binding and custom attributes for the AttrsHost holder interfaces. It
 * applies the custom ones on assignment and then from onMeasure while attrsPending is true. Before
 * delegating to the superclass, its measurement rewrites the specs the parent supplies.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.drawerlayout.widget.DrawerLayout;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

@SuppressWarnings("unused")
public class CDrawerLayout extends DrawerLayout implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {
    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;


    private boolean attrsPending = true;

    public CDrawerLayout(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CDrawerLayout(Context context, AttributeSet attrs) {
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
        // DrawerLayout rejects specs that are not EXACTLY outside edit mode, so both dimensions
        // are rewrapped as EXACTLY while keeping the parent's size. An AT_MOST 1080 width becomes
        // EXACTLY 1080, and an UNSPECIFIED spec carrying 0 becomes EXACTLY 0, so the drawer takes
        // whatever size the parent offered.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),MeasureSpec.EXACTLY)
                 );
        // Runs after the forced-exact measure, on every pass.
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // applyAttrs runs on every assignment, and a null argument throws.
        this.customAttrs.applyAttrs();
    }
}
