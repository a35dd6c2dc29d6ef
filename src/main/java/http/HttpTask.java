/*
 * An HttpChannel that accepts the simpler HttpEventListener. It registers an HttpEventListener2
 * that drops the event object and passes on only the code and payload. With a null listener, every
 * event is ignored.
 */
package http;

import com.torbedor.net.HttpChannel;

public class HttpTask extends HttpChannel {

    public HttpTask(final HttpEventListener listener) {
        setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (listener != null) {
                    listener.onHttpEvent(what, data);
                }
            }
        });
    }
}
