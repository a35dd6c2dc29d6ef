/*
 * Book content whose refreshChapter calls the inherited reloadChapters with true.
 */
package book;

import com.torbedor.iReader.read.Book.BookItem;

import k8.BookContent;

public class SerialBookContent extends BookContent {

    public SerialBookContent(BookItem bookItem) {
        super(bookItem);
    }

    public void refreshChapter() {
        reloadChapters(true);
    }
}
