/*
 * Provides static HTTP helpers over two transports: the GET-style methods use HttpChannel's
 * synchronous fetch, and posts go through a shared OkHttp client with 10 second timeouts. Both
 * private execute methods log a failure and return null rather than throwing. Callers therefore
 * check for null, or pass the result through unwrap, which turns null into an empty string.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import com.torbedor.net.HttpChannel;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public static String request(Context context, URL url, String authorization) {
        HttpChannel channel = new HttpChannel();
        // The Authorization header is added only for a non-empty value.
        if (!TextUtils.isEmpty(authorization)) {
            channel.addHeader("Authorization", authorization);
        }
        return execute(channel, url);
    }

    public static String get(Context context, URL url) {
        return execute(new HttpChannel(), url);
    }

    public static String getWithHeaders(Context context, URL url, Map<String, String> headers, String contentType) {
        HttpChannel channel = new HttpChannel();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                channel.addHeader(header.getKey(), header.getValue());
            }
        }
        channel.addHeader("Content-Type", contentType);
        return execute(channel, url);
    }

    public static String post(Context context, URL url, Map<String, String> headers, String body) {
        // Uses the JSON content type by default.
        return post(context, url, headers, body, "application/json");
    }

    public static String post(Context context, URL url, Map<String, String> headers, String body, String contentType) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(contentType), body == null ? "" : body));
        addHeaders(builder, headers);
        return execute(builder.build());
    }

    /**
     * Maps a null result to "" and passes any other string through. parseResponse behaves the same
     * way.
     */
    public static String unwrap(String response) {
        return response == null ? "" : response;
    }

    public static String parseResponse(String response) {
        return unwrap(response);
    }

    private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // Entries with a null key or value are skipped.
            if (header.getKey() != null && header.getValue() != null) {
                builder.header(header.getKey(), header.getValue());
            }
        }
    }

    private static String execute(HttpChannel channel, URL url) {
        String body = channel.getUrlStringSync(url.toString());
        if (body == null) {
            Logger.e("AGS.HttpClient", url + " failed: " + channel.error.message);
        }
        return body;
    }

    private static String execute(Request request) {
        // Try-with-resources closes the response on every path, including the early null return.
        try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx status or a missing body returns null, so HTTP errors look the same as
            // network failures to callers. For example, a 404 logs "answered 404" and returns
            // null.
            if (!response.isSuccessful() || response.body() == null) {
                Logger.e("AGS.HttpClient", request.url() + " answered " + response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            Logger.e("AGS.HttpClient", request.url() + " failed: " + e);
            return null;
        }
    }
}
