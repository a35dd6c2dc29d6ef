/*
 * Fetches the price-remind list from the server and broadcasts the result to registered listeners.
 * init() and release() switch the notifier on and off, and check() does nothing while inactive or
 * offline. Event type 0, a non-zero code, a missing body or any parse failure lead to onError. A
 * good reply is parsed entry by entry and sent through onBookListChanged with the event
 * "price_remind". Listener callbacks are posted to the handler from APP.getCurrHandler().
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookshelfNotifier {

    public interface BookshelfDataListener {
        void onError();

        void onBookListChanged(List<PriceRemindBook> list, String event);
    }

    private static final BookshelfNotifier sInstance = new BookshelfNotifier();

    /**
     * Copy-on-write lets a posted notification iterate a stable snapshot while listeners are added
     * or the list is cleared.
     */
    private final CopyOnWriteArrayList<BookshelfDataListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mActive;

    public static BookshelfNotifier getInstance() {
        return sInstance;
    }

    public void init() {
        mActive = true;
    }

    /**
     * A reply already in flight still posts its notification, but it reaches no one unless
     * listeners were added again.
     */
    public void release() {
        mActive = false;
        mListeners.clear();
    }

    public void addListener(BookshelfDataListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // notification.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void check() {
        if (!mActive || PluginRely.getNetType() == -1) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/shelf/priceRemind"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                // Only event types 0 and 5 are handled, and any other type produces no callback.
                if (msgType == 0) {
                    notifyError();
                } else if (msgType == 5) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONArray array = json.optJSONArray("body");
                        if (json.optInt("code", -1) != 0 || array == null) {
                            notifyError();
                            return;
                        }
                        List<PriceRemindBook> books = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // An entry that is not a JSON object makes getJSONObject throw, so the
                            // whole reply is reported as an error rather than as a partial list.
                            books.add(PriceRemindBook.parse(array.getJSONObject(i)));
                        }
                        notifyChanged(books, "price_remind");
                    } catch (Exception e) {
                        notifyError();
                    }
                }
            }
        }, null);
    }

    private void notifyError() {
        // Listeners run on that handler's thread, not on the HTTP callback thread.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                for (BookshelfDataListener listener : mListeners) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Every listener receives the same list instance.
     */
    private void notifyChanged(final List<PriceRemindBook> books, final String event) {
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                for (BookshelfDataListener listener : mListeners) {
                    listener.onBookListChanged(books, event);
                }
            }
        });
    }
}
