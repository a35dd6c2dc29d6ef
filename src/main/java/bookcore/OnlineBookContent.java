package bookcore;

import com.torbedor.iReader.read.Book.BookItem;

import chapter.ChapterDownloader;
import k8.BookContent;

/**
 * A book read online: its chapters are downloaded as the reader reaches them.
 */
public class OnlineBookContent extends BookContent {

    public OnlineBookContent(BookItem bookItem) {
        super(bookItem);
    }

    /**
     * Downloads the chapter being read and the following ones (all of them when all is set).
     */
    public void loadChapter(boolean all, ChapterDownloader.DownloadCallback callback) {
        int start = getChapterIndex() + 1;
        int end = all ? getChapterCount() : start;
        ChapterDownloader.getInstance().downloadChapters(mBookItem.mBookID, start, mBookItem.mFile, end, callback);
    }
}
