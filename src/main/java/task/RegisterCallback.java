/*
 * Callback contract with a result method taking a success flag and a code, and a cancel method.
 */
package task;

public interface RegisterCallback {

    void onResult(boolean success, int code);

    void cancel();
}
