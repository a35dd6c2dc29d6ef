/*
 * Opens SelectBookOldActivity from the current activity only while PluginRely.hasShowedSelect() is
 * false. It does nothing when there is no current activity, when that activity is finishing, or
 * when it is already the selection screen.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookOldActivity;

public class SelectPreferenceLauncher {

    public static void launch() {
        if (PluginRely.hasShowedSelect()) {
            return;
        }
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing() || activity instanceof SelectBookOldActivity) {
            return;
        }
        activity.startActivity(new Intent(activity, SelectBookOldActivity.class));
    }
}
