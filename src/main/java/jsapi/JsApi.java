/*
 * Object exposed to page JavaScript that forwards page calls to a JsCallback set after
 * construction. Each exposed method does nothing, or returns null, while no callback is set.
 * invokeJs builds a script string with JsBridge.script and hands it to the callback to evaluate.
 * It returns false when there is no callback to run it.
 */
package jsapi;

import android.content.Context;
import android.webkit.JavascriptInterface;

import bridge.JsBridge;

public class JsApi extends webbridge.JsApiBridge {

    /**
     * The field is public and can be swapped at any time, and each call reads it afresh.
     */
    public JsCallback callback;

    public JsApi(Context context) {
        super(context);
    }

    public JsCallback getCallback() {
        return callback;
    }

    public void setCallback(JsCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public String getJsString() {
        return callback == null ? null : callback.getJsString();
    }

    @Override
    @JavascriptInterface
    public void reload() {
        if (callback != null) {
            callback.reloadPage();
        }
    }

    @Override
    @JavascriptInterface
    public void finish() {
        if (callback != null) {
            callback.finishActivity();
        }
    }

    @Override
    @JavascriptInterface
    public void back() {
        if (callback != null) {
            callback.goBack();
        }
    }

    @Override
    public boolean invokeJs(String method, Object... params) {
        if (callback == null) {
            return false;
        }
        callback.evaluateJs(JsBridge.script(method, params));
        return true;
    }
}
