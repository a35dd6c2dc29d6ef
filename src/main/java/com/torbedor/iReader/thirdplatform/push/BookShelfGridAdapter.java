/*
 * Handles push-token reporting. A PushAgent can be registered, and onTokenReady asks it to report
 * its token. reportToken posts the app key, token, channel and user name, signed by RequestSigner,
 * to the push token URL, and maps the reply onto an ActionCallback.
 */
package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.data.ActionCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import http.HttpEventListener;
import http.HttpTask;
import s3.RequestSigner;

public class BookShelfGridAdapter {

    private static final String URL_REPORT_TOKEN = URL.URL_BASE + "/push/token";

    private static final BookShelfGridAdapter INSTANCE = new BookShelfGridAdapter();

    /**
     * Copied to a local in onTokenReady, so a concurrent setAgent cannot null it between the check
     * and the call.
     */
    private volatile PushAgent mAgent;

    public static BookShelfGridAdapter getInstance() {
        return INSTANCE;
    }

    public void setAgent(PushAgent agent) {
        mAgent = agent;
    }

    public void onTokenReady() {
        PushAgent agent = mAgent;
        if (agent != null) {
            agent.reportToken(APP.getAppContext(), null);
        }
    }

    public void reportToken(String appKey, String token, String channel, final ActionCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        // Null key and token become empty strings, but channel and user name are put as given.
        params.put("app_key", appKey == null ? "" : appKey);
        params.put("token", token == null ? "" : token);
        params.put("channel", channel);
        params.put("user_name", Account.getInstance().getUserName());
        RequestSigner.sign(params);
        new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Without a callback, every response is ignored.
                if (callback == null) {
                    return;
                }
                // Event 5 data is parsed as JSON. Code 0 succeeds with the whole object; another
                // code, or a missing one read as -1, fails with msg; unparsable text fails with
                // the exception. Event 0 fails with the data as text, and other events are
                // ignored.
                if (event == 5) {
                    JSONObject answer;
                    try {
                        answer = new JSONObject(String.valueOf(data));
                    } catch (Exception e) {
                        callback.onActionFailed(e);
                        return;
                    }
                    if (answer.optInt("code", -1) == 0) {
                        callback.onActionSuccess(answer);
                    } else {
                        callback.onActionFailed(answer.optString("msg"));
                    }
                } else if (event == 0) {
                    callback.onActionFailed(String.valueOf(data));
                }
            }
        }).post(URL_REPORT_TOKEN, params);
    }
}
