/*
 * Script-facing bridge that forwards every call to one JsListener: raw parameters, argument
 * arrays, delayed dispatch, reload, close and back. Without a listener, reload, finish and back do
 * nothing and invokeJs returns false, with no fallback to an activity or view. attach keeps the
 * activity through a weak reference and registers the inherited receivers; release unregisters
 * them.
 */
package bridge;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import webbridge.JsApiBridge;

public class JsBridge extends JsApiBridge {

    public JsListener listener;

    public JsBridge(Context context) {
        super(context);
    }

    public JsListener getListener() {
        return listener;
    }

    public void setListener(JsListener listener) {
        this.listener = listener;
    }

    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        registerReceivers(activity);
    }

    public void release(Activity activity) {
        unregisterReceivers(activity);
    }

    @JavascriptInterface
    public String getRawParams() {
        return listener == null ? null : listener.getRawParams();
    }

    /**
     * Expects the text of a JSON array, and each element becomes its string form through
     * optString; for example, [1,"a"] gives "1" and "a". Malformed text is logged and the listener
     * is not called.
     */
    @JavascriptInterface
    public void setArgs(String argsJson) {
        if (listener == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(argsJson);
            String[] args = new String[array.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.optString(i);
            }
            listener.setArgs(args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onDispatchDelayed(long delay) {
        if (listener != null) {
            listener.onDispatchDelayed(delay);
        }
    }

    @Override
    @JavascriptInterface
    public void reload() {
        if (listener != null) {
            listener.reload();
        }
    }

    @Override
    @JavascriptInterface
    public void finish() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    @JavascriptInterface
    public void back() {
        if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    public boolean invokeJs(String method, Object... params) {
        if (listener == null) {
            return false;
        }
        listener.evaluate(script(method, params));
        return true;
    }

    /**
     * Numbers and booleans are written bare, and everything else is turned into a string and
     * JSON-quoted, so inner quotes get escaped. Example: script("show", 3, true, "a\"b") gives
     * show(3,true,"a\"b"), and a null params array gives show().
     */
    public static String script(String method, Object... params) {
        StringBuilder script = new StringBuilder(method).append('(');
        for (int i = 0; params != null && i < params.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            Object param = params[i];
            if (param instanceof Number || param instanceof Boolean) {
                script.append(param);
            } else {
                script.append(JSONObject.quote(param == null ? null : String.valueOf(param)));
            }
        }
        return script.append(')').toString();
    }
}
