/*
 * Registers one app-wide receiver with the local broadcast manager, and sets a flag on APP when
 * the push-started action arrives.
 */
package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;

public class NocketBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_STARTED = "com.torbedor.nocket.action.PUSH_STARTED";

    private static NocketBroadcastReceiver sReceiver;

    /**
     * Synchronized and guarded so that repeated or concurrent calls register only a single
     * receiver, which this class never unregisters.
     */
    public static synchronized void init() {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new NocketBroadcastReceiver();
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(sReceiver,
                new IntentFilter(ACTION_PUSH_STARTED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is only ever set to true; this receiver never clears it.
        APP.mIsNocketStartAppPushSuccess = true;
    }
}
