package book;

import com.torbedor.iReader.read.Book.BookItem;

import k8.BookContent;

/**
 * A serial book whose chapter list grows while it is read.
 */
public class SerialBookContent extends BookContent {

    public SerialBookContent(BookItem bookItem) {
        super(bookItem);
    }

    /**
     * Reads the chapter list again so that new chapters show.
     */
    public void refreshChapter() {
        reloadChapters(true);
    }
}
