/*
 * Singleton that fetches the price-remind list for the shelf and passes the result to every
 * registered listener. A check requested through checkPendingOrders runs at once if the shelf is
 * showing. Otherwise it is held until the next onShelfResume. onShelfPause stops immediate checks,
 * and release clears both flags. refresh can also be called directly; it reports either the parsed
 * books with a title, or an error.
 */
package app.misc;

import android.app.Activity;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookPurchaseManager {

    public static final String URL_PRICE_REMIND = URL.URL_BASE + "/shelf/priceRemind";

    public interface PriceRemindListener {
        void onPriceRemindChanged(List<PriceRemindBook> priceRemindBooks, String title);

        void onError();
    }

    private static final BookPurchaseManager sInstance = new BookPurchaseManager();

    /**
     * Copy-on-write, so the HTTP callback can iterate the listeners while others are added or
     * removed.
     */
    private final List<PriceRemindListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Both flags are guarded by the synchronized methods. A check runs only when both are true,
     * and the pending flag is then cleared.
     */
    private boolean mShelfShown;
    private boolean mCheckPending;

    public static BookPurchaseManager getInstance() {
        return sInstance;
    }

    public void addPriceRemindListener(PriceRemindListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // result.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePriceRemindListener(PriceRemindListener listener) {
        mListeners.remove(listener);
    }

    // Runs a reminded book's buy or read command through the pages' script bridge, as the shelf
    // runs the commands the server gives it.
    public void handleCommand(Activity activity, String bookId, String command) {
        PluginRely.invokeJavascriptActionDoCommend(command);
    }

    public synchronized void setBookId(int bookId) {
    }

    public synchronized void checkPendingOrders() {
        mCheckPending = true;
        if (mShelfShown) {
            check();
        }
    }

    public synchronized void onShelfResume() {
        mShelfShown = true;
        if (mCheckPending) {
            check();
        }
    }

    public synchronized void onShelfPause() {
        mShelfShown = false;
    }

    public synchronized void release() {
        mShelfShown = false;
        mCheckPending = false;
    }

    private void check() {
        mCheckPending = false;
        refresh();
    }

    public void refresh() {
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL_PRICE_REMIND), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object data, Object... objects) {
                // Only event 5 carries a body; event 0 reports an error and other events are
                // ignored.
                if (what != 5) {
                    if (what == 0) {
                        notifyError();
                    }
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    // A missing code defaults to -1, so it counts as an error just like any
                    // non-zero code.
                    if (json.optInt("code", -1) != 0) {
                        notifyError();
                        return;
                    }
                    JSONArray array = json.optJSONArray("body");
                    List<PriceRemindBook> books = new ArrayList<>();
                    // A missing body yields an empty list, which is still delivered as a success.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        books.add(PriceRemindBook.parse(array.getJSONObject(i)));
                    }
                    String title = json.optString("title", "");
                    for (PriceRemindListener listener : mListeners) {
                        listener.onPriceRemindChanged(books, title);
                    }
                } catch (Exception e) {
                    // Any parse failure, including one from PriceRemindBook.parse, is logged and
                    // reported as an error instead of a partial list.
                    LOG.e(e);
                    notifyError();
                }
            }
        }, null);
    }

    private void notifyError() {
        for (PriceRemindListener listener : mListeners) {
            listener.onError();
        }
    }
}
