/*
 * Registers an account through one of two endpoints and writes the returned user name, type,
 * nickname, phone and zyeid into the Account singleton. register() throttles through a
 * lock-guarded static timestamp, builds device and channel parameters, records them with the URL
 * in mapSc and posts. Its listener parses the response with parseUcResponse, updates
 * registerStatus, notifies the callback and hands a Sentry event to PluginRely.captureEvent, with
 * mapSc as breadcrumbs and the elapsed time as a tag. autoRegister() posts the same parameters to
 * a second URL, parses a different response format and retries on transport failure.
 * tryFixAccount() chooses between registering and AccountFixer.
 */
package com.torbedor.iReader.app.identity.account;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.TFReporter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import task.RegisterCallback;
import task.ScrollLoadHelper;

import http.HttpEventListener;
import http.HttpTask;

import io.sentry.Breadcrumb;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 账号注册
 */
public class AccountRegister extends ScrollLoadHelper {
    /**
     * Shared by register() and autoRegister(); volatile so that a write from one thread is seen by
     * the next check on another.
     */
    private static volatile long lastRegisterTime;
    private static final int MAX_RETRY_COUNT = 3;
    private static final long MIN_REGISTER_INTERVAL = 1000 * 60 * 2;// 两分钟
    /**
     * Makes the read-compare-write of lastRegisterTime in register() atomic, so two concurrent
     * calls cannot both pass the interval check.
     */
    private static final Object LOCK = new Object();

    /**
     * Progress code carried into the Sentry message: "1" request sent, "2" parsed with a non-empty
     * name, "5" parsed with an empty name, "3" parse failed or was vetoed, "4" transport failure.
     */
    public static volatile String registerStatus;
    /**
     * Diagnostic key/value pairs for the latest register() call: the request parameters, "i_url"
     * and, once a response arrives, "i_resp". The whole map is replaced on each call.
     */
    public static volatile Map<String, String> mapSc = new HashMap<>();

    private HttpTask httpTask;

    private RegisterCallback callback;// 注册回调
    /**
     * Counts transport retries in autoRegister(); with MAX_RETRY_COUNT at 3 there are at most four
     * posts before the callback gets false.
     */
    private int retryCount;

