// Stands in for the X5 web view client of Tencent's TBS SDK (com.tencent.smtt.sdk.WebViewClient):
// the callbacks the app overrides, with the system web view's defaults; WebView adapts them onto
// Android's own client.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
