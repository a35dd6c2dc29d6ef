/*
 * HTTP client object that sends GET, POST, byte, form and download requests through one shared
 * OkHttp client and reports results as events to a single HttpEventListener2. Each request first
 * goes through newRequest, which clears the cancel flag and error and adds the stored headers;
 * asynchronous calls then go through enqueue, which retries network failures and hands a 2xx
 * response to an Answer that fires EVENT_STRING, EVENT_BYTES or EVENT_DOWNLOADED. Failures set the
 * inherited error field and fire EVENT_FAIL. String GETs made with request can be served from a
 * small cache shared by all instances.
 */
package com.torbedor.net;

import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import http.HttpEvent;
import http.HttpEventListener2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpChannel extends HttpEvent {

    /**
     * Maps the integer request types 0, 1 and 2 to how request uses the cache; of falls back to
     * NET_ONLY for any other number.
     */
    public enum CacheMode {
        CACHE_ELSE_NET(0), CACHE_THEN_NET(1), NET_ONLY(2);

        private final int requestType;

        CacheMode(int requestType) {
            this.requestType = requestType;
        }

        public int getRequstType() {
            return requestType;
        }

        public static CacheMode of(int requestType) {
            for (CacheMode mode : values()) {
                if (mode.requestType == requestType) return mode;
            }
            return NET_ONLY;
        }
    }

    /**
     * One client serves every instance, so connection pooling is shared; connects time out at 15 s
     * and reads at 30 s.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Holds up to 64 response bodies keyed by URL, counted by entry rather than size and shared
     * across all instances; the least recently used entry is evicted first.
     */
    private static final LruCache<String, String> ANSWERS = new LruCache<String, String>(64);

    private HttpEventListener2 mListener;
    /**
     * Insertion-ordered headers added to every request from this instance; adding a name again
     * replaces its value.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    /**
     * Only the most recent call is kept, so cancel aborts that call alone, though the flag it sets
     * also silences events from any other call still running.
     */
    private volatile Call mCall;
    private volatile boolean mCanceled;

    public HttpChannel() {
    }

    /**
     * This and the three setters below all store the same single listener; setting one replaces
     * any previous one.
     */
    public void setOnHttpEventListener(HttpEventListener2 listener) {
        mListener = listener;
    }

    public void setListener(HttpEventListener2 listener) {
        setOnHttpEventListener(listener);
    }

    public void setEventListener(HttpEventListener2 listener) {
        setOnHttpEventListener(listener);
    }

    public void setHttpEventListener(HttpEventListener2 listener) {
        setOnHttpEventListener(listener);
    }

    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            mHeaders.put(name, value);
        }
    }

    public void cancel() {
        // The flag is set before aborting so the failure the aborted call raises is not delivered,
        // since fire drops events while it is set, and retries stop.
        mCanceled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    public void getUrlString(String url) {
        // A plain GET that skips the cache and makes one attempt; request, loadUrl, startRequest
        // and the one-argument requestUrl all route here.
        request(url, CacheMode.NET_ONLY.getRequstType(), 1);
    }

    public void request(String url) {
        getUrlString(url);
    }

    public void loadUrl(String url) {
        getUrlString(url);
    }

    public void startRequest(String url) {
        getUrlString(url);
    }

    public void requestUrl(String url) {
        getUrlString(url);
    }

    public void requestUrl(String url, int requestType, int tries) {
        request(url, requestType, tries);
    }

    /**
     * requestType picks a CacheMode, and tries is the total number of attempts.
     */
    public void request(final String url, int requestType, final int tries) {
        CacheMode mode = CacheMode.of(requestType);
        // With a cached URL, CACHE_THEN_NET fires EVENT_STRING twice, first with the cached body
        // and then with the fresh one; CACHE_ELSE_NET stops after the cached one, and NET_ONLY
        // never reads the cache.
        if (mode != CacheMode.NET_ONLY && url != null) {
            String cached = ANSWERS.get(url);
            if (cached != null) {
                fire(EVENT_STRING, cached);
                if (mode == CacheMode.CACHE_ELSE_NET) return;
            }
        }
        Request request = newRequest(url, null);
        if (request == null) return;
        // Values below 1 still allow one attempt; tries of 3 allows two retries after network
        // failures.
        enqueue(request, Math.max(1, tries), new Answer() {
            @Override
            public void onAnswer(Response response) throws IOException {
                String body = response.body().string();
                // Every successful body is cached under its URL, NET_ONLY included, so a later
                // cached request can reuse it.
                ANSWERS.put(url, body);
                fire(EVENT_STRING, body);
            }
        });
    }

    public void getUrlBytes(String url) {
        Request request = newRequest(url, null);
        if (request == null) return;
        enqueue(request, 1, new Answer() {
            @Override
            public void onAnswer(Response response) throws IOException {
                // The full body is read into memory before EVENT_BYTES fires with the byte array.
                fire(EVENT_BYTES, response.body().bytes());
            }
        });
    }

    public void postBytes(String url, byte[] body) {
        post(url, body);
    }

    public void post(String url, byte[] body) {
        // A null body is sent as an empty one, posted with the generic binary content type.
        Request request = newRequest(url, RequestBody.create(OCTET_STREAM, body == null ? new byte[0] : body));
        if (request == null) return;
        enqueue(request, 1, stringAnswer());
    }

    public void postParams(String url, Map<String, String> params) {
        post(url, params);
    }

    public void post(String url, Map<String, String> params) {
        // The map is sent as a URL-encoded form built by formOf.
        Request request = newRequest(url, formOf(params));
        if (request == null) return;
        enqueue(request, 1, stringAnswer());
    }

    public void download(String url, final String path) {
        Request request = newRequest(url, null);
        if (request == null) return;
        enqueue(request, 1, new Answer() {
            @Override
            public void onAnswer(Response response) throws IOException {
                File file = new File(path);
                // The body is written to a ".tmp" file beside the target first, and the existing
                // file is deleted and replaced only after the full download succeeded;
                // EVENT_DOWNLOADED carries the path.
                File part = writePart(response, path);
                if (file.exists()) file.delete();
                // A failed rename becomes an IOException, which enqueue turns into EVENT_FAIL.
                if (!part.renameTo(file)) throw new IOException("cannot write " + path);
                fire(EVENT_DOWNLOADED, path);
            }
        });
    }

    /**
     * Blocks the calling thread, so it cannot run on the main thread; it returns the body, or null
     * on any failure with error set.
     */
    public String getUrlStringSync(String url) {
        return execute(newRequest(url, null));
    }

    public String getUrlStringSync(String url, byte[] body) {
        return execute(newRequest(url, RequestBody.create(OCTET_STREAM, body == null ? new byte[0] : body)));
    }

    private String execute(Request request) {
        if (request == null) return null;
        Call call = CLIENT.newCall(request);
        // Stored so cancel from another thread can abort this blocking call.
        mCall = call;
        try {
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                String body = response.body().string();
                // The listener also gets EVENT_STRING, on the calling thread, before the body is
                // returned; synchronous results are not cached.
                fire(EVENT_STRING, body);
                return body;
            } finally {
                // Closing in finally releases the connection whether or not the body was read.
                response.close();
            }
        } catch (IOException e) {
            fail(e);
            return null;
        }
    }

    private Request newRequest(String url, RequestBody body) {
        // Each new request clears an earlier cancel and the previous error, so a cancelled channel
        // can be reused.
        mCanceled = false;
        error = null;
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (RuntimeException e) {
            fail(e);
            return null;
        }
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // A body turns the request into a POST; without one it stays a GET.
        if (body != null) builder.post(body);
        return builder.build();
    }

    private static RequestBody formOf(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped, and a null map gives an empty
                // form.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return form.build();
    }

    /**
     * Receives a 2xx response; an IOException it throws is reported through fail, and enqueue
     * closes the response afterwards.
     */
    private interface Answer {
        void onAnswer(Response response) throws IOException;
    }

    private Answer stringAnswer() {
        return new Answer() {
            @Override
            public void onAnswer(Response response) throws IOException {
                fire(EVENT_STRING, response.body().string());
            }
        };
    }

    /**
     * Each retry is a new call from the same Request, and mCall moves to it so cancel keeps
     * reaching the live attempt. Callbacks run on OkHttp's background threads, so the listener is
     * called off the main thread.
     */
    private void enqueue(final Request request, final int tries, final Answer answer) {
        Call call = CLIENT.newCall(request);
        mCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures retry, and only while not cancelled; an HTTP error
                // status is reported at once in onResponse.
                if (!mCanceled && tries > 1) {
                    enqueue(request, tries - 1, answer);
                } else {
                    fail(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx codes become an IOException such as "HTTP 404", so they reach the
                    // listener as EVENT_FAIL.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    answer.onAnswer(response);
                } catch (IOException e) {
                    fail(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public static File writePart(Response response, String path) throws IOException {
        // Missing parent directories are created before the temporary file is opened.
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        File part = new File(path + ".tmp");
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            // Copies in 8 KiB chunks until read returns -1; both streams are closed even when a
            // read or write throws.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return part;
    }

    private void fail(Throwable e) {
        // The error field is set before the event so a listener, or a getUrlStringSync caller, can
        // read it; the event data is the exception's string form.
        error = new Failure(e);
        fire(EVENT_FAIL, String.valueOf(e));
    }

    private void fire(int what, Object data) {
        HttpEventListener2 listener = mListener;
        // The listener is copied once so a concurrent setter cannot change it between the check
        // and the call; no event is delivered after cancel until the next request starts.
        if (!mCanceled && listener != null) {
            listener.onHttpEvent(this, what, data);
        }
    }
}
