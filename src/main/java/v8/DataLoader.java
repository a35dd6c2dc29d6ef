/*
 * Fetches read data and audio data over HTTP, parses the JSON body into ReadData or AudioData
 * records, and hands them to a RequestParams callback on the main thread. A Builder sets the book
 * id and URL provider. getReadData and loadAudio fill RequestParams and funnel into sendRequest,
 * which opens one HttpChannel per request and tracks it until an event arrives. onAnswer checks
 * the response code and parses each body item. Both the success post and deliverFailure re-check
 * the released flag, so release() cancels open channels and silences any callback still queued.
 */
package v8;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import http.HttpEvent;
import http.HttpEventListener2;

public class DataLoader {

    private String bookId;
    private String audioBookId;
    private String bookIdSource;
    private TwsRequestProvider provider;
    /**
     * Channels still waiting for an event; every access synchronizes on the list because both
     * release() and HTTP events change it.
     */
    private final List<HttpChannel> channels = new ArrayList<>();
    /**
     * Posts every callback to the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Once true, no new request starts and queued callbacks are dropped; only release() sets it
     * and nothing resets it.
     */
    private boolean released;

    public static class Builder {

        /**
         * The builder writes straight into this one instance, so calling build() twice returns the
         * same loader.
         */
        private final DataLoader loader = new DataLoader();

        public Builder setBookId(String bookId) {
            loader.bookId = bookId;
            return this;
        }

        public Builder setProvider(TwsRequestProvider provider) {
            loader.provider = provider;
            return this;
        }

        public DataLoader build() {
            return loader;
        }
    }

    public void setAudioBookId(String audioBookId) {
        this.audioBookId = audioBookId;
    }

    public void setBookIdSource(String source) {
        this.bookIdSource = source;
    }

    public void getReadData(int audioChapterId, RequestParams.Callback<ReadData> callback) {
        // Read requests carry the audio chapter id through setChapterId.
        sendRequest(new RequestParams.Builder().setBookId(bookId).setAudioBookId(audioBookId)
                .setChapterId(audioChapterId).setMode(RequestParams.TYPE_READ_DATA).setCallback(callback).build());
    }

    public void loadAudio(int bookChapterId, boolean isResource, RequestParams.Callback<AudioData> callback) {
        RequestParams params = new RequestParams.Builder().setBookId(bookId).setAudioBookId(audioBookId)
                .setMode(RequestParams.TYPE_AUDIO).setCallback(callback).build();
        // The builder has no setters for these two fields, so they are assigned on the built
        // object.
        params.bookChapterId = bookChapterId;
        params.isResource = isResource;
        sendRequest(params);
    }

    public void sendRequest(final RequestParams params) {
        // Without a provider no URL can be built, so the request is dropped and its callback never
        // fires.
        if (released || provider == null) {
            return;
        }
        // Null ids fall back to the loader's own, so params built elsewhere need not repeat them.
        if (params.bookId == null) {
            params.bookId = bookId;
        }
        if (params.audioBookId == null) {
            params.audioBookId = audioBookId;
        }
        final HttpChannel channel = new HttpChannel();
        synchronized (channels) {
            // Registered before the request starts, so release() can cancel it while it is in
            // flight.
            channels.add(channel);
        }
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                synchronized (channels) {
                    // Every event ends tracking, whatever its code.
                    channels.remove(channel);
                }
                // Event code 5 carries the response text and code 0 a failure; any other code only
                // untracks the channel.
                if (what == 5) {
                    onAnswer(params, String.valueOf(data));
                } else if (what == 0) {
                    deliverFailure(params, -1, String.valueOf(data));
                }
            }
        });
        // The URL also carries the optional source set through setBookIdSource.
        channel.getUrlString(provider.getUrl(params, bookIdSource));
    }

    @SuppressWarnings("unchecked")
    private void onAnswer(final RequestParams params, String answer) {
        // Records are gathered off the main thread, then handed over whole in one post.
        final List<Object> results = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(answer);
            // A missing code reads as -1 and is reported as a failure with that code.
            int code = json.optInt("code", -1);
            if (code != 0) {
                deliverFailure(params, code, json.optString("msg"));
                return;
            }
            JSONArray body = json.optJSONArray("body");
            // A missing body yields an empty success list, not a failure.
            for (int i = 0; body != null && i < body.length(); i++) {
                JSONObject item = body.getJSONObject(i);
                // The request type picks the parser, so one result list holds only one record
                // type.
                results.add(params.requestType == RequestParams.TYPE_AUDIO ? parseAudio(item) : parseRead(item));
            }
        } catch (Exception e) {
            // Any parse error, such as malformed JSON or a body entry that is not an object, fails
            // the whole request with code -2, and records parsed earlier are discarded.
            deliverFailure(params, -2, e.getMessage());
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // released is checked when the post runs, not when it is queued, so a release in
                // between suppresses delivery.
                if (!released && params.callback != null) {
                    ((RequestParams.Callback<Object>) params.callback).onSuccess(params, results);
                }
            }
        });
    }

    private void deliverFailure(final RequestParams params, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && params.callback != null) {
                    // Codes reaching here: -1 for an HTTP failure or a missing server code, -2 for
                    // a parse error, otherwise the server's own code.
                    params.callback.onFailure(params, code, msg);
                }
            }
        });
    }

    private static ReadData parseRead(JSONObject item) {
        ReadData data = new ReadData();
        // Absent fields default to 0 through optInt.
        data.chapterId = item.optInt("chapterId");
        data.paraId = item.optInt("paraId");
        data.paraIndex = item.optInt("paraIndex");
        data.startTime = item.optInt("startTime");
        data.endTime = item.optInt("endTime");
        return data;
    }

    private static AudioData parseAudio(JSONObject item) {
        AudioData data = new AudioData();
        data.bookIdText = item.optString("bookId");
        data.chapterId = item.optInt("chapterId");
        // Unlike ReadData, paraId stays text here.
        data.paraId = item.optString("paraId");
        data.paraIndex = item.optInt("paraIndex");
        data.startTime = item.optInt("startTime");
        data.endTime = item.optInt("endTime");
        JSONArray sentences = item.optJSONArray("sentences");
        if (sentences != null) {
            data.sentences = new ArrayList<>();
            for (int i = 0; i < sentences.length(); i++) {
                JSONArray node = sentences.optJSONArray(i);
                // Nodes that are not arrays or hold fewer than two values are skipped; values past
                // the second are ignored.
                if (node != null && node.length() >= 2) {
                    data.sentences.add(new Integer[]{node.optInt(0), node.optInt(1)});
                }
            }
        }
        return data;
    }

    public void reportWrongData(String bookId, int chapterId, int type) {
        if (provider != null) {
            // The report channel gets no listener, is not tracked, and is not cancelled by
            // release().
            new HttpChannel().getUrlString(provider.getReportUrl(bookId, chapterId, type));
        }
    }

    public void release() {
        // Set before cancelling, so any callback already queued finds the loader released and does
        // nothing.
        released = true;
        synchronized (channels) {
            for (HttpChannel channel : channels) {
                channel.cancel();
            }
            channels.clear();
        }
    }
}
