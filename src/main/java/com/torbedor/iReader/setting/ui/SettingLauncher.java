/*
 * Opens ActivityMySetting from an activity and does nothing for a null activity. If startActivity
 * throws, the error is logged and a toast says the settings page is unavailable for now.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

public class SettingLauncher {
    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityMySetting.class);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            LOG.e(e);
            APP.showToast("设置页暂不可用");
        }
    }
}
