package web;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings every task page's web view needs: scripts (the pages talk to the app through the
 * JS bridge), DOM storage, and windows the pages open.
 */
public class WebViewConfigurator {

    public static void configure(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
