/*
 * Receives one result. BackgroundTask.then calls it on the main thread and ignores the returned
 * boolean.
 */
package util;

public interface ResultCallback<T> {
    boolean onResult(T result);
}
