package i9;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.JNI.runtime.LayoutCore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pendant.PendantData;

/**
 * 阅读页章节广告和挂件：免费（看广告）阅读时哪些页放广告，每章的章节广告只出一次；挂件数据缓存在这里。
 */
public class ChapterAdManager {

    public interface PendantCallback {
        void onResult(PendantData data);
    }

    public interface TaskInfoCallback {
        void onResult(ReadTaskInfo info);
    }

    private static ChapterAdManager sInstance;

    /**
     * 每本书（按路径）已出过章节广告的章节
     */
    private final Map<String, Set<String>> mShownChapters = new HashMap<>();
    private final Map<String, PendantData> mPendants = new HashMap<>();
    private PendantData mCachedPendant;
    private boolean mShowing;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ChapterAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChapterAdManager();
        }
        return sInstance;
    }

    /**
     * 免费或试读时，书已打开且当前页不是收费页，才放广告
     */
    public boolean shouldShowAd(Object ttsController, LayoutCore core, boolean freeOrTrial) {
        return freeOrTrial && core != null && core.isBookOpened() && !core.isHtmlFeePageCur();
    }

    public boolean shouldShowChapterAd(Object bookDataHelper, LayoutCore core, boolean freeOrTrial) {
        return shouldShowAd(null, core, freeOrTrial);
    }

    public boolean getAdStatus(Object readPageManager, LayoutCore core, boolean hideAd) {
        return !hideAd && shouldShowAd(null, core, true);
    }

    public boolean getAdInfo(Object ttsController, LayoutCore core, boolean freeOrTrial) {
        return shouldShowAd(ttsController, core, freeOrTrial);
    }

    /**
     * 免费或试读的书，不在收费页时可以读
     */
    public boolean allowsReading(Object ttsController, LayoutCore core, boolean freeOrTrial) {
        return shouldShowAd(ttsController, core, freeOrTrial);
    }

    /**
     * 收费页上不能朗读
     */
    public boolean canUseTts(Object ttsController, LayoutCore core, boolean freeOrTrial) {
        return core == null || !core.isBookOpened() || !core.isHtmlFeePageCur();
    }

    /**
     * 这一章还没出过章节广告时出一次（记下正在出）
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
     * 取位置 location 的挂件，交给 callback（在主线程）；还没有挂件数据时为 null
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

    public PendantData requestPendantData(String location) {
        PendantData data = mPendants.get(location);
        if (data != null) {
            mCachedPendant = data;
        }
        return data;
    }

    /**
     * 取书的阅读任务，交给 callback（在主线程）；没有任务时为 null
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
