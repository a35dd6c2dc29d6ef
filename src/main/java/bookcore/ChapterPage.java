package bookcore;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import k8.BookContent;

/**
 * A book whose chapters carry the reader's chapter-end pages (ads, likes) and a lock while a
 * chapter is not bought.
 */
public class ChapterPage extends BookContent {

    private final ArrayList<JNIAdItem> mAdItems = new ArrayList<>();
    private WeakReference<BookBrowserFragment> mFragment;
    private int mLikeChapter = -1;

    /**
     * The chapter unlocked for free by watching a video (Integer.MIN_VALUE: none).
     */
    public int videoFreeChapter = Integer.MIN_VALUE;

    public ChapterPage(BookItem bookItem) {
        super(bookItem);
    }

    public void attachFragment(BookBrowserFragment fragment) {
        mFragment = new WeakReference<>(fragment);
    }

    public void clearAdItems() {
        mAdItems.clear();
    }

    /**
     * Adds the given chapter-end ad items (none when items is null); refresh re-lays them out.
     */
    public void insertAdItems(boolean refresh, JNIAdItem[] items) {
        if (items != null) {
            for (JNIAdItem item : items) {
                mAdItems.add(item);
            }
        }
        if (refresh) {
            refreshAdItems();
        }
    }

    public void refreshAdItems() {
        if (mCore != null && mCore.isBookOpened()) {
            mCore.reloadChapterPatchItem(false);
        }
    }

    public void setLikeChapter(int chapterIndex) {
        mLikeChapter = chapterIndex;
    }

    public int getLikeChapter() {
        return mLikeChapter;
    }

    /**
     * The chapter being read is locked while it is a fee chapter that has not been bought.
     */
    public boolean isChapterLocked() {
        return mCore != null && mCore.isContainFeeHtmlCur();
    }

    public void cancelTasks() {
        mAdItems.clear();
    }

    public void release() {
        mFragment = null;
        mAdItems.clear();
    }
}
