/*
 * Sets up a WebView's settings: it turns on JavaScript and DOM storage, lets scripts open windows
 * without a user gesture, and uses compatibility mode for mixed HTTP/HTTPS content.
 */
package web;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewConfigurator {

    public static void configure(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
