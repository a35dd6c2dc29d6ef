/*
 * Static logger that prints to logcat only after init(true) and passes each message to the monitor
 * when one is set. The Throwable overloads append the stack trace text to the message, and the
 * lowercase e variant uses the tag LOG.
 */
package com.torbedor.utils;

import android.util.Log;

public class LOG {

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public interface LogMonitor {
        void onLog(String tag, String msg, LEVEL level);
    }

    private static volatile boolean sDebug;
    private static volatile LogMonitor sMonitor;

    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static void setLogMonitor(LogMonitor monitor) {
        sMonitor = monitor;
    }

    public static void I(String tag, String msg) {
        log(tag, msg, LEVEL.INFO);
    }

    public static void E(String tag, String msg) {
        log(tag, msg, LEVEL.ERROR);
    }

    public static void E(String tag, String msg, Throwable tr) {
        log(tag, msg + '\n' + Log.getStackTraceString(tr), LEVEL.ERROR);
    }

    public static void e(Throwable throwable) {
        log("LOG", Log.getStackTraceString(throwable), LEVEL.ERROR);
    }

    private static void log(String tag, String msg, LEVEL level) {
        if (sDebug) {
            // ERROR prints at logcat's error priority and every other level at info.
            // String.valueOf prints a null message as the text null, but the monitor still
            // receives the raw value.
            Log.println(level == LEVEL.ERROR ? Log.ERROR : Log.INFO, tag, String.valueOf(msg));
        }
        // Reading the volatile field once means a concurrent setLogMonitor(null) cannot clear it
        // between the null check and the call.
        LogMonitor monitor = sMonitor;
        if (monitor != null) {
            monitor.onLog(tag, msg, level);
        }
    }
}
