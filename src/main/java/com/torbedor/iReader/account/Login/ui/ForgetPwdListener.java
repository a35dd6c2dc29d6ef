/*
 * Single argument-free callback for a forgotten-password request.
 */
package com.torbedor.iReader.account.Login.ui;

public interface ForgetPwdListener {

    void onForgetPwd();
}
