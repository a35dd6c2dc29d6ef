/*
 * Posts either raw bytes or form fields to a URL through one shared OkHttp client, retrying on I/O
 * errors up to a fixed number of attempts. Callers set the body, form parameters and gzip flag
 * before calling post, and a raw body takes precedence over form parameters. The first response
 * received is returned whatever its status, and null is returned when every attempt throws.
 */
package usercenter.behavior;

import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadHttpClient {
    private static final String TAG = "UploadHttpClient";
    /**
     * Shared by all instances with a 15 second connect timeout and a 30 second read timeout.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final int tries;
    private Map<String, String> formParams;
    private byte[] body;
    private boolean gzip;

    public UploadHttpClient(int tries) {
        // Clamped so that at least one attempt is made: 0 or a negative value becomes 1.
        this.tries = Math.max(1, tries);
    }

    public void setFormParams(Map<String, String> formParams) {
        this.formParams = formParams;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public HttpResponse post(String url) {
        RequestBody requestBody;
        // The bytes are sent unchanged, and the gzip flag only adds a header. Callers must pass
        // bytes that are already compressed, for example from GzipUtil.compress.
        if (body != null) {
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (formParams != null) {
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    // Entries with a null key or value are left out of the form.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            requestBody = form.build();
        }
        Request.Builder request = new Request.Builder().url(url).post(requestBody);
        if (gzip) {
            request.header("Content-Encoding", "gzip");
        }
        // Only an IOException leads to another try. Any HTTP status, even 500, returns at once,
        // and with tries 3 and three failures the result is null.
        for (int i = 0; i < tries; i++) {
            try {
                Response response = CLIENT.newCall(request.build()).execute();
                try {
                    return new HttpResponse(response.code(), response.body().string());
                } finally {
                    response.close();
                }
            } catch (IOException e) {
                LOG.E(TAG, "post " + url + " " + e);
            }
        }
        return null;
    }
}
