package com.torbedor.iReader.account;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

import s3.LoginDelay;

/**
 * 打开登录页；loginWithCallback 记下登录成功后要做的事，登录页报告结果时（handleLoginResult）做掉
 */
public class AccountHelper {

    private static final String ACTIVITY_LOGIN = "com.torbedor.iReader.account.Login.ui.LoginActivity";

    private static Runnable sPendingAfterLogin;

    public static void login(Activity activity) {
        login(activity, null, null);
    }

    /**
     * @param args 交给登录页的参数（例如登录入口 "loginTriggerPosition"）
     */
    public static void login(Activity activity, Bundle args, Runnable afterLogin) {
        if (PluginRely.isLoginSuccess()) {
            if (afterLogin != null) {
                afterLogin.run();
            }
            return;
        }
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

    /**
     * 登录页报告登录结果：成功时做掉登录前记下的事；无论成败都清掉它
     *
     * @return 发出登录结束广播前要等的毫秒数，0 表示立即结束并带动画
     */
    public static int handleLoginResult(boolean success) {
        Runnable pending = sPendingAfterLogin;
        sPendingAfterLogin = null;
        if (success && pending != null) {
            pending.run();
        }
        return LoginDelay.getDelay(success);
    }
}
