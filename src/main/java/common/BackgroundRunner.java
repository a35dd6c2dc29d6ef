/*
 * Runs work on the main thread through one shared main-looper Handler. post and postDelayed always
 * queue the task, while runOnMainThread and run execute it inline when the caller is already on
 * the main thread.
 */
package common;

import android.os.Handler;
import android.os.Looper;

public class BackgroundRunner {

    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void run(Runnable runnable) {
        runOnMainThread(runnable);
    }
}
