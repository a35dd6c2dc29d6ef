/*
 * Singleton that drains a queue of Runnable tasks one at a time on a new background thread.
 */
package download;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BatchDownloadManager {

    private static final BatchDownloadManager sInstance = new BatchDownloadManager();

    private final ConcurrentLinkedQueue<Runnable> mTasks = new ConcurrentLinkedQueue<>();
    private volatile boolean mRunning;

    public static BatchDownloadManager getInstance() {
        return sInstance;
    }

    public void start(boolean force) {
        // Nothing starts when the queue is empty. While a drain is running, only force starts
        // another thread, and that thread then polls the same queue alongside the first.
        if (mTasks.isEmpty() || (mRunning && !force)) {
            return;
        }
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                while ((task = mTasks.poll()) != null) {
                    task.run();
                }
                mRunning = false;
            }
        }).start();
    }
}
