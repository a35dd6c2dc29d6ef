package book;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import k8.BookContent;

/**
 * A serialized epub: one epub file per chapter in the book's serialized folder.
 */
public class SerializedBookContent extends BookContent {

    public SerializedBookContent(BookItem bookItem) {
        super(bookItem);
    }

    /**
     * The chapter chapterIndex (from 0) has been downloaded.
     */
    public boolean hasChapter(int chapterIndex) {
        return FILE.isExist(PATH.getSerializedEpubChapPathName(mBookItem.mBookID, chapterIndex + 1));
    }
}
