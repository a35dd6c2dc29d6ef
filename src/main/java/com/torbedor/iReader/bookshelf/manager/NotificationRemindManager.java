/*
 * Asks the user to turn on notifications when they are off, at most once per seven days. The time
 * of the last prompt is kept in SPHelperTemp, and event 11 from the dialog opens the system
 * notification settings for this package.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class NotificationRemindManager {
    private static final String SP_LAST_REMIND = "notification_remind_time";
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds.
     */
    private static final long REMIND_INTERVAL = 7L * 24 * 60 * 60 * 1000;

    public static void showDialog(final Activity activity) {
        if (activity == null || activity.isFinishing() || Util.isNotificationEnabled(activity)) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = SPHelperTemp.getInstance().getLong(SP_LAST_REMIND, 0);
        // On first use last is 0, so the dialog shows. If the clock has moved back, the difference
        // is negative and the dialog is suppressed.
        if (now - last < REMIND_INTERVAL) {
            return;
        }
        // Saved before showing, so the week counts from the prompt whatever the user chooses.
        SPHelperTemp.getInstance().setLong(SP_LAST_REMIND, now);
        AlertDialogController controller = new AlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object data) {
                // Only event type 11 acts here. Every other event type does nothing in this
                // listener.
                if (eventType == 11) {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    // A RuntimeException from startActivity, such as ActivityNotFoundException
                    // when nothing handles the action, is swallowed.
                    try {
                        activity.startActivity(intent);
                    } catch (RuntimeException ignore) {
                    }
                }
            }
        });
        controller.showDialog(activity, "打开通知，书籍更新、活动福利不错过", "开启通知", "暂不", "去开启", true, true);
    }
}
