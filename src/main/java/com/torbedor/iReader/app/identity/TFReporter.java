/*
 * Labels attribution events with the type constants and logs them. report only writes a log line
 * and sends nothing.
 */
package com.torbedor.iReader.app.identity;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.LOG;

public class TFReporter {
    private static final String TAG = "归因新";

    public static final String TYPE_afterAccountChange = "成功切换账号";
    public static final String TYPE_onCreate = "主界面启动成功";
    public static final String TYPE_onAlarmLoop = "定时轮询成功";
    public static final String TYPE_USR = "成功获取i号";
    public static final String TYPE_IMEI = "成功获取imei";
    public static final String TYPE_OAID = "成功获取oaid";


    /**
     * Returns true, meaning skip, outside the main process or when the account has no user name.
     * Each case logs the type.
     */
    private static boolean shouldSkipReport(String type) {
        // 只有主进程才上报
        if (!IdentityInitHelper.isMainProcess()) {
            LOG.I(TAG, "非主进程，不上报，type=" + type);
            return true;
        }
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            LOG.I(TAG, "没有账号，不上报，type=" + type);
            return true;
        }
        return false;
    }

    /**
     * 仅输出归因埋点日志
     */
    public static void report(String type) {
        LOG.I(TAG, "归因埋点上报，type=" + type);

    }

}
