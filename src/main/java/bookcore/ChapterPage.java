package bookcore;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import k8.BookContent;

public class ChapterPage extends BookContent {

    private final ArrayList<JNIAdItem> mAdItems = new ArrayList<>();
    private WeakReference<BookBrowserFragment> mFragment;
    private int mLikeChapter = -1;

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
