/*
 * Runs the phone-code, phone login, password change and WeChat authorization requests, and reports
 * each outcome to the listeners set on the instance. Every HTTP call goes through post. post keeps
 * a single channel in flight, cancels any earlier one, and hands answers to the main thread, where
 * stale answers are dropped. A successful phone login writes the returned user into Account before
 * any listener hears of it. The static login mode is shared by all instances and is sent with code
 * and login requests; changePassword uses the phone kept from the last submitLogin.
 */
package com.torbedor.iReader.account.Login.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginProgressListener;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.wechat.WxApiHelper;
import http.HttpEvent;
import http.HttpEventListener2;

public class LoginManager {
    public static final String URL_PCODE = URL.URL_BASE + "/account/pcode";
    public static final String URL_LOGIN_PHONE = URL.URL_BASE + "/account/login/phone";
    public static final String URL_CHANGE_PWD = URL.URL_BASE + "/account/password";

    /**
     * Error codes produced locally. ERROR_PHONE covers a malformed phone number or mismatched
     * passwords. ERROR_NET covers an answer with no usable JSON or no code. ERROR_NOT_INSTALLED
     * covers a third-party login that cannot start.
     */
    public static final int ERROR_PHONE = 20002;
    public static final int ERROR_NET = -1;
    public static final int ERROR_NOT_INSTALLED = 30230;

    /**
     * Static, so a mode set by one screen is sent as the mode parameter by every instance until it
     * is reset.
     */
    private static int sLoginMode;

    public interface LoginResultListener {
        void onBundStart();

        void onBundCancel();

        void onBundComplete(boolean isIgnore, int errType, String errMsg);

        void onLoginFailed(int errType, String msg, String body);

        void onLoginFinish(boolean success);
    }

    public interface FinishListener {
        void onLoginSuccess(boolean success);
    }

    public interface PcodeListener {
        void onGetPcodingStart();

        void onGetPcoding(boolean isSuccess, boolean isShowTime, String msg);

        void onGetPcode(String content);

        void onGetPcodeFail(int errType);
    }

    private final Context mContext;
    /**
     * Answers are posted here, so listeners always run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LoginResultListener mLoginResultListener;
    private FinishListener mFinishListener;
    private PcodeListener mPcodeListener;
    private LoginProgressListener mProgressListener;
    private boolean mLoginFromBindPhone;
    private String mPhoneNumber;
    /**
     * The single request in flight; post replaces it, and an answer counts only while its channel
     * is still this one.
     */
    private HttpChannel mChannel;

    public LoginManager(Context context) {
        mContext = context;
    }

    public static void setLoginMode(int mode) {
        sLoginMode = mode;
    }

    /**
     * Clears only if the mode is still the given one, so one screen does not wipe a mode set later
     * by another. Example: after setLoginMode(2), resetLoginMode(1) leaves 2 in place.
     */
    public static void resetLoginMode(int mode) {
        if (sLoginMode == mode) {
            sLoginMode = 0;
        }
    }

    public void setLoginResultListener(LoginResultListener listener) {
        mLoginResultListener = listener;
    }

    public void setFinishListener(FinishListener listener) {
        mFinishListener = listener;
    }

    public void setPcodeListener(PcodeListener listener) {
        mPcodeListener = listener;
    }

    public void setLoginProgressListener(LoginProgressListener listener) {
        mProgressListener = listener;
    }

    public void setLoginFromBindPhone(boolean loginFromBindPhone) {
        mLoginFromBindPhone = loginFromBindPhone;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * The start callback fires before validation, so a bad number still yields a start followed by
     * a failure, without any network call.
     */
    public void requestPcode(String tel, int countryCode, String requestType) {
        if (mPcodeListener != null) {
            mPcodeListener.onGetPcodingStart();
        }
        if (!Util.isPhoneNumber(tel)) {
            onPcodeResult(false, ERROR_PHONE, "请输入正确手机号码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", tel);
        params.put("country", String.valueOf(countryCode));
        params.put("type", requestType);
        params.put("mode", String.valueOf(sLoginMode));
        post(URL_PCODE, params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject json, String body) {
                onPcodeResult(code == 0, code, msg);
            }
        });
    }

    private void onPcodeResult(boolean success, int code, String msg) {
        if (mPcodeListener == null) {
            return;
        }
        // The second argument is always true here; a failure is also reported with its code
        // through onGetPcodeFail.
        mPcodeListener.onGetPcoding(success, true, msg);
        if (!success) {
            mPcodeListener.onGetPcodeFail(code);
        }
    }

