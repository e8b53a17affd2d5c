/*
 * A WebView that takes bind and custom attributes from XML through ViewAttrsHelper.setup, like
 * CTextView, and can show an HTML string directly. Its custom attributes are applied when they are
 * assigned and once more after the first measure, guarded by attrsPending. It has no mapping
 * value.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import bind.obj.BindAttrs;

import orm.AttrsHost;

import obj.CustomAttrs;

/**
 * WebView carrying bind and custom attributes, able to show an HTML text.
 */
public class CWebView extends WebView implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder {

    private BindAttrs bindAttrs;
    private CustomAttrs customAttrs;
    /**
     * Cleared by applyIfNeeded after the first measure that applies customAttrs, so the sizes are
     * applied once.
     */
    private boolean attrsPending = true;

    public CWebView(Context context) {
        super(context);
        ViewAttrsHelper.setup(context, null, this);
    }

    public CWebView(Context context, AttributeSet attrs) {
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
     * Shows an HTML text (not a URL).
     */
    public void loadHtml(String html) {
        // The base URL and history URL are null, and the HTML is loaded as data with text/html and
        // utf-8, so relative links in it have no page base.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Applied after the parent measure, so the view has its size; a null customAttrs leaves
        // the flag pending.
        attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
    }

    @Override
    public void setBindAttrs(BindAttrs bindAttrs) {
        this.bindAttrs = bindAttrs;
    }

    @Override
    public void setCustomAttrs(CustomAttrs customAttrs) {
        this.customAttrs = customAttrs;
        // The argument must not be null, because it is used at once.
        this.customAttrs.applyAttrs();
    }
}
