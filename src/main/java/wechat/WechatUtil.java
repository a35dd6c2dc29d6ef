/*
 * Binds a page's wxCallback query value to a WebView, then calls it as a JavaScript function when
 * that same WebView resumes. The WebView is held only weakly, and the value must be a dotted
 * identifier such as "app.onPay" ("a()" is rejected). Opaque URIs are skipped because
 * getQueryParameter throws on them.
 */
package wechat;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.online.ui.CustomWebView;

import java.lang.ref.WeakReference;

public class WechatUtil {
    private static WeakReference<CustomWebView> sWebView;
    private static String sCallback;

    public static void bind(Uri uri, CustomWebView webView) {
        String callback = uri == null || uri.isOpaque() ? null : uri.getQueryParameter("wxCallback");
        if (TextUtils.isEmpty(callback) || !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return;
        }
        sWebView = new WeakReference<>(webView);
        sCallback = callback;
    }

    public static void onResume(CustomWebView webView) {
        if (webView == null || sWebView == null || sWebView.get() != webView || TextUtils.isEmpty(sCallback)) {
            return;
        }
        String callback = sCallback;
        // The callback is cleared before the page is loaded, so each bind fires at most once.
        sCallback = null;
        webView.loadUrl("javascript:" + callback + "()");
    }
}
