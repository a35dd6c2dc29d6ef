package com.torbedor.iReader.account.Login.ui;

/**
 * 点了“忘记密码”
 */
public interface ForgetPwdListener {

    void onForgetPwd();
}
