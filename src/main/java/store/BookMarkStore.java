/*
 * Singleton that deletes a book's bookmarks by first looking up the book with
 * DBAdapter.queryBookID and then deleting by that item's mID.
 */
package store;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

public class BookMarkStore {

    private static final BookMarkStore INSTANCE = new BookMarkStore();

    public static BookMarkStore getInstance() {
        return INSTANCE;
    }

    public void delete(int bookId) {
        // Zero is treated as no book, so nothing is queried.
        if (bookId == 0) {
            return;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(bookId);
        // If no book row is found, the call does nothing.
        if (item != null) {
            DBAdapter.getInstance().deleteBookMarkByBookId(item.mID);
        }
    }
}
