package bookcore;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A chapter-by-chapter book whose chapters are bought and downloaded in packs.
 */
public class BookChapterPackModel extends BookChapterModel {

    public BookChapterPackModel(BookItem bookItem) {
        super(bookItem);
    }
}
