// Stand-in for the telrono ad SDK's thread helper.
package com.telrono.advlib.__remote__.framework.DownloadManUtils.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
