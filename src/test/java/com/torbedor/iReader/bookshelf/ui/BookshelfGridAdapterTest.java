/*
 * Checks that the bookshelf grid shows the shelf's books and its folders. One test builds the grid
 * adapter directly over three books stored in the database. The other opens the shelf page in a
 * host activity and looks for a stored book among the grid's cells. Books are stored through
 * putOnShelf, and in the first test the cover manager is reloaded after the inserts and before the
 * adapter is built.
 */
package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookshelfGridAdapterTest {

    /**
     * Stores a book whose path sits under the app's files directory and is named after the book,
     * with the given class. A class other than DBAdapter.CLASS_SHELF groups the book into a folder
     * of that name, as the expected 小说 cell in the first test shows.
     */
    private static void putOnShelf(String name, String className) {
        BookItem book = new BookItem(RuntimeEnvironment.getApplication().getFilesDir() + "/" + name + ".txt");
        book.mName = name;
        book.mType = 1;
        book.mClass = className;
        DBAdapter.getInstance().insertBook(book);
    }

    @Test
    public void showsTheShelfsBooksAndFolders() {
        putOnShelf("三体", DBAdapter.CLASS_SHELF);
        putOnShelf("活着", DBAdapter.CLASS_SHELF);
        putOnShelf("围城", "小说");
        BookCoverManager.getInstance().reload();
        BookshelfGridAdapter adapter = new BookshelfGridAdapter(RuntimeEnvironment.getApplication(), new BaseFAVFragment());
        GridView grid = new GridView(RuntimeEnvironment.getApplication());

        // Only a lower bound is asserted, so the grid may hold more cells than the three it
        // checks.
        assertTrue(adapter.getCount() >= 3);
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            BookImageView cell = (BookImageView) adapter.getView(i, null, grid);
            assertEquals(View.VISIBLE, cell.getVisibility());
            // A folder cell gives its folder name, and a book cell gives the name of its first
            // held book.
            names[i] = cell.isFolder ? cell.getFolderName() : cell.getChildHolderAt(0).getName();
        }
        // The folder 小说, which holds 围城, comes first, followed by the books, with 活着 (inserted
        // second) ahead of 三体 (inserted first).
        assertEquals("小说", names[0]);
        assertEquals("活着", names[1]);
        assertEquals("三体", names[2]);
    }

    @Test
    public void theShelfPageShowsItsBooksInTheGrid() throws Exception {
        putOnShelf("平凡的世界", DBAdapter.CLASS_SHELF);
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        final BaseFAVFragment shelf = new BaseFAVFragment();
        host.getCoverFragmentManager().startFragment(shelf);
        until(() -> shelf.mViewGridShelf != null && shelf.mViewGridShelf.getAdapter() != null
                && shelf.mViewGridShelf.getAdapter().getCount() > 0);

        boolean shown = false;
        for (int i = 0; i < shelf.mViewGridShelf.getAdapter().getCount(); i++) {
            BookImageView cell = (BookImageView) shelf.mViewGridShelf.getAdapter().getView(i, null, shelf.mViewGridShelf);
            shown |= !cell.isFolder && "平凡的世界".equals(cell.getChildHolderAt(0).getName());
        }
        assertTrue(shown);
    }
}
