/*
 * Callback that also receives the HttpEvent object along with the code and payload.
 */
package http;

public interface HttpEventListener2 {
    void onHttpEvent(HttpEvent event, int what, Object data);
}
