package com.torbedor.iReader.account;

/**
 * 登录请求进行中时的进度框
 */
public interface LoginProgressListener {

    void showProgressDialog(String message);

    void hideProgressDialog();
}
