/*
 * Gives page script reload, finish, back and task-parameter calls, using a JsApiCallback when one
 * is set and otherwise acting on the stored WebView or the inherited activity reference. register
 * keeps the activity through a weak reference and registers the inherited receivers; unregister
 * undoes this for the activity passed in. invokeJs builds each call with JsBridge.script, so both
 * bridges format script calls the same way.
 */
package bridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import common.BackgroundRunner;

public class JsApiBridge extends webbridge.JsApiBridge {

    public JsApiCallback callback;
    public WebView webView;

    public JsApiBridge(Context context) {
        super(context);
    }

    public JsApiCallback getCallback() {
        return callback;
    }

    public void setCallback(JsApiCallback callback) {
        this.callback = callback;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void register(Activity activity) {
        activityRef = new WeakReference<>(activity);
        registerReceivers(activity);
    }

    public void unregister(Activity activity) {
        unregisterReceivers(activity);
    }

    @JavascriptInterface
    public String getTaskParams() {
        // Without a callback the page gets null.
        return callback == null ? null : callback.getTaskParams();
    }

    @Override
    @JavascriptInterface
    public void reload() {
        // The callback takes priority; otherwise the view reload is posted through
        // BackgroundRunner.
        if (callback != null) {
            callback.onReload();
        } else if (webView != null) {
            final WebView view = webView;
            BackgroundRunner.post(new Runnable() {
                @Override
                public void run() {
                    view.reload();
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void finish() {
        // The fallback finishes the inherited activity directly and does nothing once that
        // reference is gone.
        if (callback != null) {
            callback.onClose();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    @JavascriptInterface
    public void back() {
        if (callback != null) {
            callback.onBack();
        } else if (getActivity() != null) {
            final Activity activity = getActivity();
            BackgroundRunner.post(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean invokeJs(String method, Object... params) {
        final String script = JsBridge.script(method, params);
        if (callback != null) {
            callback.evaluateScript(script);
            return true;
        }
        // Copied to a local so the posted runnable uses the view set at this moment; false comes
        // back only when neither a callback nor a view is set.
        final WebView view = webView;
        if (view == null) {
            return false;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // The null result callback discards whatever the script returns.
                view.evaluateJavascript(script, null);
            }
        });
        return true;
    }
}
