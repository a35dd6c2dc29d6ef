/*
 * Fetches chapter information for a book id and reports it to the callback fixed at construction.
 * A JSON answer with code 0 and a body object becomes a ChapterInfo holding book id, chapter name
 * and fee type.
 */
package sa;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import c5.ChapterInfo;
import http.HttpEventListener;
import http.HttpTask;

public class ChapterInfoLoader {

    public interface ChapterInfoCallback {

        void onLoaded(ChapterInfo info);

        void onLoadFail();
    }

    private final ChapterInfoCallback mCallback;

    public ChapterInfoLoader(ChapterInfoCallback callback) {
        mCallback = callback;
    }

    public void load(String bookId) {
        new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Event 5 carries the answer text; event 0 is treated as failure; any other event
                // reaches neither callback method.
                if (event == 5) {
                    try {
                        JSONObject object = new JSONObject((String) data);
                        JSONObject body = object.optJSONObject("body");
                        // A missing code counts as -1.
                        if (object.optInt("code", -1) == 0 && body != null) {
                            ChapterInfo info = new ChapterInfo();
                            info.bookId = body.optInt("bookId");
                            info.chapterName = body.optString("chapterName");
                            info.feeType = body.optInt("feeType");
                            mCallback.onLoaded(info);
                            // onLoaded runs inside the try, so an exception it throws is swallowed
                            // and followed by onLoadFail.
                            return;
                        }
                    } catch (Exception e) {
                        // an answer that is not the chapter information counts as a failure
                    }
                    mCallback.onLoadFail();
                } else if (event == 0) {
                    mCallback.onLoadFail();
                }
            }
        }).getUrlString(URL.appendURLParam(URL.URL_BOOK_DETAIL_CHAPTER + bookId));
    }
}
