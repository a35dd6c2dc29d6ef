package thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 交给主线程执行
 */
public class ThreadHelper {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
