/*
 * Runs a one-tap phone login through FastLogin and reports the outcome to one listener. start
 * initializes FastLogin and installs a callback: a result with code 600000 and a token goes on to
 * loginWithPhone, and anything else closes the login page and takes the other-login path. That
 * path tells the listener along with the stored privacy flag, and dismissal reports a cancel. Both
 * values are read when the callback fires, so the listener and the privacy flag can be set after
 * start.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.os.Bundle;

import com.torbedor.iReader.account.LoginType;
import com.torbedor.iReader.account.QuickLoginBean;

import app.login.FastLogin;

public class ThirdAuthorManager {

    public interface ThirdAuthorListener {
        void onLoginFinish(LoginType loginType, boolean isSuccess);

        void onLoginByOtherType(LoginType type, boolean isAgreePrivacyState);

        void onLoginCancel(LoginType type);
    }

    private static final ThirdAuthorManager INSTANCE = new ThirdAuthorManager();

    /**
     * Read when onOtherLogin fires, not when start is called.
     */
    private boolean mAgreePrivacyState;
    private ThirdAuthorListener mListener;

    public static ThirdAuthorManager getInstance() {
        return INSTANCE;
    }

    public static void checkAuth() {
    }

    public void setAgreePrivacyState(boolean agree) {
        mAgreePrivacyState = agree;
    }

    public void setExtras(Bundle extras) {
    }

    public void setListener(ThirdAuthorListener listener) {
        mListener = listener;
    }

    public void start(Context context) {
        FastLogin.getInstance().initialize(context);
        FastLogin.getInstance().setCallback(new FastLogin.Callback2() {
            @Override
            public void onResult(QuickLoginBean loginResultBean) {
                // A null bean, any other code or a null token all take the failure branch.
                if (loginResultBean != null && "600000".equals(loginResultBean.getCode()) && loginResultBean.getToken() != null) {
                    FastLogin.getInstance().loginWithPhone(loginResultBean.getToken());
                } else {
                    FastLogin.getInstance().closeLoginPage();
                    // Calls this callback's own onOtherLogin, so a failed result reaches the
                    // listener as onLoginByOtherType.
                    onOtherLogin();
                }
            }

            @Override
            public void onDismiss() {
                // With no listener set, dismissal is dropped without a report.
                if (mListener != null) {
                    mListener.onLoginCancel(LoginType.PlatformPhone);
                }
            }

            @Override
            public void onOtherLogin() {
                if (mListener != null) {
                    mListener.onLoginByOtherType(LoginType.PlatformPhone, mAgreePrivacyState);
                }
            }
        });
    }
}
