/*
 * Posts a request for the new-user welfare task and reports the outcome through callbacks. request
 * is the low-level step: it builds a parameter map with the user name, signs it, posts it with
 * HttpChannel, and maps event type 5 to onLoaded and type 0 to onFailed with the elapsed time.
 * requestInfo wraps it with a random request id and a start time. It checks the JSON envelope and
 * turns the result into onRequestSuccess, onDataError, onParseError or onRequestError.
 */
package com.torbedor.iReader.user;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import http.HttpEvent;
import http.HttpEventListener2;
import s3.RequestSigner;

public class NewUserRequest {
    public static final String URL_NEW_USER_TASK = URL.URL_BASE + "/welfare/newUserTask";

    /**
     * Every method has an empty default, so a caller overrides only what it needs. requestInfo
     * calls the first five; request calls only onStart, onLoaded and onFailed, so
     * onLoadedFromCache and onCancel are never called here.
     */
    public interface NewUserRequestCallback {
        default void onRequestStart(long originTime, long nowTime, String requestId) {
        }

        default void onRequestSuccess(String body, long originTime, long nowTime, String requestId) {
        }

        default void onDataError(int code, String message, long originTime, long nowTime, String requestId) {
        }

        default void onParseError(String message, long originTime, long nowTime, String requestId) {
        }

        default void onRequestError(long originTime, long nowTime, String requestId) {
        }

        default void onStart(long requestTime, long executionTime, String url) {
        }

        default void onLoaded(String response, long requestTime, long executionTime, String url) {
        }

        default void onLoadedFromCache(String response, long requestTime, long executionTime, String url) {
        }

        default void onCancel(long requestTime, long executionTime, String url) {
        }

        default void onFailed(int code, String message, long requestTime, long executionTime, String url) {
        }
    }

    public void request(final NewUserRequestCallback callback) {
        final long requestTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        RequestSigner.sign(params);
        // Fires before the post, with an execution time of 0.
        callback.onStart(requestTime, 0, URL_NEW_USER_TASK);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object result) {
                // Milliseconds since request began building the call.
                long executionTime = System.currentTimeMillis() - requestTime;
                // Any other event type is ignored, so the callback then gets neither onLoaded nor
                // onFailed.
                if (eventType == 5) {
                    callback.onLoaded((String) result, requestTime, executionTime, URL_NEW_USER_TASK);
                } else if (eventType == 0) {
                    callback.onFailed(-1, String.valueOf(result), requestTime, executionTime, URL_NEW_USER_TASK);
                }
            }
        });
        channel.post(URL_NEW_USER_TASK, params);
    }

    public void requestInfo(final NewUserRequestCallback callback) {
        // The request id ties the start and end callbacks together. originTime is captured before
        // request is called, so nowTime minus originTime covers the whole round trip.
        final String requestId = UUID.randomUUID().toString();
        final long originTime = System.currentTimeMillis();
        // originTime is passed twice because no time has passed yet.
        callback.onRequestStart(originTime, originTime, requestId);
        request(new NewUserRequestCallback() {
            @Override
            public void onLoaded(String response, long requestTime, long executionTime, String url) {
                long nowTime = System.currentTimeMillis();
                JSONObject json;
                try {
                    json = new JSONObject(response);
                } catch (Exception e) {
                    callback.onParseError(e.getMessage(), originTime, nowTime, requestId);
                    return;
                }
                // A missing code reads as -1, and only 0 passes. For example,
                // {"code":0,"body":{...}} reaches onRequestSuccess, while {"code":3,"msg":"x"}
                // gives onDataError(3, "x").
                int code = json.optInt("code", -1);
                if (code != 0) {
                    callback.onDataError(code, json.optString("msg"), originTime, nowTime, requestId);
                    return;
                }
                // body must be a JSON object; a missing or non-object body is a parse error even
                // when the code is 0.
                JSONObject body = json.optJSONObject("body");
                if (body == null) {
                    callback.onParseError("no body", originTime, nowTime, requestId);
                    return;
                }
                // Only the body object is passed on as a string, not the whole envelope.
                callback.onRequestSuccess(body.toString(), originTime, nowTime, requestId);
            }

            @Override
            public void onFailed(int code, String message, long requestTime, long executionTime, String url) {
                // The failure code and message are dropped; only the times and the id are
                // reported.
                callback.onRequestError(originTime, System.currentTimeMillis(), requestId);
            }
        });
    }
}
