/*
 * Loads a URL into a WebView on the UI thread through HandlerUtil, and does nothing when either
 * the view or the URL is null.
 */
package com.torbedor.iReader.tools;

import android.webkit.WebView;

import com.torbedor.utils.HandlerUtil;

public class ZYViewUtil {

    public static void loadUrl(final WebView webView, final String url) {
        if (webView == null || url == null) {
            return;
        }
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
