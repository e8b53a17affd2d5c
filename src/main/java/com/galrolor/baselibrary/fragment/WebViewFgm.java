/*
 * Loads the URL given through setUrl into a WebView, with a progress bar during loading and the
 * page title as the top bar name. Both the top bar's left button and the system back first step
 * back through the page history, and they close the fragment only when no history is left. setUrl
 * must be called before initViews, which starts the load.
 */
package com.galrolor.baselibrary.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import base.BaseActivity;

import com.galrolor.baselibrary.R;

import org.json.JSONException;

import utils.WebViewUtils;

public class WebViewFgm extends BaseFragment {

    private WebView webView;

    private ProgressBar progressBar;

    private String url = "";

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBackOrExit();
        }
    };

    private void loadPage(String url, WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // JavaScript on, built-in zoom controls and wide viewport off; these are set after
        // configureWebView, so these three settings win over whatever it sets.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result lets the WebView load each link itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown when a page starts loading and hidden when it finishes.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100.
                progressBar.setProgress(newProgress);
            }

            //接收标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTopbarName(title);
            }
        });
        webView.loadUrl(url);
    }

    private void goBackOrExit() {
        try {
            // With history, goes back one page; otherwise closes the fragment.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    protected void initViews() throws JSONException {
        super.initViews();
        leftButton.setOnClickListener(backClickListener);
        webView = (WebView) findView(R.id.app_webview);
        progressBar = (ProgressBar) findView(R.id.id_progress);
        WebViewUtils.configureWebView(webView, getActivity());
        loadPage(url, webView);
        setBackInterceptor(new BaseActivity.BackInterceptor() {
            @Override
            public boolean allowBack() {
                goBackOrExit();
                // Back presses go through goBackOrExit, and the interceptor returns false.
                return false;
            }
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.lyo_webview);
        super.onCreate(savedInstanceState);
    }

}
