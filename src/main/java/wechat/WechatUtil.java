package wechat;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.online.ui.CustomWebView;

import java.lang.ref.WeakReference;

/**
 * 网页里拉起微信（支付、登录）后回到应用：地址带 wxCallback 参数的网页，回到页面时调用一次页面的这个函数
 */
public class WechatUtil {
    private static WeakReference<CustomWebView> sWebView;
    private static String sCallback;

    public static void bind(Uri uri, CustomWebView webView) {
        String callback = uri == null || uri.isOpaque() ? null : uri.getQueryParameter("wxCallback");
        if (TextUtils.isEmpty(callback)) {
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
        sCallback = null;
        webView.loadUrl("javascript:" + callback + "()");
    }
}
