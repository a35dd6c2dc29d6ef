/*
 * Singleton that clears a book's cached chapter files through FILE.clearChapCache; a book id of
 * zero is ignored.
 */
package store;

import com.torbedor.iReader.tools.FILE;

public class ChapterStore {

    private static final ChapterStore INSTANCE = new ChapterStore();

    public static ChapterStore getInstance() {
        return INSTANCE;
    }

    public void delete(int bookId) {
        if (bookId == 0) {
            return;
        }
        FILE.clearChapCache(bookId);
    }
}
