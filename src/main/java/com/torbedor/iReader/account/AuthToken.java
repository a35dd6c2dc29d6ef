package com.torbedor.iReader.account;

/**
 * What an app that asked to sign in with this account gets back: the authorization code and the
 * user it stands for, or why it was refused (errorCode, 0 when none).
 */
public class AuthToken {

    private int mErrorCode;
    private String mAuthCode;
    private String mUserName;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }
}
