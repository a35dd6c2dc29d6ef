package com.torbedor.iReader.networkDiagnose.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.torbedor.iReader.tools.LOG;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import t7.TaskDeque;

/**
 * A task that executes asynchronously on a worker thread and publishes its result on the UI thread.
 */
@SuppressWarnings("WeakerAccess")
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Written by executeOnExecutor on the calling thread and by finish on the UI thread; volatile
     * so getStatus sees the latest value.
     */
    private volatile Status status = Status.PENDING;


    private static final String LOG_TAG = "AsyncTask";

    /**
     * A SynchronousQueue holds nothing, so each submission takes an idle thread or starts a new
     * one. The pool therefore grows without a practical bound.
     */
    private static final int MAXIMUM_POOL_SIZE = 0x7FFFFFFF;
    /**
     * Threads beyond CORE_POOL_SIZE exit after 10 seconds idle.
     */
    private static final int KEEP_ALIVE_SECONDS = 10;

    /**
     * postResult and publishProgress send the literals 1 and 2, so these must keep those values
     * for handleMessage to match.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    private static int CPU_COUNT;

    static {
        // Must stay above CORE_POOL_SIZE: static fields initialize in text order, and CPU_COUNT is
        // 0 until this runs.
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        LOG.I(LOG_TAG, "CPU ： " + CPU_COUNT);
    }

    private static final int CORE_POOL_SIZE = CPU_COUNT;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AsyncTask #" + this.threadNumber.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new SynchronousQueue<Runnable>();
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static MainThreadHandler internalHandler;
    private static volatile Executor sDefaultExecutor;

    static {
        // Both branches bind to the main looper, so results and progress reach the UI thread
        // whichever thread loads the class.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            internalHandler = new MainThreadHandler(Looper.getMainLooper());
        } else {
            internalHandler = new MainThreadHandler();
        }
        sDefaultExecutor = THREAD_POOL_EXECUTOR;
    }

    /**
     * Sets the default executor <b>Thread Unsafe</b>.
     *
     * @param executor the default executor that {@link #executeOnDefaultExecutor(Object[])} uses.
     */
    public static void setDefaultExecutor(Executor executor) {
        // Only executions started afterwards use the new executor; callers read the field at call
        // time.
        sDefaultExecutor = executor;
    }

    /**
     * Gets the CPU count.
     *
     * @return the CPU count.
     */
    public static int getCpuCount() {
        return CPU_COUNT;
    }

    /**
     * Runs the given runnable on the default executor.
     */
    public static void executeOnDefault(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    /**
     * Runs the given runnable on {@link #SERIAL_EXECUTOR}.
     */
    public static void executeOnSerial(Runnable runnable) {
        SERIAL_EXECUTOR.execute(runnable);
    }

    private final TaskWorker<Params, Result> worker = new TaskWorker<Params, Result>() {
        public Result call() throws Exception {
            // Set before doInBackground2 runs, so done() knows this worker posts the result and
            // does not post it a second time.
            taskInvoked.set(true);
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // postResult returns its argument, so the future's value is the same object that
            // finish receives.
            return AsyncTask.this.postResult(AsyncTask.this.doInBackground2(this.params));
        }
    };
    private final FutureTask<Result> future = new FutureTask<Result>(worker) {
        protected void done() {
            try {
                // When the worker ran, this posts nothing. If cancel() came before call() started,
                // get() throws and null is posted below so the cancel callbacks still run.
                AsyncTask.this.finishIfNotCancelled(get());
            } catch (InterruptedException e) {

            } catch (ExecutionException e) {
                // Here taskInvoked is already true and postResult was never reached, so finish
                // does not run. Status stays RUNNING and the listener is not told.
                throw new RuntimeException("An error occured while executing doInBackground()",
                        e.getCause());
            } catch (CancellationException e) {
                AsyncTask.this.finishIfNotCancelled(null);
            }
        }
    };
    private CompletionListener listener;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    /**
     * Indicates the current status of the task. Each status will be set only once during the lifetime of a task.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link AsyncTask#finish} has finished.
         */
        FINISHED
    }

    private static void callFinish(AsyncTask task, Object object) {
        task.finish(object);
    }

    /**
     * Runs on the UI thread. The cancelled flag decides the branch, so a cancel() after
     * doInBackground2 returned still takes the cancel path with the real result.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelledWithResult(result);
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            onPostExecute(result);
            if (listener != null) {
                listener.onComplete();
            }
        }

        // Set only after the callbacks and listener return; while they run, getStatus still
        // reports RUNNING.
        this.status = Status.FINISHED;
    }

    /**
     * Touches {@link #internalHandler} so that this class, and with it the handler, is initialized.
     */
    public static void touchInternalHandler() {
        // Any static call loads the class and runs the static block that creates internalHandler;
        // this call has no other effect.
        internalHandler.getLooper();
    }

    private Result postResult(Result object) {
        // Wrapped in a one-element array because handleMessage reads the result from data[0].
        internalHandler.obtainMessage(1, new TaskMessage(this, new Object[]{object})).sendToTarget();
        return object;
    }

    private void finishIfNotCancelled(Result object) {
        if (!this.taskInvoked.get()) {
            this.postResult(object);
        }
    }

    /**
     * Posts progress values to the UI thread, unless the task is cancelled.
     *
     * @param values the progress values
     */
    @SuppressWarnings("unchecked")
    public final void publishProgress(Progress... values) {
        if (!this.isCancelled()) {
            // Cancellation is checked only when sending. A progress message already queued is
            // still delivered after cancel().
            internalHandler.obtainMessage(2, new TaskMessage(this, values)).sendToTarget();
        }
    }

    /**
     * Listener notified when the task completes or is cancelled.
     */
    public interface CompletionListener {
        /**
         * Called when the task finishes.
         */
        void onComplete();

        /**
         * Called when the task is cancelled.
         */
        void onCancel();
    }

    /**
     * Called on the UI thread after {@link #publishProgress(Object[])}.
     *
     * @param values the progress values
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Sets a {@link CompletionListener} for this task, which will be invoked when task completes or
     * cancels.
     *
     * @param listener the complete listener
     */
    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Invokes before executing task, in the calling thread.
     */
    protected void onPreExecute() {
    }

    /**
     * Called on the UI thread after the task succeeds.
     *
     * @param obj the result
     */
    protected void onPostExecute(Result obj) {
    }

    /**
     * Calls after the task is cancelled, in the UI thread.
     *
     * @param obj the result
     */
    protected void onCancelledWithResult(Result obj) {
        this.onCancelled();
    }

    /**
     * Calls after the task is cancelled, in the UI thread.
     * You may override {@link #onCancelledWithResult(Object)} to get the result.
     */
    protected void onCancelled() {
    }

    /**
     * Marks this task cancelled.
     *
     * @param mayInterrupt {@code true} if the thread executing this
     *                     task should be interrupted; otherwise, in-progress tasks are allowed
     *                     to complete.
     */
    public final boolean cancel(boolean mayInterrupt) {
        // The flag is set first and stays set even when future.cancel returns false because the
        // work had already completed.
        this.cancelled.set(true);
        return this.future.cancel(mayInterrupt);
    }

    /**
     * Gets whether the task is cancelled.
     *
     * @return Returns true if this task is cancelled before it completes normally.
     */
    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    /**
     * Gets the result of this task.
     * If the computation has not yet completed, wait for completion.
     * If the computation has been cancelled, an exception is thrown.
     *
     * @return the result of this task
     * @throws InterruptedException if the current thread was interrupted
     *                              while waiting
     * @throws ExecutionException   if the underlying {@link #doInBackground2(Object[])}
     *                              threw an exception
     * @throws CancellationException if the task was cancelled
     */
    public final Result getResult() throws InterruptedException, ExecutionException {
        return this.future.get();
    }

    /**
     * Gets the result of this task, wait for the given timeout if needed.
     * If the computation has not yet completed, wait for completion.
     * If the computation has been cancelled, an exception is thrown.
     *
     * @param timeout the time to wait
     * @param unit    the time unit of the timeout argument
     * @return the result of this task
     * @throws InterruptedException if the current thread was interrupted
     *                              while waiting
     * @throws ExecutionException   if the underlying {@link #doInBackground2(Object[])}
     *                              threw an exception
     * @throws CancellationException if the task was cancelled
     * @throws TimeoutException     if the wait timed out
     */
    public final Result getResultWithTimeout(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.future.get(timeout, unit);
    }

    /**
     * Gets current status of the task.
     *
     * @return the current status.
     */
    public final Status getStatus() {
        return this.status;
    }

    /**
     * Gets the completion listener for this task.
     *
     * @return the listener.
     */
    public CompletionListener getListener() {
        return this.listener;
    }

    private static class MainThreadHandler extends Handler {
        private MainThreadHandler() {
        }

        MainThreadHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(Message message) {
            TaskMessage result = (TaskMessage) message.obj;
            switch (message.what) {
                case MESSAGE_POST_RESULT:
                    // data[0] is the value wrapped by postResult; it is null when the task was
                    // cancelled before it started.
                    AsyncTask.callFinish(result.task, result.data[0]);
                    return;
                case MESSAGE_POST_PROGRESS:
                    // Falls through to the empty default, which has no effect.
                    result.task.onProgressUpdate(result.data);
                default:
            }
        }
    }

    /**
     * params is assigned by executeOnExecutor just before the future is submitted.
     */
    private abstract static class TaskWorker<Params, Result> implements Callable<Result> {
        public Params[] params;

        private TaskWorker() {
        }


    }

    private static class TaskMessage<Data> {
        final AsyncTask task;
        final Data[] data;

        TaskMessage(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class SerialExecutor implements Executor {
        private static int corePoolSize;
        private static int maxQueueSize;

        public enum QueueOrder {
            LIFO,
            FIFO
        }

        private TaskDeque<Runnable> taskQueue = new TaskDeque<>(maxQueueSize);
        private QueueOrder order = QueueOrder.LIFO;
        /**
         * Number of wrapped commands handed to the pool that have not yet called scheduleNext
         * with an empty queue.
         */
        private int serialActive = 0;
        /**
         * corePoolSize and maxQueueSize are static, so the last SerialExecutor constructed sets
         * them for all instances.
         */
        private int poolSize = getCpuCount();

        public SerialExecutor() {
            setPoolSize(poolSize);
        }

        private void setPoolSize(int size) {
            poolSize = size;
            corePoolSize = size;
            // For example, 8 CPUs give (8 + 3) * 16 = 176 queued commands.
            maxQueueSize = (size + 3) * 16;
        }

        /**
         * Runs after each wrapped command finishes and hands at most one queued command to the
         * pool. In the default LIFO order the newest queued command runs first.
         */
        public synchronized void scheduleNext() {
            Runnable runnable = null;
            switch (order) {
                case LIFO:
                    runnable = taskQueue.pollLast();
                    break;
                case FIFO:
                    runnable = taskQueue.pollFirst();
                    break;
                default:
                    runnable = taskQueue.pollLast();
            }
            if (runnable != null) {
                THREAD_POOL_EXECUTOR.execute(runnable);
            } else {
                serialActive--;
            }
        }

        public synchronized void execute(final Runnable command) {
            // Wrapping makes each finished command pull the next one from the queue.
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        command.run();
                    } finally {
                        SerialExecutor.this.scheduleNext();
                    }
                }
            };

            // Up to corePoolSize commands can run at once, not just one. getActiveCount is an
            // estimate, so the limit is approximate. With no serial command running, the command
            // runs at once, since nothing else would drain the queue.
            if (THREAD_POOL_EXECUTOR.getActiveCount() < corePoolSize || serialActive == 0) {
                serialActive++;
                THREAD_POOL_EXECUTOR.execute(r);
            } else {
                // queue full: drop the oldest pending task
                if (taskQueue.size() >= maxQueueSize) {
                    taskQueue.pollFirst();
                }
                taskQueue.add(r);
            }
        }
    }

    /**
     * Executes the task on {@link #SERIAL_EXECUTOR}.
     *
     * @param params The parameters of the task.
     * @return This instance of AsyncTask.
     */
    public final AsyncTask<Params, Progress, Result> executeOnSerialExecutor(Params... params) {
        return this.executeOnExecutor(SERIAL_EXECUTOR, params);
    }


    /**
     * Executes the task on the default executor.
     *
     * @param params the parameters of the task
     * @return this instance of AsyncTask.
     */
    public final AsyncTask<Params, Progress, Result> executeOnDefaultExecutor(Params... params) {
        return this.executeOnExecutor(sDefaultExecutor, params);
    }

    /**
     * Executes the task on the specified executor.
     *
     * @param executor the executor
     * @param params   the parameters
     * @return this instance of AsyncTask.
     */
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // A task can run only once: a second call throws whether the task is running or finished.
        AsyncTask.Status currentStatus = this.status;
        switch (currentStatus) {
            case RUNNING:
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
        }

        this.status = AsyncTask.Status.RUNNING;
        // Runs on the calling thread before submission, so anything it sets up is visible to
        // doInBackground2.
        this.onPreExecute();
        // Must be assigned before execute, because the worker reads params when the pool calls it.
        this.worker.params = params;
        executor.execute(this.future);
        return this;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #executeOnDefaultExecutor} by the
     * caller of this task.
     * <p>
     * This method is invoked on the worker thread with the priority of background thread
     * after {@link #onPreExecute()} is completed.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     */
    protected abstract Result doInBackground2(Params... params);

}
