/*
 * A singleton that decides on chapter ads and serves pendant data. shouldShowAd,
 * shouldShowChapterAd, getAdStatus, getAdInfo and allowsReading all reduce to one rule: the flag
 * is set, the layout core has a book open, and the current page is not an HTML fee page. A second
 * shouldShowAd, keyed by book path and chapter key, lets each chapter through once per book, and
 * only while no ad is marked as showing. clearShowing and resetBook release that mark. Pendant and
 * task-info results are delivered on the main thread.
 */
package i9;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pendant.PendantData;

public class ChapterAdManager {

    public interface PendantCallback {
        void onResult(PendantData data);
    }

    public interface TaskInfoCallback {
        void onResult(ReadTaskInfo info);
    }

    private static ChapterAdManager sInstance;

    private final Map<String, Set<String>> mShownChapters = new HashMap<>();
    private final Map<String, PendantData> mPendants = new HashMap<>();
    private PendantData mCachedPendant;
    private boolean mShowing;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread made the
     * call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so threads racing on the first call still create only one instance.
     */
    public static synchronized ChapterAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChapterAdManager();
        }
        return sInstance;
    }

    public boolean shouldShowAd(Object ttsController, LayoutCore core, boolean freeOrTrial) {
        return freeOrTrial && core != null && core.isBookOpened() && !core.isHtmlFeePageCur();
    }

    public boolean shouldShowChapterAd(Object bookDataHelper, LayoutCore core, boolean freeOrTrial) {
        return shouldShowAd(null, core, freeOrTrial);
    }

    public boolean getAdStatus(Object readPageManager, LayoutCore core, boolean hideAd) {
        // The flag passed to shouldShowAd is fixed at true, so only hideAd and the state of the
        // core decide the result.
        return !hideAd && shouldShowAd(null, core, true);
    }

    public boolean getAdInfo(Object ttsController, LayoutCore core, boolean freeOrTrial) {
        return shouldShowAd(ttsController, core, freeOrTrial);
    }

    public boolean allowsReading(Object ttsController, LayoutCore core, boolean freeOrTrial) {
        return shouldShowAd(ttsController, core, freeOrTrial);
    }

    public boolean canUseTts(Object ttsController, LayoutCore core, boolean freeOrTrial) {
        // True when there is no core, no open book, or the current page is not an HTML fee page;
        // the free-or-trial flag does not affect it.
        return core == null || !core.isBookOpened() || !core.isHtmlFeePageCur();
    }

    /**
     * For example, ("b1","3") returns true and marks an ad as showing, and a repeat of that call
     * returns false. After clearShowing, ("b1","4") returns true, but ("b1","3") stays false until
     * resetBook("b1").
     */
    public synchronized boolean shouldShowAd(String bookPath, String chapterKey) {
        if (bookPath == null || chapterKey == null || mShowing) {
            return false;
        }
        Set<String> shown = mShownChapters.get(bookPath);
        if (shown == null) {
            shown = new HashSet<>();
            mShownChapters.put(bookPath, shown);
        }
        if (!shown.add(chapterKey)) {
            return false;
        }
        mShowing = true;
        return true;
    }

    public synchronized void clearShowing() {
        mShowing = false;
    }

    public synchronized void resetBook(String bookPath) {
        mShownChapters.remove(bookPath);
        mShowing = false;
    }

    public PendantData getCachedPendant() {
        return mCachedPendant;
    }

    /**
     * The lookup runs on the calling thread; only the callback is posted, so it runs after this
     * method returns, even when the call comes from the main thread.
     */
    public void requestPendant(final String location, final PendantCallback callback) {
        final PendantData data = requestPendantData(location);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(data);
            }
        });
    }

    /**
     * Only a hit replaces mCachedPendant, so after a miss getCachedPendant still returns the
     * previous pendant.
     */
    public PendantData requestPendantData(String location) {
        PendantData data = mPendants.get(location);
        if (data != null) {
            mCachedPendant = data;
        }
        return data;
    }

    /**
     * Always delivers null to the callback, on the main thread.
     */
    public void requestTaskInfo(String bookKey, final TaskInfoCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null);
            }
        });
    }
}
