/*
 * Requests a book's play information and converts it with parse; load reports to the callback
 * passed with each call. ChapterLoadResult is a ready callback that shows the info on a
 * presenter's view and, when built with play true, also moves the view to the play index.
 */
package sa;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import app.fee.BookBrowserPresenter;
import http.HttpEventListener;
import http.HttpTask;

public class ChapterLoader {

    /**
     * The book id is appended straight after this query prefix.
     */
    public static final String PATH = "/voice/playInfo?bid=";

    public interface ChapterLoadCallback {

        void onLoaded(BookPlayInfo info);

        void onFail();
    }

    public static class ChapterLoadResult implements ChapterLoadCallback {

        private final BookBrowserPresenter mPresenter;
        private final boolean mPlay;

        public ChapterLoadResult(BookBrowserPresenter presenter, boolean play) {
            mPresenter = presenter;
            mPlay = play;
        }

        @Override
        public void onLoaded(BookPlayInfo info) {
            // The view is used only while attached, so an answer arriving after detach is dropped.
            if (mPresenter.isViewAttached()) {
                mPresenter.getView().showPlayInfo(info);
                if (mPlay) {
                    mPresenter.getView().onTwsPageChanged(info.playIndex, 1);
                }
            }
        }

        /**
         * Failure leaves the view unchanged.
         */
        @Override
        public void onFail() {
        }
    }

    public void load(String bookId, final ChapterLoadCallback callback) {
        new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Event 5 goes through parse and a null result becomes onFail; event 0 also gives
                // onFail; other events are ignored.
                if (event == 5) {
                    BookPlayInfo info = parse((String) data);
                    if (info != null) {
                        callback.onLoaded(info);
                        return;
                    }
                    callback.onFail();
                } else if (event == 0) {
                    callback.onFail();
                }
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BASE + PATH + bookId));
    }

    /**
     * Returns null for non-JSON text, a code other than 0 (missing counts as -1), no body object,
     * or any exception while reading. Absent fields take the org.json defaults: empty string, 0 or
     * false.
     */
    static BookPlayInfo parse(String text) {
        try {
            JSONObject object = new JSONObject(text);
            JSONObject body = object.optJSONObject("body");
            if (object.optInt("code", -1) != 0 || body == null) {
                return null;
            }
            BookPlayInfo info = new BookPlayInfo();
            info.id = body.optString("id");
            info.name = body.optString("name");
            info.bookId = body.optString("bookId");
            info.bookName = body.optString("bookName");
            info.author = body.optString("author");
            info.subtitle = body.optString("subtitle");
            info.coverUrl = body.optString("coverUrl");
            info.playIndex = body.optInt("playIndex");
            info.mode = body.optInt("mode");
            info.voiceId = body.optString("voiceId");
            info.voiceName = body.optString("voiceName");
            info.voiceType = body.optInt("voiceType");
            info.playRecord = body.optBoolean("playRecord");
            info.realVoice = body.optBoolean("realVoice");
            info.aiVoice = body.optBoolean("aiVoice");
            info.tryPlay = body.optInt("tryPlay");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
