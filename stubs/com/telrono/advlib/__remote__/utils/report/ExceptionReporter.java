// Stand-in for the telrono ad SDK's exception reporter, which uploads caught exceptions; the
// stand-in writes them to the log.
package com.telrono.advlib.__remote__.utils.report;

import android.util.Log;

public class ExceptionReporter {
    private static final String TAG = "ExceptionReporter";

    public static void report(Object source, String key, Throwable e) {
        Log.w(TAG, key + " in " + source, e);
    }

    public static void report(Object source, String key, String message, Throwable e) {
        Log.w(TAG, key + " in " + source + ": " + message, e);
    }
}
