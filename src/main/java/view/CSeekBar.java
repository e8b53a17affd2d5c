/*
 * A SeekBar that holds a binding attributes object and a custom attributes object for the
 * AttrsHost holder interfaces. Both constructors pass the context, the XML attributes (null for
 * the code-only one) and the view itself to ViewAttrsHelper.setup. Custom attributes are applied
 * at once when set, and again after each measure pass for as long as attrsPending stays true.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

public class CSeekBar extends SeekBar implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {
    /**
     * Starts true. Each measure pass replaces it with the result of ViewAttrsHelper.applyIfNeeded,
     * so that helper decides when the deferred application stops.
     */
    private boolean              attrsPending = true;
    private BindAttrs            bindAttrs;
    private CustomAttrs          customAttrs;

    public CSeekBar(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewAttrsHelper.setup(context, attrs, this);
    }

    @Override
    public BindAttrs getBindAttrs() {
        return this.bindAttrs;
    }

    @Override
    public CustomAttrs getCustomAttrs() {
        return this.customAttrs;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.attrsPending = ViewAttrsHelper.applyIfNeeded(this.customAttrs, this.attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        // The argument must not be null, because applyAttrs is called on it straight away.
        this.customAttrs = customAttrs;
        this.customAttrs.applyAttrs();
    }
}
