/*
 * Callback that receives a ReceiveResult, a success flag and untyped extra data.
 */
package q9;

public interface ReceiveCallback {
    void update(ReceiveResult result, boolean success, Object data);
}
