package store;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The bookmarks of a book on the shelf database, by the book's id.
 */
public class BookMarkStore {

    private static final BookMarkStore INSTANCE = new BookMarkStore();

    public static BookMarkStore getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the bookmarks of the book with that id (nothing for 0 or a book not on the shelf).
     */
    public void delete(int bookId) {
        if (bookId == 0) {
            return;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(bookId);
        if (item != null) {
            DBAdapter.getInstance().deleteBookMarkByBookId(item.mID);
        }
    }
}
