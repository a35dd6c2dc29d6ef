/*
 * Runs tasks on the main thread by posting them to one Handler bound to the main Looper, so they
 * run later, in post order.
 */
package g3;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    /**
     * The handler is built at class load on the main Looper, so post can be called from any
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        sMainHandler.post(task);
    }
}
