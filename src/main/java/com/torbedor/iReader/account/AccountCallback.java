package com.torbedor.iReader.account;

/**
 * 账号操作（注销等）的结果回调
 */
public interface AccountCallback {

    void onResult(boolean success, int errorCode);

    void onClearing();
}
