/*
 * Loads one page of a book's voice chapter list over HTTP and returns ChapterBean objects to a
 * plug-in listener on the main thread. loadChapters builds the query URL and registers an event
 * listener on a new channel. parse checks the server code and turns each chapters entry into a
 * bean stamped with the book id, book name and request type. fail routes the error paths to the
 * listener's onError, also on the main thread.
 */
package wb;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import http.HttpEvent;
import http.HttpEventListener2;

public class ChapterLoaderService {

    /**
     * Shared by all calls so listener callbacks run on the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void loadChapters(final int type, final int bookId, int page, int orderBy,
                                    final PluginRely.OnChapterLoadListener listener, int requestType) {
        // bookId is sent as both id and albumId, and the plug-in version comes from PluginManager.
        String url = URL.URL_VOICE_CHAPTER_LIST + "&id=" + bookId + "&albumId=" + bookId + "&reqType=" + type
                + "&page=" + page + "&orderBy=" + orderBy + "&plug=" + PluginManager.getBookStoreVersion();
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                // Event code 5 carries the response text and code 0 a failure message; other codes
                // are ignored.
                if (what == 5) {
                    parse(type, bookId, String.valueOf(data), listener);
                } else if (what == 0) {
                    fail(listener, new Exception(String.valueOf(data)));
                }
            }
        });
        // requestType is passed straight to HttpChannel.request.
        channel.request(URL.appendURLParam(url), requestType, 1);
    }

    private static void parse(final int type, int bookId, String answer, final PluginRely.OnChapterLoadListener listener) {
        try {
            JSONObject json = new JSONObject(answer);
            // A missing code counts as -1 and fails with the server's message.
            if (json.optInt("code", -1) != 0) {
                fail(listener, new Exception(json.optString("msg")));
                return;
            }
            JSONObject body = json.optJSONObject("body");
            // A missing body gives an empty name and an empty list, reported as success with count
            // 0.
            final String bookName = body == null ? "" : body.optString("bookName");
            JSONArray list = body == null ? null : body.optJSONArray("chapters");
            final List<ChapterBean> chapters = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                ChapterBean bean = new ChapterBean();
                bean.mBookId = bookId;
                bean.mBookName = bookName;
                bean.mChapterId = item.optInt("id");
                bean.mChapterName = item.optString("name");
                bean.mDuration = item.optInt("duration");
                bean.mType = type;
                chapters.add(bean);
            }
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The count is the parsed list size; for example 20 entries give 20.
                        listener.onFinish(type, chapters.size(), bookName, chapters);
                    }
                }
            });
        } catch (Exception e) {
            // Any JSON error fails the whole page, and beans parsed before it are dropped.
            fail(listener, e);
        }
    }

    private static void fail(final PluginRely.OnChapterLoadListener listener, final Exception e) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // With a null listener the error is dropped.
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }
}
