/*
 * A TextureView that stores binding attributes and applies custom attributes as they are assigned.
 * Both constructors pass through one setup step that registers this view with the shared attribute
 * helper. After each measure pass the helper gets the custom attributes and the pending flag, and
 * the returned flag is kept for the next pass.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

/**
 * TextureView that holds bind and custom attributes.
 */
public class CTextureView extends TextureView implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {

    protected CustomAttrs customAttrs;
    protected BindAttrs bindAttrs;
    /**
     * Starts true and is replaced on every measure by the helper's return value, so the pending
     * state carries over between measure passes.
     */
    protected boolean attrsPending = true;///default true

    public CTextureView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public CTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // A null AttributeSet is passed on as-is for views built in code.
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
        // Runs after the superclass has measured, so any attribute work sees the measured size.
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // The attributes take effect as soon as they are set, so a null argument throws here.
        this.customAttrs.applyAttrs();
    }
}
