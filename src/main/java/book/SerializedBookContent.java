package book;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;

import bookcore.BookChapterModel;

/**
 * A serialized epub: one epub file per chapter in the book's serialized folder.
 */
public class SerializedBookContent extends BookChapterModel {

    public SerializedBookContent(BookItem bookItem) {
        super(bookItem);
    }

    @Override
    public String getChapterPath(int chapterId) {
        return PATH.getSerializedEpubChapPathName(mBookItem.mBookID, chapterId);
    }

    /**
     * The chapter chapterIndex (from 0) has been downloaded.
     */
    public boolean hasChapter(int chapterIndex) {
        return !isChapterMissing(chapterIndex);
    }
}
