/*
 * Shares one Handler for posting work, created lazily on the main looper unless setCurrentHandler
 * supplied one. runOnUiThread runs the task inline when the caller is on the main thread;
 * otherwise it posts through getHandler.
 */
package com.torbedor.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    private static volatile Handler sHandler;

    public static void setCurrentHandler(Handler handler) {
        sHandler = handler;
    }

    public static Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }
}
