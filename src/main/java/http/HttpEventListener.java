/*
 * Callback that takes only an event code, such as the HttpEvent constants, and its payload.
 */
package http;

public interface HttpEventListener {
    void onHttpEvent(int event, Object data);
}
