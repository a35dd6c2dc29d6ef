/*
 * Online book content that asks the shared ChapterDownloader for chapters after the current one.
 */
package bookcore;

import com.torbedor.iReader.read.Book.BookItem;

import chapter.ChapterDownloader;
import k8.BookContent;

public class OnlineBookContent extends BookContent {

    public OnlineBookContent(BookItem bookItem) {
        super(bookItem);
    }

    public void loadChapter(boolean all, ChapterDownloader.DownloadCallback callback) {
        // Starts one past the current index. Example: current index 3 gives start 4, and end is 4
        // alone or the chapter count when all is true.
        int start = getChapterIndex() + 1;
        int end = all ? getChapterCount() : start;
        ChapterDownloader.getInstance().downloadChapters(mBookItem.mBookID, start, mBookItem.mFile, end, callback);
    }
}
