package bookcore;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import k8.BookContent;

/**
 * A book read chapter by chapter from the server: each chapter is a file in the chapter folder,
 * downloaded when it is reached.
 */
public class BookChapterModel extends BookContent {

    public BookChapterModel(BookItem bookItem) {
        super(bookItem);
    }

    /**
     * The server has said that the book has no more chapters to come.
     */
    public boolean isBookOver() {
        return mBookItem.mBookOverStatus == 1;
    }

    public boolean isBookFinished() {
        return isBookOver();
    }

    /**
     * chapterIndex (from 0) has no downloaded file yet.
     */
    public boolean isChapterMissing(int chapterIndex) {
        return !FILE.isExist(PATH.getChapPathName(mBookItem.mBookID, chapterIndex + 1));
    }

    /**
     * chapterIndex (from 0) still has to be downloaded.
     */
    public boolean needsDownload(int chapterIndex) {
        return isChapterMissing(chapterIndex);
    }

    /**
     * The chapter at spinePos (from 0) must be bought: it is past the free chapters and not downloaded.
     */
    public boolean isFeeChapter(int spinePos) {
        return isFeeDisabled() ? false : isChapterMissing(spinePos);
    }
}
