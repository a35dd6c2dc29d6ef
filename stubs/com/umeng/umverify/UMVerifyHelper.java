// Stand-in for the Umeng one-tap sign-in SDK (carrier number verification): the SDK is not here,
// so a token request answers through the caller's token listener that one-tap sign-in is not
// available, and the auth page it would show is never shown.
package com.umeng.umverify;

import android.content.Context;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {
    /** The result code reported for every token request: one-tap sign-in is not available. */
    public static final String CODE_UNAVAILABLE = "600008";

    private UMTokenResultListener tokenListener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        tokenListener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        tokenListener = listener;
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void setLoggerEnable(boolean enable) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegistViewConfig(String id, UMAuthRegisterViewConfig config) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    public void getLoginToken(Context context, int timeout) {
        if (tokenListener != null) {
            tokenListener.onTokenFailed("{\"code\":\"" + CODE_UNAVAILABLE + "\",\"msg\":\"one-tap sign-in not available\"}");
        }
    }

    public String getVerifyId(Context context) {
        return "";
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
