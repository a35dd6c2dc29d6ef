/*
 * Opens the login activity by class name unless the user is already logged in, and keeps one
 * action to run after login. handleLoginResult runs that action on success and returns a delay
 * from LoginDelay.
 */
package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import s3.LoginDelay;

public class AccountHelper {

    private static final String ACTIVITY_LOGIN = "com.torbedor.iReader.account.Login.ui.LoginActivity";

    /**
     * Only one action is kept; a later login call replaces the previous one, even with null.
     */
    private static Runnable sPendingAfterLogin;

    public static void login(Activity activity) {
        login(activity, null, null);
    }

    public static void login(Activity activity, Bundle args, Runnable afterLogin) {
        // When already logged in, the action runs at once and no activity opens.
        if (PluginRely.isLoginSuccess()) {
            if (afterLogin != null) {
                afterLogin.run();
            }
            return;
        }
        // Stored before the activity check, so it stays pending even when no activity is available
        // to start from.
        sPendingAfterLogin = afterLogin;
        Activity from = activity != null ? activity : APP.getCurrActivity();
        if (from == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(from, ACTIVITY_LOGIN));
        if (args != null) {
            intent.putExtras(args);
        }
        from.startActivity(intent);
    }

    public static void loginWithCallback(Activity activity, Runnable afterLogin) {
        login(activity, null, afterLogin);
    }

    public static int handleLoginResult(boolean success) {
        Runnable pending = sPendingAfterLogin;
        // Cleared on every result, so the action runs at most once and never after a failed login.
        sPendingAfterLogin = null;
        if (success && pending != null) {
            pending.run();
        }
        return LoginDelay.getDelay(success);
    }
}
