/*
 * A one-row settings screen that shows whether notifications are enabled. Tapping the row opens
 * the system notification settings through NotificationSwitchHelper.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.NotificationSwitchHelper;

public class ActivityMySetting extends ActivityBase {

    private TextView mNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotification = new TextView(this);
        int padding = Util.dipToPixel2(16);
        mNotification.setPadding(padding, padding, padding, padding);
        mNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSwitchHelper.openNotificationSettings(ActivityMySetting.this);
            }
        });
        // The padded text view is the whole content, so the full screen acts as the tappable row.
        setContentView(mNotification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the reminders that sent the user here are asked once notifications are on
        boolean enabled = NotificationSwitchHelper.isNotificationEnabled();
        // This is reread on every resume, so the label follows changes the user made in the system
        // settings before coming back.
        mNotification.setText(enabled ? "通知：已开启" : "通知：已关闭，点击去开启");
        if (enabled) {
            setResult(RESULT_OK);
        }
    }
}
