package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

/**
 * 打开设置页（ActivityMySetting，按类名启动）
 */
public class SettingLauncher {
    private static final String ACTIVITY_SETTING = "com.torbedor.iReader.setting.ui.ActivityMySetting";

    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, ACTIVITY_SETTING);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            LOG.e(e);
            APP.showToast("设置页暂不可用");
        }
    }
}
