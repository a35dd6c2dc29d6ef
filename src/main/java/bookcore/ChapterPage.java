/*
 * Book content tied to the core's current chapter. Most of its hooks are empty. Refreshing ads
 * reloads the chapter patch item while a book is open, and a chapter counts as locked when the
 * core reports fee HTML on the current page.
 */
package bookcore;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import k8.BookContent;

public class ChapterPage extends BookContent {

    public int videoFreeChapter = Integer.MIN_VALUE;

    public ChapterPage(BookItem bookItem) {
        super(bookItem);
    }

    public void attachFragment(BookBrowserFragment fragment) {
    }

    public void clearAdItems() {
    }

    /**
     * The items are not used; only the refresh flag has an effect.
     */
    public void insertAdItems(boolean refresh, JNIAdItem[] items) {
        if (refresh) {
            refreshAdItems();
        }
    }

    public void refreshAdItems() {
        // Skipped when there is no core or no book is open.
        if (mCore != null && mCore.isBookOpened()) {
            mCore.reloadChapterPatchItem(false);
        }
    }

    public void setLikeChapter(int chapterIndex) {
    }

    public boolean isChapterLocked() {
        return mCore != null && mCore.isContainFeeHtmlCur();
    }

    public void cancelTasks() {
    }

    public void release() {
    }
}
