package com.torbedor.iReader.account.Login.ui;

/**
 * 修改密码：新密码和再输一次的密码
 */
public interface ChangePwdListener {

    void onChangePwd(String password, String repeatPassword);
}
