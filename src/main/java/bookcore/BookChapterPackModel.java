/*
 * Subclass of BookChapterModel that adds nothing and keeps all of its catalog and chapter
 * behaviour.
 */
package bookcore;

import com.torbedor.iReader.read.Book.BookItem;

public class BookChapterPackModel extends BookChapterModel {

    public BookChapterPackModel(BookItem bookItem) {
        super(bookItem);
    }
}
