/*
 * Fetches the current account's info from the server and reports it through the set callback.
 * onStart fires before the request. onResult then receives a success flag and a bundle that holds
 * userName, nickName and phone on success.
 */
package com.torbedor.iReader.account;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import http.HttpEvent;
import http.HttpEventListener2;

public class AccountQueryer {
    public static final String URL_ACCOUNT_INFO = URL.URL_BASE + "/account/info";

    private AccountQueryCallback mCallback;

    public void setCallback(AccountQueryCallback callback) {
        mCallback = callback;
    }

    public void query() {
        // Captured once, so a callback set after query starts does not receive this request's
        // result.
        final AccountQueryCallback callback = mCallback;
        if (callback != null) {
            callback.onStart();
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // Without a callback nothing is reported; event values other than 0 and 5 are
                // ignored.
                if (callback == null || (what != 0 && what != 5)) {
                    return;
                }
                Bundle extras = new Bundle();
                boolean success = false;
                // Only event 5 is parsed; event 0 reports failure with an empty bundle.
                if (what == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject body = json.optJSONObject("body");
                        // Success needs code 0 (a missing code reads as -1) and a body object; a
                        // parse error also counts as failure.
                        success = json.optInt("code", -1) == 0 && body != null;
                        if (success) {
                            extras.putString("userName", body.optString("userName"));
                            extras.putString("nickName", body.optString("nickName"));
                            extras.putString("phone", body.optString("phone"));
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
                callback.onResult(success, extras);
            }
        });
        channel.getUrlString(URL.appendURLParamNoSign(URL_ACCOUNT_INFO));
    }
}
