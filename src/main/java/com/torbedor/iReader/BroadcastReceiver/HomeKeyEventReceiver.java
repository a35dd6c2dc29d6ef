/*
 * Dismisses every dialog held by the dialog manager when the system reports that its dialogs were
 * closed because of the home key.
 */
package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.misc.DialogManager;

public class HomeKeyEventReceiver extends BroadcastReceiver {

    public static final String SYSTEM_REASON = "reason";
    public static final String SYSTEM_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action combined with the home-key reason triggers dismissal; any other action
        // or reason is ignored.
        if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_HOME_KEY.equals(intent.getStringExtra(SYSTEM_REASON))) {
            DialogManager.getInstance().dismissAll();
        }
    }
}
