package http;

/**
 * Receives a request's events (see HttpEvent) with the request that fired them.
 */
public interface HttpEventListener2 {
    void onHttpEvent(HttpEvent event, int what, Object data);
}
