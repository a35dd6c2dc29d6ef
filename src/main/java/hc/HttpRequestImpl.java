/*
 * Sends each request through a new HttpChannel and passes every event number and its data to one
 * HttpEventListener. execute adds the parameters to the URL's query string for getUrlString. post
 * hands the map to the channel unchanged.
 */
package hc;

import android.net.Uri;

import com.torbedor.net.HttpChannel;

import java.util.Map;

import http.HttpEvent;
import http.HttpEventListener;
import http.HttpEventListener2;

public class HttpRequestImpl implements HttpRequest {

    private final HttpEventListener mListener;

    public HttpRequestImpl(HttpEventListener listener) {
        mListener = listener;
    }

    @Override
    public void execute(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are dropped, so {"a":"1","b":null} adds only
                // a=1. appendQueryParameter encodes what is kept.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        newChannel().getUrlString(builder.build().toString());
    }

    @Override
    public void post(String url, Map<String, String> params) {
        newChannel().post(url, params);
    }

    private HttpChannel newChannel() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // With a null listener the request still runs and its events are ignored.
                if (mListener != null) {
                    mListener.onHttpEvent(what, data);
                }
            }
        });
        return channel;
    }
}
