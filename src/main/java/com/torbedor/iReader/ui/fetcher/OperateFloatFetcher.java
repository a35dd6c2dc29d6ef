/*
 * Fetches a floating-window item from the server's operate/float path and reports either the
 * parsed item or an error code and message to a caller's callback. A single shared instance
 * carries a requested flag that callers read and set; request itself never changes that flag.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

public class OperateFloatFetcher {

    public interface FetchCallback {
        void onSuccess(FloatWindowItem item);

        void onFail(int code, String msg);
    }

    private static final OperateFloatFetcher sInstance = new OperateFloatFetcher();

    /**
     * Volatile, so a value written on one thread is seen by reads on another.
     */
    private volatile boolean mRequested;

    public static OperateFloatFetcher getInstance() {
        return sInstance;
    }

    public boolean isRequested() {
        return mRequested;
    }

    public void setRequested(boolean requested) {
        mRequested = requested;
    }

    public void request(final FetchCallback callback) {
        // A net type of -1 fails at once with code -1, before any request is sent.
        if (PluginRely.getNetType() == -1) {
            callback.onFail(-1, "net error");
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/operate/float"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                // Message type 0 reports a failure with the raw data as text, and type 5 carries
                // the response body. Any other type is ignored.
                if (msgType == 0) {
                    callback.onFail(-1, String.valueOf(data));
                } else if (msgType == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        // A missing code counts as -1, and any non-zero code is passed on as a
                        // failure with the server's msg. A parse exception also ends in onFail
                        // with code -1.
                        if (json.optInt("code", -1) != 0) {
                            callback.onFail(json.optInt("code", -1), json.optString("msg"));
                            return;
                        }
                        callback.onSuccess(FloatWindowItem.parse(json.optJSONObject("body")));
                    } catch (Exception e) {
                        callback.onFail(-1, e.getMessage());
                    }
                }
            }
        }, null);
    }
}
