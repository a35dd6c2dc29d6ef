/*
 * Object exposed to page JavaScript that forwards reload, finish and back to a JsApiCallback
 * listener. It also exposes the listener's cookie to the page. Each method does nothing, or
 * returns null, while no listener is set. invokeJs turns a method name and its arguments into a
 * script with JsBridge.script and passes it to the listener. It returns false when the listener is
 * missing.
 */
package jsapi;

import android.content.Context;
import android.webkit.JavascriptInterface;

import bridge.JsBridge;

public class JsApiBridge extends webbridge.JsApiBridge {

    public JsApiCallback listener;

    public JsApiBridge(Context context) {
        super(context);
    }

    public JsApiCallback getListener() {
        return listener;
    }

    public void setListener(JsApiCallback listener) {
        this.listener = listener;
    }

    /**
     * Page script gets the listener's cookie string, or null while no listener is set.
     */
    @JavascriptInterface
    public String getCookie() {
        return listener == null ? null : listener.getCookie();
    }

    @Override
    @JavascriptInterface
    public void reload() {
        if (listener != null) {
            listener.reloadPage();
        }
    }

    @Override
    @JavascriptInterface
    public void finish() {
        // A finish call from JavaScript becomes the listener's closeActivity.
        if (listener != null) {
            listener.closeActivity();
        }
    }

    @Override
    @JavascriptInterface
    public void back() {
        if (listener != null) {
            listener.goBack();
        }
    }

    @Override
    public boolean invokeJs(String method, Object... params) {
        if (listener == null) {
            return false;
        }
        listener.evaluateJs(JsBridge.script(method, params));
        return true;
    }
}
