/*
 * Tests ShelfDataManager on the shared book database. Books are inserted through DBAdapter and
 * counted after reloadShelf. getSimilarBooks must return only books with a store id, and per-file
 * read records must be saved and removed.
 */
package com.torbedor.iReader.bookshelf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfDataManagerTest {

    /**
     * Inserts a book row whose path sits under the app's files dir; the file need not exist.
     * bookId 0 is used for the local book, any other value for store books.
     */
    private static void putOnShelf(String name, int bookId, String className) {
        BookItem book = new BookItem(RuntimeEnvironment.getApplication().getFilesDir() + "/" + name + ".txt");
        book.mName = name;
        book.mType = 1;
        book.mBookID = bookId;
        book.mClass = className;
        DBAdapter.getInstance().insertBook(book);
    }

    @Test
    public void countsShelfAndFolderBooksAndSyncsOnlyStoreBooks() {
        ShelfDataManager manager = ShelfDataManager.getInstance();
        // Other tests leave books in the same database, so the count is taken after a reload and
        // the check is on the difference.
        ShelfDataManager.reloadShelf(manager);
        int before = manager.getBookCount();

        putOnShelf("云书一", 7001, DBAdapter.CLASS_SHELF);
        putOnShelf("云书二", 7002, "收藏");
        putOnShelf("本地书", 0, DBAdapter.CLASS_SHELF);
        ShelfDataManager.reloadShelf(manager);

        // The book filed in 收藏 counts as well as the two in CLASS_SHELF: 3 more than before.
        assertEquals(before + 3, manager.getBookCount());
        List<Integer> synced = new ArrayList<>();
        // getSimilarBooks(100) yields the books that go to the server; both store ids are there
        // whatever their class, and the local book's 0 is not.
        for (SimilarityBook book : manager.getSimilarBooks(100)) {
            synced.add(book.bookId);
        }
        assertTrue(synced.contains(7001));
        assertTrue(synced.contains(7002));
        assertFalse(synced.contains(0));
    }

    @Test
    public void keepsABooksReadStatusByItsFile() {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/读到一半.txt";
        ShelfDataManager manager = ShelfDataManager.getInstance();
        // The path has no record before the save; the file itself is never created.
        assertFalse(manager.hasReadRecord(path));

        manager.saveReadStatus(12, path, 3, 9, 0.3f, false, false, false);

        assertTrue(manager.hasReadRecord(path));
        // Removing the status makes hasReadRecord false again for the same path.
        manager.removeReadStatus(path);
        assertFalse(manager.hasReadRecord(path));
    }
}