    /**
     * 拼装请求参数
     */
    private Map<String, String> buildRegisterParams() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(RequestJson.IMEI, DeviceInfor.getEncryptDeviceId());
        map.put(RequestJson.CLIENT_ID, Account.getInstance().getClientId());
        map.put(RequestJson.CHANNEL_ID, Device.CHANNEL_ID);
        map.put(RequestJson.VERSION_ID, Device.APP_UPDATE_VERSION);
        map.put(RequestJson.DEVICE, DeviceInfor.mModelNumber);
        map.put(RequestJson.IS_CREATE_ZYEID, "1");
        addSignParam(map);
        return map;
    }

    /**
     * 获取成功后，打点上报
     */
    private void reportSuccess() {
        TFReporter.report("成功获取i号");
    }

    /**
     * 解析UC接口返回数据
     */
    private boolean parseUcResponse(String response) {
        // Stored before parsing, so the raw body reaches the Sentry breadcrumbs even when the JSON
        // is invalid.
        mapSc.put("i_resp", response);
        try {
            JSONObject object = new JSONObject(response);
            // A non-zero code returns false here and leaves Account and registerStatus untouched;
            // register() then sets status "3" and reports -1.
            mErrorno = object.getInt(ResponseJsonUC.CODE);
            if (mErrorno != 0) {
                return false;
            }
            JSONObject body = object.getJSONObject(ResponseJsonUC.BODY);
            String name = body.getString(ResponseJsonUC.NAME);
            String regType = body.getString(ResponseJsonUC.REG_TYPE);
            // name and reg_type are required, because getString throws when they are absent and
            // that ends in false. nick, zyeid and phone default to "".
            String nick = body.optString(ResponseJsonUC.NICK, "");
            String zyeid = body.optString(ResponseJsonUC.ZYEID, "");
            String phone = body.optString(ResponseJsonUC.PHONE, "");

            // The change callback can veto switching from the current user name to the new one; a
            // veto returns false before Account is touched.
            if (mAccountChangeCallback != null
                    && !mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), name)) {
                return false;
            }
            Account.getInstance().updateAccount(null, name, regType, nick, "",
                    phone, zyeid);

            // "5" marks a parsed response whose name field was an empty string.
            if (TextUtils.isEmpty(name)) {
                registerStatus = "5";
            } else {
                registerStatus = "2";
            }
            return true;
        } catch (Exception e) {
            LOG.e(e);
        }
        return false;
    }

    /**
     * 解析JSON返回数据
     */
    private boolean parseJsonResponse(String response) {
        try {
            // A top-level array makes the cast throw ClassCastException, which the catch below
            // turns into false.
            JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
            String status = jsonObject.getString(ResponseJson.STATUS);
            // Status matches "OK" in any letter case; any other status skips to the final false
            // without updating Account.
            if (status != null && status.equalsIgnoreCase(ResponseJson.OK)) {
                JSONObject dataObject = jsonObject.getJSONObject(ResponseJson.DATA);
                String userName = dataObject.getString(ResponseJson.USER_NAME);
                String rgt = dataObject.getString(ResponseJson.RGT);
                String nickName = dataObject.optString(ResponseJson.NICK_NAME, "");
                String userToken = dataObject.optString(ResponseJson.USER_TOKEN, "");
                String zyeid = dataObject.optString(ResponseJson.ZYEID, "");
                // userInfo is optional, and phone stays "" when it is absent.
                JSONObject userInfo = dataObject.optJSONObject(ResponseJson.USER_INFO);
                String phone = "";
                if (userInfo != null) {
                    phone = userInfo.optString(ResponseJson.PHONE, "");
                }
                if (mAccountChangeCallback != null
                        && !mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(),
                        userName)) {
                    return false;
                }
                Account.getInstance().updateAccount(null, userName, rgt, nickName, userToken,
                        phone, zyeid);
                return true;
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return false;
    }

    /**
     * 内部自动注册
     */
    private void autoRegister() {
        // Set without the lock and without the interval check, so each attempt here, retries
        // included, restarts the two-minute window that register() checks.
        lastRegisterTime = System.currentTimeMillis();

        newTask();

        httpTask = new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {

                switch (event) {
                    case 5:// 请求成功
                        // When isVaild() returns false the response is dropped without parsing and
                        // without notifying the callback.
                        if (!isVaild()) {
                            return;
                        }
                        boolean success = parseJsonResponse((String) obj);
                        if (callback != null) {
                            callback.onResult(success, mErrorno);
                        }
                        break;
                    case 0:// 请求失败
                        if (!isVaild()) {
                            return;
                        }
                        // The first failure moves retryCount from 0 to 1 and posts again through a
                        // fresh HttpTask. After the fourth failed post retryCount is 3, so the
                        // callback gets false with -1.
                        if (retryCount < MAX_RETRY_COUNT) {// 注册失败可重试3次
                            retryCount++;
                            autoRegister();
                        } else {
                            if (callback != null) {
                                callback.onResult(false, -1);
                            }
                        }
                        break;
                }
            }
        });

        Map<String, String> paramMap = buildRegisterParams();
        if (callback != null) {
            callback.cancel();
        }
        httpTask.post(URL.appendURLParamNoSign(URL.URL_AUTO_REGISTER), paramMap);
    }

    /**
     * 没有账号或有待注册标记时自动注册i账号，否则在zyeid为空时修复账号
     */
    public static void tryFixAccount() {
        // No request of either kind is made while the identity callback disallows network use.
        if (!IdentityInitHelper.getIdentityCallback().isAllowNetConnect()) {
            return;
        }
        // 注册或者修复
        if (!Account.getInstance().hasAccount() || SPHelperTemp.getInstance().getBoolean("IS_NEED_REGISTER", false)) {
            new AccountRegister().register();
        } else if (!Account.getInstance().hasZyeid()) {
            new AccountFixer().fix(Account.getInstance().getUserName());
        }
    }

    /**
     * 调用UC注册接口
     */
    public void register() {
        // Returns silently when the last attempt is under two minutes old, for example 90000 ms
        // ago; no callback is invoked in that case.
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            if (Math.abs(now - lastRegisterTime) < MIN_REGISTER_INTERVAL) {
                return;
            }

            lastRegisterTime = now;
        }

        newTask();

        httpTask = new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object obj) {

                switch (event) {
                    case 5:// 请求成功
                        if (!isVaild()) {// 提前取消
                            return;
                        }
                        // Measured on the elapsed-realtime clock, so wall-clock changes do not
                        // affect the reported duration.
                        long cost = SystemClock.elapsedRealtime() - registerStartTime;
                        boolean success = parseUcResponse((String) obj);
                        // A parse failure and a veto both land here as status "3" with -1. The
                        // server code is passed on only on success, when it is 0.
                        if (!success) {
                            registerStatus = "3";
                            if (callback != null) {
                                callback.onResult(false, -1);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(true, mErrorno);
                            }
                            reportSuccess();
                        }
                        try {
                            SentryEvent sentryEvent = new SentryEvent();
                            sentryEvent
                                    .setThrowable(new
                                            Exception("接口报警:获取i号响应成功"
                                            + registerStatus));
                            sentryEvent.setTag("self_event_type", "http_log");
                            // Integer division truncates to 100 ms before converting to seconds: a
                            // cost of 1234 gives 1234/100 = 12, then 1200.0, then 1.2, tagged as
                            // "1.2".
                            sentryEvent.setTag("req_time", String.valueOf(cost / 100 * 100f / 1000));
                            // Iterates over a copy, so a put on the shared map during the loop
                            // cannot disturb the iteration.
                            HashMap<String, String> copyMap =
                                    new HashMap<>(mapSc);
                            if (!copyMap.isEmpty()) {
                                // One WARNING breadcrumb per entry, with the key as category and
                                // the value as message.
                                for (Map.Entry<String, String> entry : copyMap.entrySet()) {
                                    Breadcrumb breadcrumb = new Breadcrumb();
                                    breadcrumb.setCategory(entry.getKey());
                                    breadcrumb.setMessage(entry.getValue());
                                    breadcrumb.setLevel(SentryLevel.WARNING);
                                    sentryEvent.addBreadcrumb(breadcrumb);
                                }
                            }
                            // 我们自行上报Sentry日志
                            PluginRely.captureEvent(sentryEvent);
                        } catch (Throwable t) {
                            // ignore
                        }
                        break;
                    case 0:// 请求失败
                        // Set before the isVaild() check, so the status changes even when the
                        // failure is otherwise ignored.
                        registerStatus = "4";
                        if (!isVaild()) {
                            return;
                        }
                        long costError = SystemClock.elapsedRealtime() - registerStartTime;
                        if (callback != null) {
                            callback.onResult(false, -1);
                        }
                        // Any Throwable from building or capturing the event is swallowed; the
                        // callback has already been notified by this point.
                        try {
                            SentryEvent sentryEvent = new SentryEvent();
                            sentryEvent.setThrowable(new Exception("接口报警:获取i号响应失败" + registerStatus));
                            sentryEvent.setTag("self_event_type", "http_log");
                            sentryEvent.setTag("req_time", String.valueOf(costError / 100 * 100f / 1000));
                            HashMap<String, String> copyMap =
                                    new HashMap<>(mapSc);
                            if (!copyMap.isEmpty()) {
                                for (Map.Entry<String, String> entry : copyMap.entrySet()) {
                                    Breadcrumb breadcrumb = new Breadcrumb();
                                    breadcrumb.setCategory(entry.getKey());
                                    breadcrumb.setMessage(entry.getValue());
                                    breadcrumb.setLevel(SentryLevel.WARNING);
                                    sentryEvent.addBreadcrumb(breadcrumb);
                                }
                            }
                            // 我们自行上报Sentry日志
                            PluginRely.captureEvent(sentryEvent);
                        } catch (Throwable t) {
                            // ignore
                        }
                        break;
                }
            }
        });

        Map<String, String> paramMap = buildRegisterParams();
        if (callback != null) {
            callback.cancel();
        }
        // The URL, status "1", the fresh mapSc and the start time are all set before the post, so
        // the listener's cost and breadcrumbs describe this call.
        String url = URL.appendURLParamNoSign(URL.URL_ACCOUNT_REGIST);
        registerStatus = "1";
        mapSc = new HashMap<>(paramMap);
        mapSc.put("i_url", url);
        registerStartTime = SystemClock.elapsedRealtime();
        httpTask.post(url,
                paramMap);
    }

    /**
     * 重置上次注册时间
     */
    public void resetLastRegisterTime() {
        // The field is static, so resetting it through any instance lets the next register() on
        // any instance pass the throttle.
        lastRegisterTime = 0;
    }

    /**
     * Must be set before register() or autoRegister() posts for the result to be delivered; the
     * callback's cancel() is invoked just before each post.
     */
    public void setRegisterCallback(RegisterCallback callback) {
        this.callback = callback;
    }

    /**
     * Set just before each register() post and read by its listener to compute the reported cost.
     */
    public static volatile long registerStartTime;

    /**
     * Form field names sent by both register() and autoRegister().
     */
    public class RequestJson {
        public static final String IMEI = "imei";
        public static final String DEVICE = "device";
        public static final String CLIENT_ID = "client_id";
        public static final String CHANNEL_ID = "channel_id";
        public static final String VERSION_ID = "version_id";
        public static final String IS_CREATE_ZYEID = "is_create_zyeid";

    }

    /**
     * Keys of the register() response, a lowercase code/body envelope.
     */
    public class ResponseJsonUC {
        public static final String CODE = "code";
        public static final String BODY = "body";
        public static final String NAME = "name";
        public static final String REG_TYPE = "reg_type";
        public static final String NICK = "nick";
        public static final String ZYEID = "zyeid";
        public static final String PHONE = "phone";
    }

    /**
     * Keys of the autoRegister() response: a Status/Data envelope with capitalised names, plus
     * zyeid, userInfo and phone in lowercase.
     */
    public class ResponseJson {
        public static final String STATUS = "Status";
        public static final String OK = "OK";
        public static final String DATA = "Data";
        public static final String USER_NAME = "UserName";
        public static final String RGT = "Rgt";
        public static final String NICK_NAME = "NickName";
        public static final String USER_TOKEN = "UserToken";
        public static final String ZYEID = "zyeid";
        public static final String USER_INFO = "userInfo";
        public static final String PHONE = "phone";
    }
}
