/*
 * A TextView that takes bind and custom attributes from XML through ViewAttrsHelper.setup in each
 * constructor, and exposes its text to the binding layer as its mapping value. The custom
 * attributes are applied when they are handed over through setCustomAttrs. They are applied once
 * more after the first measure, when the view has its size, and then attrsPending is cleared so
 * later measures skip them.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

/**
 * TextView carrying bind and custom attributes; its mapping value is its text.
 */
public class CTextView extends TextView implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.MappingValue {

    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    /**
     * True until the first measure that finds customAttrs set; applyIfNeeded returns false once it
     * has applied them.
     */
    private boolean attrsPending = true;

    public CTextView(Context context) {
        super(context);
        // A view built in code has no AttributeSet, so null is passed on; setup accepts a null
        // attrs.
        ViewAttrsHelper.setup(context, null, this);
    }

    public CTextView(Context context, AttributeSet attrs) {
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
    public String getMappingValue() {
        // toString drops any styling spans, so the mapping always receives a plain String.
        return getText().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the measured size exists when the attributes are applied.
        // While customAttrs is null the flag stays true and a later measure tries again.
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // customAttrs must not be null here, because applyAttrs is called on it at once.
        this.customAttrs.applyAttrs();
    }

    @Override
    public void setMappingValue(String value) {
        setText(value);
    }
}
