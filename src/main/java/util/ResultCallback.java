package util;

/**
 * Receives a background task's result on the main thread.
 */
public interface ResultCallback<T> {
    boolean onResult(T result);
}
