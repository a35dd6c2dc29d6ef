/*
 * Stores the last login type as an int under last_login_type in the app's preferences helper; get
 * falls back to Phone's value when nothing is stored.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.LoginType;

public class LoginTypeStore {
    private static final String KEY = "last_login_type";

    public static LoginType get() {
        return LoginType.valueOf(SPHelper.getInstance().getInt(KEY, LoginType.Phone.getValue()));
    }

    public static void save(int value) {
        SPHelper.getInstance().setInt(KEY, value);
    }
}
