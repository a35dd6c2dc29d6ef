/*
 * Fetches a time stamp from the server's DRM time endpoint through an asynchronous HttpChannel and
 * hands it to a Callback. start builds the URL from the base URL, this path and the common
 * parameters, then parses the JSON reply. A reply succeeds only if its code is 0 and
 * body.timeStamp is not empty. Every other reply, a parse failure or a failed request goes to
 * onError. getCurrentTime is separate and only delegates to Util.
 */
package com.torbedor.iReader.core.drm;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import http.HttpEvent;
import http.HttpEventListener2;

public class DRMHelper {

    public interface Callback {
        void onComplete(String timeStamp);

        void onError(String msg);
    }

    public static final String PATH_TIME = "/drm/time";

    private Callback mCallback;

    public static long getCurrentTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // Read when the reply arrives, so the callback set at that moment receives it;
                // with none set, the reply is dropped.
                Callback callback = mCallback;
                if (callback == null) {
                    return;
                }
                if (what == HttpEvent.EVENT_FAIL) {
                    callback.onError(String.valueOf(data));
                } else if (what == HttpEvent.EVENT_STRING) {
                    String timeStamp = null;
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        // A missing code reads as -1, which leaves the time stamp null and so
                        // leads to onError.
                        if (json.optInt("code", -1) == 0) {
                            timeStamp = json.getJSONObject("body").optString("timeStamp");
                        }
                    } catch (Exception e) {
                        callback.onError(String.valueOf(e));
                        return;
                    }
                    if (TextUtils.isEmpty(timeStamp)) {
                        callback.onError("no timeStamp: " + data);
                    } else {
                        callback.onComplete(timeStamp);
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BASE + PATH_TIME));
    }
}
