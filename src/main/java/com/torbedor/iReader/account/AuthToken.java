/*
 * Mutable holder for an error code, an auth code and a user name; AccountService looks it up in
 * authTokens by app id to fill its reply.
 */
package com.torbedor.iReader.account;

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
