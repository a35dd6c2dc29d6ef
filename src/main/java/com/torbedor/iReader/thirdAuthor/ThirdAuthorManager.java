package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.os.Bundle;

import com.torbedor.iReader.account.LoginType;

/**
 * 本机号码一键登录（运营商认证）。运营商的认证 SDK 不在应用里，所以开始认证时总是转去其它登录方式。
 */
public class ThirdAuthorManager {

    public interface ThirdAuthorListener {
        void onLoginFinish(LoginType loginType, boolean isSuccess);

        void onLoginByOtherType(LoginType type, boolean isAgreePrivacyState);

        void onLoginCancel(LoginType type);
    }

    private static final ThirdAuthorManager INSTANCE = new ThirdAuthorManager();

    private boolean mAgreePrivacyState;
    private Bundle mExtras;
    private ThirdAuthorListener mListener;

    public static ThirdAuthorManager getInstance() {
        return INSTANCE;
    }

    /**
     * 检查上次的一键登录认证；没有认证 SDK，没有可检查的
     */
    public static void checkAuth() {
    }

    public void setAgreePrivacyState(boolean agree) {
        mAgreePrivacyState = agree;
    }

    public void setExtras(Bundle extras) {
        mExtras = extras;
    }

    public void setListener(ThirdAuthorListener listener) {
        mListener = listener;
    }

    public void start(Context context) {
        if (mListener != null) {
            mListener.onLoginByOtherType(LoginType.PlatformPhone, mAgreePrivacyState);
        }
    }
}
