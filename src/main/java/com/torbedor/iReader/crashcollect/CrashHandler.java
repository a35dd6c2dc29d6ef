package com.torbedor.iReader.crashcollect;

import android.util.Log;

import startup.ModuleInitializer;

/**
 * Collects crashes that the app catches itself and reports them, with the page on screen, without
 * stopping the app.
 */
public class CrashHandler {

    private static final String TAG = "CrashHandler";

    public static void throwCustomCrash(Throwable throwable) {
        Log.e(TAG, "custom crash on " + ModuleInitializer.getCurrentPage() + " ("
                + ModuleInitializer.getCurrentPluginId() + ")", throwable);
    }
}
