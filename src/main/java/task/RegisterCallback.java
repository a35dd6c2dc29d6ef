package task;

/**
 * The answer of an account request (register, fix): success and the server's code (-1 when the
 * request failed); cancel is called before a new request is sent.
 */
public interface RegisterCallback {

    void onResult(boolean success, int code);

    void cancel();
}
