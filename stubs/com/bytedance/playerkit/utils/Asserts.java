// Stand-in for the video player kit's checks (com.bytedance.playerkit.utils).
package com.bytedance.playerkit.utils;

import android.os.Looper;

public final class Asserts {

    private Asserts() {
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the main thread");
        }
    }
}
