/*
 * Static front for the support-library LocalBroadcastManager bound to the application instance, so
 * intents sent here reach only receivers registered here in this process. Each call looks the
 * manager up again through getInstance.
 */
package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torbedor.iReader.app.IreaderApplication;

public class ActionManager {

    private static LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(IreaderApplication.getInstance());
    }

    public static void registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        manager().sendBroadcast(intent);
    }

    public static void sendOrderedBroadcast(Intent intent) {
        // Uses sendBroadcastSync, so matching receivers run on the calling thread before this
        // returns.
        manager().sendBroadcastSync(intent);
    }
}
