/*
 * Started service that saves a username and the nocket_switch flag into private shared preferences
 * when it receives command 1. START_NOT_STICKY asks the system not to recreate it after it is
 * killed.
 */
package com.torbedor.nocket.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class NocketService extends Service {
    public static final String PREFS_NAME = "nocket_service";
    public static final int COMMAND_START = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or any other do_command value (the default is 0), writes nothing.
        if (intent != null && intent.getIntExtra("do_command", 0) == COMMAND_START) {
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString("username", intent.getStringExtra("username"))
                    .putBoolean("nocket_switch", intent.getBooleanExtra("nocket_switch", false))
                    .apply();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so this returns no binder.
        return null;
    }
}
