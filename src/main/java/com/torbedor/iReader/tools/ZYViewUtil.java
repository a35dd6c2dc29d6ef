package com.torbedor.iReader.tools;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Loads a url (or a javascript: call) into a web view on the main thread, from any thread.
 */
public class ZYViewUtil {

    public static void loadUrl(final WebView webView, final String url) {
        if (webView == null || url == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }
}
