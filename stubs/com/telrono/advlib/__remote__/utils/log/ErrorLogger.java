// Stand-in for the telrono ad SDK's error logger.
package com.telrono.advlib.__remote__.utils.log;

import android.util.Log;

public class ErrorLogger {
    public static void logError(Object source, String key, Throwable e) {
        Log.e("ErrorLogger", key + " in " + source.getClass().getName(), e);
    }
}
