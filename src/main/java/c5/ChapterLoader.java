/*
 * Fetches a comic's chapter list once, on a daemon thread. It reports action 1 before the request,
 * then either 4 with the parsed ParserPaints or 2 with a message when the code is non-zero, the
 * body is missing or any exception is thrown. Each report is posted to the main looper and given
 * to the callback from setCallback; with no callback the reports are dropped. Of Params, only
 * cartoonId is read here.
 */
package c5;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.cartoon.ParserPaints;

import java.util.Collections;

import org.json.JSONObject;

public class ChapterLoader {

    public static class Params {
        public final boolean online;
        public final boolean silent;
        public final String cartoonId;

        public Params(boolean online, boolean silent, String cartoonId) {
            this.online = online;
            this.silent = silent;
            this.cartoonId = cartoonId;
        }
    }

    private final Params mParams;
    private DownloadCallback mCallback;

    public ChapterLoader(Params params) {
        mParams = params;
    }

    public void setCallback(DownloadCallback callback) {
        mCallback = callback;
    }

    public void start() {
        // A daemon thread does not keep the process alive; each start call makes a new thread and
        // a new request.
        Thread thread = new Thread(this::load, "cartoon-chapters");
        thread.setDaemon(true);
        thread.start();
    }

    private void load() {
        notifyResult(1, null, "");
        try {
            JSONObject json = CartoonHttp.get("/cartoon/chapters", Collections.singletonMap("bid", mParams.cartoonId));
            if (json.optInt("code", -1) != 0 || json.optJSONObject("body") == null) {
                notifyResult(2, null, json.optString("msg"));
                return;
            }
            notifyResult(4, ParserPaints.parse(mParams.cartoonId, json.getJSONObject("body")), "");
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            notifyResult(2, null, String.valueOf(e.getMessage()));
        }
    }

    private void notifyResult(final int action, final ParserPaints paints, final String msg) {
        // The callback is read when each report is made, so one set after start can miss the
        // earlier reports.
        if (mCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onResult(action, paints, msg);
                }
            });
        }
    }
}
