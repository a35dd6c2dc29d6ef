// Stand-in for the telrono ad SDK's error reporter, which uploads caught errors; the stand-in
// writes them to the log.
package com.telrono.advlib.__remote__.utils.report;

import android.util.Log;

public class ErrorReporter {
    public static void report(Object source, String key, String message, Throwable e) {
        Log.w("ErrorReporter", key + " in " + source + ": " + message, e);
    }
}
