package com.torbedor.iReader.tools;

import android.os.SystemClock;
import android.util.Log;

public class LOG {

    private static final String TAG = "iReader";

    public static final String DJ_APM_INIT_AD_SDK = "DJ_APM_INIT_AD_SDK";

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    private static long sLastTime = SystemClock.elapsedRealtime();

    public static void D(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void I(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void W(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void e(Throwable tr) {
        Log.e(TAG, "", tr);
    }

    public static synchronized void time(String msg) {
        long now = SystemClock.elapsedRealtime();
        Log.d(TAG, msg + " time:" + (now - sLastTime));
        sLastTime = now;
    }

    public static void monitorLog(String tag, String msg, LEVEL level) {
        switch (level) {
            case VERBOSE:
                Log.v(tag, String.valueOf(msg));
                break;
            case INFO:
                Log.i(tag, String.valueOf(msg));
                break;
            case WARN:
                Log.w(tag, String.valueOf(msg));
                break;
            case ERROR:
                Log.e(tag, String.valueOf(msg));
                break;
            default:
                Log.d(tag, String.valueOf(msg));
                break;
        }
    }
}
