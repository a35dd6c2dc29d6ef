/*
 * Fetches coin task limits from the /task/coinInfo endpoint, caches the read and listen maximums
 * in SPHelper, and reports the outcome to a TaskRewardCallback through the app's current handler.
 * The getters read the cached maximums and return 0 when nothing is stored. refresh fails at once
 * without a network; otherwise it parses the JSON reply and treats a non-zero code or a missing
 * body as failure.
 */
package task;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class CoinTaskManager {

    /**
     * onSuccess receives bottomTxtType and the read maximum; onFail receives a code, -1 for local
     * errors, and a message.
     */
    public interface TaskRewardCallback {
        void onSuccess(int bottomTxtType, int coins);

        void onFail(int errorCode, String msg);
    }

    private static final String KEY_READ_MAX = "coin_task_read_max";
    private static final String KEY_LISTEN_MAX = "coin_task_listen_max";

    public static int getReadMaxCoins() {
        return SPHelper.getInstance().getInt(KEY_READ_MAX, 0);
    }

    public static int getListenMaxCoins() {
        return SPHelper.getInstance().getInt(KEY_LISTEN_MAX, 0);
    }

    public static void refresh(final TaskRewardCallback callback) {
        // A getNetType of -1 counts as no network; the failure is still posted through the
        // handler, not delivered inline.
        if (PluginRely.getNetType() == -1) {
            post(callback, false, -1, "net error", 0);
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/task/coinInfo"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                // Only msgType 5 carries a reply to parse. msgType 0 is reported as a failure with
                // data as the message. Any other type returns without calling the callback.
                if (msgType != 5) {
                    if (msgType == 0) {
                        post(callback, false, -1, String.valueOf(data), 0);
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    int code = json.optInt("code", -1);
                    JSONObject body = json.optJSONObject("body");
                    // Example:
                    // {"code":0,"body":{"readMaxCoins":50,"listenMaxCoins":30,"bottomTxtType":1}}
                    // stores 50 and 30 and calls onSuccess(1, 50); code 3 calls onFail(3, msg).
                    if (code != 0 || body == null) {
                        post(callback, false, code, json.optString("msg"), 0);
                        return;
                    }
                    // optInt returns 0 for an absent field, so a body without these fields stores
                    // 0.
                    int readMax = body.optInt("readMaxCoins");
                    SPHelper.getInstance().setInt(KEY_READ_MAX, readMax);
                    SPHelper.getInstance().setInt(KEY_LISTEN_MAX, body.optInt("listenMaxCoins"));
                    post(callback, true, body.optInt("bottomTxtType"), null, readMax);
                } catch (Exception e) {
                    // Malformed JSON ends here and is reported with code -1.
                    post(callback, false, -1, e.getMessage(), 0);
                }
            }
        }, null);
    }

    private static void post(final TaskRewardCallback callback, final boolean success, final int code, final String msg, final int coins) {
        // A null callback still lets a successful reply update the cache.
        if (callback == null) {
            return;
        }
        // Callbacks run later on the handler's thread, never inline inside refresh or the HTTP
        // listener.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(code, coins);
                } else {
                    callback.onFail(code, msg);
                }
            }
        });
    }
}
