// Stand-in for the Umeng one-tap sign-in SDK: the listener of a token request (its JSON result).
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
