/*
 * Posts a runnable to a Handler, by default to one shared background HandlerThread started when
 * the class loads. post and postDelayed use the instance's handler and task when these are set,
 * and otherwise the shared handler and this object, so a subclass's overridden run is what
 * executes. All tasks on the shared handler run one at a time on that single thread.
 */
package app.support;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 定制的runnable，用于简化多线程处理，具体功能由实现者完成
 */
public class WorkerTask implements Runnable {

    // 本类内部使用的线程
    public static Handler workerHandler;
    public static HandlerThread workerThread;

    // 执行任务的线程，缺省为 workerHandler
    public Handler handler;

    // 需要执行的任务，
    // 缺省为当前runnable，此时任务需要继承后实现
    public Runnable task;

    static {
        // getLooper after start waits until the thread's looper is ready, so workerHandler can be
        // used as soon as the class is initialized.
        workerThread = new HandlerThread("SingleThread", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * 需要继承后重写run方法
     */
    public WorkerTask() {
    }

    /**
     * 指定需要执行的任务
     */
    public WorkerTask(Runnable task) {
        this.task = task;
    }

    /**
     * 指定需要执行的任务及执行任务的handler
     */
    public WorkerTask(Runnable task, Handler handler) {
        this.task = task;
        this.handler = handler;
    }

    /**
     * 在后台线程执行
     */
    @Override
    public void run() {
    }

    /**
     * 交由handler执行
     */
    public void post() {
        Handler h = (handler != null) ? handler : workerHandler;
        Runnable t = (task != null) ? task : this;
        if (h == null || t == null)
            return;
        h.post(t);
    }

    /**
     * 延迟
     * @param delayMillis 延迟时间
     */
    public void postDelayed(long delayMillis) {
        Handler h = (handler != null) ? handler : workerHandler;
        Runnable t = (task != null) ? task : this;
        if (h == null || t == null)
            return;
        h.postDelayed(t, delayMillis);
    }
}
