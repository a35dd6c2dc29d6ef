package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * 点了第三方（微信、QQ、本机号码等）登录
 */
public interface ThirdLoginClickListener {

    void onThirdLogin(LoginType type);
}
