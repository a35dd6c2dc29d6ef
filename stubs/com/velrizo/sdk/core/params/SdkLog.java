// Stand-in for the velrizo ad SDK's logger.
package com.velrizo.sdk.core.params;

import android.util.Log;

public class SdkLog {
    public static void log(String tag, String format, Object[] args) {
        Log.d(tag, String.format(format, args));
    }
}
