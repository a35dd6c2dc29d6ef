/*
 * Handles fast login and WeChat authorization for a login screen. startFastLogin posts the login
 * type, token, stored verify id, package, source and shared login mode to the fast-login URL. The
 * reply is handled on the main thread by onFastLoginAnswer, which updates Account on code 0 and
 * reports to the ResultListener. setVerifyId and reset change mVerifyId and forward to the
 * AuthCallback when one is set. The static methods keep the login mode, read the agreement flag
 * and record analytics events.
 */
package app.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.auth.AuthCallback;
import app.wechat.WxApiHelper;
import http.HttpEvent;
import http.HttpEventListener2;

public class LoginConfigHelper {
    public static final String URL_FAST_LOGIN = URL.URL_BASE + "/account/login/fast";

    public interface ResultListener {
        void onAuthorizeResult(boolean success, int type);

        void onLoginComplete(boolean success);

        void onLoginError(int type, String msg, String object);
    }

    public interface UiListener {
        void onPageOpened();

        void onPageDismissed();

        void onLoadingDone(boolean isLoading, boolean cancelable);
    }

    /**
     * This field is static, so one setLoginMode call affects every instance. It is read as each
     * request is built and is 0 until set.
     */
    private static int sLoginMode;

    private final Context mContext;
    /**
     * Bound to the main looper, so replies are handled and listeners are called on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ResultListener mResultListener;
    private UiListener mUiListener;
    private AuthCallback mAuthCallback;
    private String mVerifyId;

    public LoginConfigHelper(Context context) {
        mContext = context;
    }

    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    public void setUiListener(UiListener listener) {
        mUiListener = listener;
    }

    public void setAuthCallback(AuthCallback callback) {
        mAuthCallback = callback;
    }

    public void setVerifyId(String verifyId) {
        mVerifyId = verifyId;
        // Only a callback that is already set is told about the id; one set later does not receive
        // it.
        if (mAuthCallback != null) {
            mAuthCallback.onVerifyIdReceived(verifyId);
        }
    }

    public void reset() {
        mVerifyId = null;
        if (mAuthCallback != null) {
            mAuthCallback.onStateReset();
        }
    }

    public void startFastLogin(LoginType loginType, String token, String packageName, String source) {
        Map<String, String> params = new HashMap<>();
        params.put("type", loginType.name());
        params.put("token", token);
        // A missing verify id is sent as an empty string.
        params.put("verifyId", mVerifyId == null ? "" : mVerifyId);
        params.put("pkg", packageName);
        params.put("source", source);
        params.put("mode", String.valueOf(sLoginMode));
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, final int what, final Object data) {
                // Only event codes 0 and 5 go on. With 5 the data is taken as the reply body; with
                // 0 the body is null, which onFastLoginAnswer treats as code -1.
                if (what != 0 && what != 5) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFastLoginAnswer(what == 5 ? String.valueOf(data) : null);
                    }
                });
            }
        });
        channel.post(URL.appendURLParamNoSign(URL_FAST_LOGIN), params);
    }

    private void onFastLoginAnswer(String body) {
        if (mUiListener != null) {
            mUiListener.onLoadingDone(false, true);
        }
        JSONObject json = null;
        try {
            json = body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            json = null;
        }
        // A null body, unparsable text or a missing code all give -1. For example,
        // {"code":12,"msg":"x"} calls onLoginError(12, "x", body), and a null body calls
        // onLoginError(-1, "", null).
        int code = json == null ? -1 : json.optInt("code", -1);
        if (code == 0) {
            JSONObject user = json.optJSONObject("body");
            // The account is updated even when no ResultListener is set, and optString gives an
            // empty string for any missing user field.
            Account.getInstance().updateAccount(null, user.optString("userName"), user.optString("rgt"),
                    user.optString("nickName"), user.optString("token"), user.optString("phone"), null);
        }
        if (mResultListener == null) {
            return;
        }
        if (code == 0) {
            mResultListener.onLoginComplete(true);
        } else {
            mResultListener.onLoginError(code, json == null ? "" : json.optString("msg"), body);
        }
    }

    public void loginWithThirdParty(String platform) {
        // Only "weixin" with the app installed sends a request, and WeChat echoes the state value
        // back in its reply. Any other platform, or a missing WeChat app, reports a failed
        // authorization with type 0 at once.
        if ("weixin".equals(platform) && WxApiHelper.isWxAppInstalled(mContext, null)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "fastLogin";
            WxApiHelper.registerApp(mContext).sendReq(req);
            return;
        }
        if (mResultListener != null) {
            mResultListener.onAuthorizeResult(false, 0);
        }
    }

    public static void setLoginMode(int mode) {
        sLoginMode = mode;
    }

    public static boolean isAgreementEnabled() {
        // Returns false until the flag has been stored.
        return SPHelper.getInstance().getBoolean("login_agreement_enabled", false);
    }

    public static void reportLoginType(String type) {
        // This method and the following static ones only record analytics events through BEvent
        // and keep no state.
        BEvent.event("login_type", type);
    }

    public static void onGetPcodeClick() {
        BEvent.event("login_get_pcode");
    }

    public static void onLoginClick(String type) {
        BEvent.event("login_click", type);
    }

    public static void onAgreementLoginClick(int checked) {
        BEvent.event("login_agreement_click", checked);
    }

    public static void onAgreementAccepted() {
        BEvent.event("login_agreement_accept");
    }

    public static void onAgreementCanceled() {
        BEvent.event("login_agreement_cancel");
    }
}
