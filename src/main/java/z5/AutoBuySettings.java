/*
 * Holds the set of book ids set to auto-buy, plus per-order state for the current purchase flow.
 * The id set is loaded lazily from SPHelper as a JSON array, changed in memory, and written back
 * only by save. For example, stored "[3,7]" followed by saveAutoBuy(7, false) leaves "[3]". The
 * static set is guarded by the class lock, and the instance fields are guarded by the singleton's
 * own monitor.
 */
package z5;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.LOG;

import autobuy.AutoBuyItem;
import c5.ChapterInfo;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class AutoBuySettings {

    private static final String KEY_AUTO_BUY_BOOKS = "auto_buy_books";

    private static volatile AutoBuySettings sInstance;

    private static Set<Integer> sAutoBuyBooks;

    private int mFromType;
    private AutoBuyItem mCurrentItem;
    private ChapterInfo mChapterInfo;
    private boolean mOrderSuccess;

    private AutoBuySettings() {
    }

    public static AutoBuySettings getInstance() {
        if (sInstance == null) {
            synchronized (AutoBuySettings.class) {
                if (sInstance == null) {
                    sInstance = new AutoBuySettings();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads the set once. If the stored text does not parse, the set keeps whatever ids were read
     * before the failure, possibly none, and the stored value is not read again.
     */
    private static synchronized Set<Integer> books() {
        if (sAutoBuyBooks == null) {
            sAutoBuyBooks = new HashSet<>();
            try {
                JSONArray array = new JSONArray(SPHelper.getInstance().getString(KEY_AUTO_BUY_BOOKS, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    sAutoBuyBooks.add(array.getInt(i));
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        return sAutoBuyBooks;
    }

    public static synchronized boolean isAutoBuy(int bookId) {
        return books().contains(bookId);
    }

    public static boolean isAutoBuyBook(int bookId) {
        return isAutoBuy(bookId);
    }

    public static synchronized void setAutoBuy(int bookId, boolean autoBuy) {
        if (autoBuy) {
            books().add(bookId);
        } else {
            books().remove(bookId);
        }
    }

    public static void saveAutoBuy(int bookId, boolean autoBuy) {
        setAutoBuy(bookId, autoBuy);
        getInstance().save();
    }

    public void save() {
        // Takes the class lock that the static methods use, so the set cannot change while it is
        // turned into JSON. The order of the ids follows HashSet iteration.
        synchronized (AutoBuySettings.class) {
            SPHelper.getInstance().setString(KEY_AUTO_BUY_BOOKS, new JSONArray(books()).toString());
        }
    }

    public synchronized int getFromType() {
        return mFromType;
    }

    public synchronized void setFromType(int fromType) {
        mFromType = fromType;
    }

    public synchronized AutoBuyItem getCurrentItem() {
        return mCurrentItem;
    }

    public synchronized ChapterInfo getChapterInfo() {
        return mChapterInfo;
    }

    public synchronized void setChapterInfo(ChapterInfo chapterInfo) {
        mChapterInfo = chapterInfo;
    }

    public synchronized boolean isOrderSuccess() {
        return mOrderSuccess;
    }

    public synchronized void setOrderFrom(String event, String from) {
    }

    public void logEvent(String event, String from) {
    }

    public void onEvent(String event, String from) {
    }

    public void logClick(String event, String from) {
    }

    // a load keeps the chapter held, also past its fee page while the load's from type is set
    public synchronized void prepareLoad() {
        // Only the order-success flag is cleared; the from type, current item and chapter info
        // stay as they were.
        mOrderSuccess = false;
    }

    /**
     * Keeps the from type and current item.
     */
    public synchronized void clearFeeState() {
        mChapterInfo = null;
        mOrderSuccess = false;
    }

    /**
     * Keeps the chapter info and the order-success flag. Use reset to clear all four.
     */
    public synchronized void cancel() {
        mCurrentItem = null;
        mFromType = 0;
    }

    public synchronized void reset() {
        mFromType = 0;
        mCurrentItem = null;
        mChapterInfo = null;
        mOrderSuccess = false;
    }

    public void clear() {
        reset();
    }

    public void release() {
        reset();
    }
}
