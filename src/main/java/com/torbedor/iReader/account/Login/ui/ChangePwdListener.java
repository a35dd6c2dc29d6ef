/*
 * Receives both password entries, unchecked, when the change-password view's confirm is tapped.
 */
package com.torbedor.iReader.account.Login.ui;

public interface ChangePwdListener {

    void onChangePwd(String password, String repeatPassword);
}
