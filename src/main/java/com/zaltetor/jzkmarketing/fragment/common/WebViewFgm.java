/*
 * Web page screen. The URL from setUrl is loaded once initViews has found the web view and
 * progress bar and applied the shared WebView configuration. Page callbacks show the progress bar
 * while loading, update its value, hide it when done and copy the page title into the top bar. The
 * top bar's back button and the system back key both call goBackOrExit.
 */
package com.zaltetor.jzkmarketing.fragment.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import base.BaseActivity;

import com.zaltetor.jzkmarketing.R;
import com.zaltetor.jzkmarketing.base.BaseFragment;

import org.json.JSONException;

import utils.WebViewUtils;

public class WebViewFgm extends BaseFragment {

	/**
	 * Defaults to empty. setUrl must be called before initViews, because the URL is read only
	 * there.
	 */
	private String url = "";

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentLayout(R.layout.lyo_webview);
		super.onCreate(savedInstanceState);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {//为返回时 赋值监听时间
        @Override
        public void onClick(View v) {
            goBackOrExit();
        }
    };

	private WebView webView;
	private ProgressBar progressBar;

	private void loadPage(String url, WebView webView) {
		WebSettings webSettings = webView.getSettings();
		// These settings come after WebViewUtils.configureWebView, so they win over anything it
		// set for JavaScript, zoom controls and wide viewport.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the base result lets the web view load followed links itself rather
				// than handing them off.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				setTopbarName(title);
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * Steps back through web history while there is any, otherwise closes the screen. Example:
	 * after following one link, the first back returns to the start page and the second closes the
	 * fragment.
	 */
	private void goBackOrExit() {
		try {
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
				return false;
			}
		});
	}
}
