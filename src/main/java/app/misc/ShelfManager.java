/*
 * Collects the ids of the books the database adapter returns, in query order, skipping entries
 * whose id is zero or negative.
 */
package app.misc;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

public class ShelfManager {
    private static final ShelfManager sInstance = new ShelfManager();

    public static ShelfManager getInstance() {
        return sInstance;
    }

    public List<Integer> getBookIds() {
        List<Integer> ids = new ArrayList<>();
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            if (book.mBookID > 0) {
                ids.add(book.mBookID);
            }
        }
        return ids;
    }
}
