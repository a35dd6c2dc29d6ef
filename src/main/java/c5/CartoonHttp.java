/*
 * Two blocking HTTP helpers. get joins URL.URL_BASE, a path and query parameters, fetches the text
 * through HttpChannel and parses it as a JSON object. bytes downloads a raw body through one
 * shared OkHttpClient. Both report every failure as an IOException, and both block the thread they
 * run on; the callers shown here run them on worker threads.
 */
package c5;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class CartoonHttp {

    /**
     * A single client for the whole process, so its connection pool is reused across calls: 15 s
     * to connect and 30 s per read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    private CartoonHttp() {
    }

    public static JSONObject get(String path, Map<String, String> params) throws IOException {
        HttpUrl.Builder url = HttpUrl.get(URL.URL_BASE + path).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        HttpChannel channel = new HttpChannel();
        String body = channel.getUrlStringSync(url.build().toString());
        // A null body is how getUrlStringSync signals failure. The exception text joins the
        // channel's error message and the path that failed.
        if (body == null) {
            throw new IOException(channel.error.message.trim() + " " + path);
        }
        try {
            return new JSONObject(body);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    public static byte[] bytes(String url) throws IOException {
        // try-with-resources closes the response, and so frees its connection, on the thrown path
        // as well as on return.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().bytes();
        }
    }
}
