package com.torbedor.iReader.account.Login.ui;

import com.torbedor.iReader.account.LoginType;

/**
 * Callback receiving the LoginType of the login option that was chosen.
 */
public interface ThirdLoginClickListener {

    void onThirdLogin(LoginType type);
}
