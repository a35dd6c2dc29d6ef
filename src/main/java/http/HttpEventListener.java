package http;

/**
 * Receives a request's events (see HttpEvent) without the request that fired them.
 */
public interface HttpEventListener {
    void onHttpEvent(int event, Object data);
}