    public void submitLogin(LoginType loginType, String phone, String pcode, String userName, String source) {
        mPhoneNumber = phone;
        // Binding flows use onBundStart instead of the progress dialog, and their answer always
        // goes to onBundComplete, whatever the code.
        boolean bind = loginType == LoginType.BundPhone || loginType == LoginType.NeedBindPhone || loginType == LoginType.ChangePhoneNew;
        if (bind && mLoginResultListener != null) {
            mLoginResultListener.onBundStart();
        } else if (mProgressListener != null) {
            mProgressListener.showProgressDialog("登录中...");
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", loginType.name());
        params.put("phone", phone == null ? "" : phone);
        params.put("pcode", pcode == null ? "" : pcode);
        // An empty user name falls back to the current account's name.
        params.put("usr", TextUtils.isEmpty(userName) ? Account.getInstance().getUserName() : userName);
        params.put("source", source == null ? "" : source);
        params.put("mode", String.valueOf(sLoginMode));
        post(URL_LOGIN_PHONE, params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject json, String body) {
                if (mProgressListener != null) {
                    mProgressListener.hideProgressDialog();
                }
                if (code == 0) {
                    // On code 0 the account is updated first, even when no listener is set. The
                    // null zyeid lets Account keep the stored zyeid for the same user and clear it
                    // for a different one.
                    JSONObject user = json.optJSONObject("body");
                    Account.getInstance().updateAccount(null, user.optString("userName"), user.optString("rgt"),
                            user.optString("nickName"), user.optString("token"), user.optString("phone"), null);
                }
                if (mLoginResultListener == null) {
                    return;
                }
                // Routing order: bind flows first. Next, a success whose body has hasPassword
                // false (a missing value counts as true) goes to the finish listener. Other
                // successes finish, and everything else fails with the raw body.
                if (bind) {
                    mLoginResultListener.onBundComplete(code == 0, code, msg);
                } else if (code == 0 && !mLoginFromBindPhone && mFinishListener != null
                        && !json.optJSONObject("body").optBoolean("hasPassword", true)) {
                    // An account without a password sets one first, unless the page came from binding a phone
                    mFinishListener.onLoginSuccess(true);
                } else if (code == 0) {
                    mLoginResultListener.onLoginFinish(true);
                } else {
                    mLoginResultListener.onLoginFailed(code, msg, body);
                }
            }
        });
    }

    /**
     * Checked locally first: an empty password, or one that differs from the repeat, fails with
     * ERROR_PHONE and sends nothing. The phone sent is the one from the last submitLogin, empty if
     * there was none.
     */
    public void changePassword(String password, String repeatPassword) {
        if (TextUtils.isEmpty(password) || !password.equals(repeatPassword)) {
            if (mLoginResultListener != null) {
                mLoginResultListener.onLoginFailed(ERROR_PHONE, "两次输入的密码不一致", null);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("phone", mPhoneNumber == null ? "" : mPhoneNumber);
        params.put("pwd", password);
        post(URL_CHANGE_PWD, params, new Answer() {
            @Override
            public void onAnswer(int code, String msg, JSONObject json, String body) {
                if (mLoginResultListener == null) {
                    return;
                }
                if (code == 0) {
                    mLoginResultListener.onLoginFinish(true);
                } else {
                    mLoginResultListener.onLoginFailed(code, msg, body);
                }
            }
        });
    }

    /**
     * Only WeChat with its app installed starts an authorization request, with the source as its
     * state. Any other platform, or WeChat without the app, fails at once with ERROR_NOT_INSTALLED
     * and the platform's display name.
     */
    public void loginThirdPlatform(String platform, String source, String position) {
        if ("weixin".equals(platform) && WxApiHelper.isWxAppInstalled(mContext, null)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = source == null ? "" : source;
            WxApiHelper.registerApp(mContext).sendReq(req);
            return;
        }
        if (mLoginResultListener != null) {
            mLoginResultListener.onLoginFailed(ERROR_NOT_INSTALLED, "未安装" + platformName(platform), null);
        }
    }

    /**
     * Unknown platform ids are returned unchanged, so the message still names them.
     */
    private static String platformName(String platform) {
        if ("weixin".equals(platform)) {
            return "微信";
        } else if ("qq".equals(platform)) {
            return "QQ";
        } else if ("weibo".equals(platform)) {
            return "微博";
        } else if ("tiktok".equals(platform)) {
            return "抖音";
        }
        return platform;
    }

    /**
     * Nulling mChannel also makes any answer already queued on the handler fail the channel check
     * and be dropped.
     */
    public void cancelLogin() {
        if (mChannel != null) {
            mChannel.cancel();
            mChannel = null;
        }
        if (mProgressListener != null) {
            mProgressListener.hideProgressDialog();
        }
    }

    private interface Answer {
        void onAnswer(int code, String msg, JSONObject json, String body);
    }

    /**
     * A new request cancels the previous one, so at most one answer per instance reaches its
     * Answer. The listener handles only event values 0 and 5, and only 5 is parsed as JSON.
     */
    private void post(String url, Map<String, String> params, final Answer answer) {
        if (mChannel != null) {
            mChannel.cancel();
        }
        final HttpChannel channel = new HttpChannel();
        mChannel = channel;
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, final int what, final Object data) {
                if (what != 0 && what != 5) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a login answer that arrives after changePassword has started a
                        // new post finds a different mChannel and is ignored.
                        if (mChannel != channel) {
                            return;
                        }
                        // Cleared before answering, so an Answer that starts a new post does not
                        // cancel the finished channel.
                        mChannel = null;
                        JSONObject json = null;
                        if (what == 5) {
                            try {
                                json = new JSONObject(String.valueOf(data));
                            } catch (Exception e) {
                                json = null;
                            }
                        }
                        // Event 0 and unparsable text both become ERROR_NET with an empty JSON
                        // object and a null body, so answers can call opt methods on json without
                        // a null check.
                        if (json == null) {
                            answer.onAnswer(ERROR_NET, "网络异常，请稍后重试", new JSONObject(), null);
                        } else {
                            // A missing code reads as ERROR_NET, so an answer without one counts
                            // as a failure.
                            answer.onAnswer(json.optInt("code", ERROR_NET), json.optString("msg"), json, String.valueOf(data));
                        }
                    }
                });
            }
        });
        channel.post(URL.appendURLParamNoSign(url), params);
    }
}
