/*
 * Runs a supplier on a shared cached thread pool and delivers its result to a callback on the main
 * thread. execute submits the work and wraps the returned Future. then uses another pool thread to
 * block on that Future, and afterwards posts the value through a Handler bound to the main looper.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundTask<T> {

    public interface Supplier<T> {
        T get();
    }

    /**
     * The cached pool creates threads as needed and reuses idle ones, so there is no fixed
     * concurrency limit.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public final Future<T> future;

    public BackgroundTask(Future<T> future) {
        this.future = future;
    }

    public static <T> BackgroundTask<T> execute(final Supplier<T> supplier) {
        return new BackgroundTask<T>(EXECUTOR.submit(new Callable<T>() {
            @Override
            public T call() {
                return supplier.get();
            }
        }));
    }

    /**
     * Each call ties up one pool thread until the task finishes. A failed or interrupted task
     * passes null to the callback, so the callback cannot tell a failure from a null result.
     */
    public void then(final ResultCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = future.get();
                } catch (InterruptedException | ExecutionException e) {
                    Logger.e("AGS.BackgroundTask", "task failed: " + e);
                }
                final T value = result;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(value);
                    }
                });
            }
        });
    }
}
