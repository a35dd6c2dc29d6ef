/*
 * Fetches the zyeid for an existing user name and stores it on the Account singleton, at most once
 * per two minutes across all instances. fix() checks the shared static lastFixTime and then posts
 * the user name with a sign parameter. The HTTP listener passes the response to parseZyeid, which
 * records the response code in errorCode before the result reaches the callback.
 */
package com.torbedor.iReader.app.identity.account;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import task.RegisterCallback;
import task.ScrollLoadHelper;

import http.HttpEventListener;
import http.HttpTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * 对没有zyeid的账号进行修复
 * 修复时间间隔至少2分钟
 */
public class AccountFixer {
    private RegisterCallback callback;
    private HttpTask httpTask;

    /**
     * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
     */
    private static final int MIN_FIX_INTERVAL = 1000 * 60 * 2;// 两分钟
    /**
     * Static, so the throttle covers every AccountFixer; it starts at 0, so the first call after
     * start-up passes.
     */
    private static long lastFixTime;

    private int errorCode;// 错误码

    private Map<String, String> buildRequestParams(String userName) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(RequestJson.USER_NAME, userName);
        ScrollLoadHelper.addSignParam(map);
        return map;
    }

    /**
     * Returns true only when code is 0 and body.zyeid is non-empty. A missing key makes getInt,
     * getJSONObject or getString throw, which is logged and yields false.
     */
    private boolean parseZyeid(String response) {
        try {
            JSONObject object = new JSONObject(response);
            errorCode = object.getInt(ResponseJson.CODE);
            if (errorCode != 0) {
                return false;
            }

            JSONObject body = object.getJSONObject(ResponseJson.BODY);
            String zyeid = body.getString(ResponseJson.ZYEID);
            if (!TextUtils.isEmpty(zyeid)) {
                Account.getInstance().setZyeid(zyeid);
                return true;
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return false;
    }

    public void fix(String userName) {
        long now = System.currentTimeMillis();
        // Because of Math.abs, a clock that has moved back by under two minutes also blocks the
        // call: with now 1000000 and lastFixTime 1060000 the gap is 60000 < 120000, so nothing is
        // sent.
        if (Math.abs(now - lastFixTime) < MIN_FIX_INTERVAL) {
            return;
        }

        // Stamped before the request is sent, so even a failed request blocks another attempt for
        // two minutes.
        lastFixTime = now;

        httpTask = new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {
                switch (event) {
                    case 5:// 请求成功
                        // errorCode is set inside parseZyeid, so it is read only after this call.
                        boolean success = parseZyeid((String) obj);
                        if (callback != null) {
                            callback.onResult(success, errorCode);
                        }
                        break;
                    // On transport failure the callback gets -1 instead of a server code; events
                    // other than 5 and 0 are ignored.
                    case 0:// 请求失败
                        if (callback != null) {
                            callback.onResult(false, -1);
                        }
                        break;
                }
            }
        });

        Map<String, String> paramMap = buildRequestParams(userName);
        if (callback != null) {
            callback.cancel();
        }
        httpTask.post(URL.appendURLParamNoSign(URL.URL_ACCOUNT_ZYEID), paramMap);
    }

    public class RequestJson {
        public static final String USER_NAME = "user_name";
    }

    public class ResponseJson {
        public static final String CODE = "code";// 0为成功
        public static final String BODY = "body";
        public static final String ZYEID = "zyeid";

    }
}
