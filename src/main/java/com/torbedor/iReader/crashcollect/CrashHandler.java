package com.torbedor.iReader.crashcollect;

import android.util.Log;

import startup.ModuleInitializer;

/**
 * Logs a throwable at error level together with the current page and plugin id from
 * ModuleInitializer; it neither rethrows nor ends the process.
 */
public class CrashHandler {

    private static final String TAG = "CrashHandler";

    public static void throwCustomCrash(Throwable throwable) {
        Log.e(TAG, "custom crash on " + ModuleInitializer.getCurrentPage() + " ("
                + ModuleInitializer.getCurrentPluginId() + ")", throwable);
    }
}
