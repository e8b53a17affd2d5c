/*
 * Configures a WebView with JavaScript, DOM storage, file access and an 8 MB (8,388,608-byte)
 * application cache kept in the app's cache directory.
 */
package utils;

import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewUtils {

    public static void configureWebView(WebView wb, Context mContext) {
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = mContext.getApplicationContext().getCacheDir().getAbsolutePath();
        wb.getSettings().setAppCachePath(appCachePath);
        wb.getSettings().setAllowFileAccess(true);
        // Alerts are confirmed at once and true is returned, so no dialog is shown and the page's
        // script continues.
        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });
        wb.setDrawingCacheEnabled(true);
    }
}
