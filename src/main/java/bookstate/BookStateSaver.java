/*
 * Writes a book's id and path into a Bundle under fixed keys; a null bundle is ignored.
 */
package bookstate;

import android.os.Bundle;

public class BookStateSaver {

    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_BOOK_PATH = "bookPath";

    public static void save(Bundle bundle, String bookId, String bookPath) {
        if (bundle == null) {
            return;
        }
        bundle.putString(KEY_BOOK_ID, bookId);
        bundle.putString(KEY_BOOK_PATH, bookPath);
    }
}
