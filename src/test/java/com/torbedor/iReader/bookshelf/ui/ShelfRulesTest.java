/*
 * Unit checks on small shelf rules: the edit selection, a grid cell's list of books, relative
 * folder paths and the reward entry. Each test calls the singletons or helpers directly. The
 * shared selection is cleared first, because it comes from getInstance and carries over between
 * tests.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.book.BookItem2;
import book.BookManager;
import d7.FilePathUtil;

@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {

    /**
     * Only the row id is set. Separate holders with equal ids show that the selection matches by
     * id, not by object.
     */
    private static BookItemHolder holder(int rowId) {
        BookItemHolder holder = new BookItemHolder();
        holder.id = rowId;
        return holder;
    }

    @Test
    public void theEditSelectionIsKeyedByTheBooksRow() {
        ShelfEditManager selection = ShelfEditManager.getInstance();
        selection.clear();

        selection.select(holder(5));
        selection.select(holder(5));

        assertEquals(1, selection.getSelectedCount());
        assertTrue(selection.isSelected(5));
        selection.deselect(holder(5));
        assertFalse(selection.isSelected(5));
    }

    @Test
    public void aCellAnswersNullPastItsLastBook() {
        BookImageView cell = new BookImageView(RuntimeEnvironment.getApplication());
        BookItem2 book = new BookItem2();
        book.name = "三体";
        cell.addBook(book);

        assertEquals(1, cell.getBookCount());
        assertEquals("三体", cell.getBookItem(0).name);
        assertNull(cell.getBookItem(1));
        cell.recycle();
        assertEquals(0, cell.getBookCount());
    }

    @Test
    public void aFolderIsShownRelativeToTheRootEntered() {
        // The root prefix is cut off and the rest keeps its leading slash, so /sdcard/books/new
        // becomes /books/new. A path equal to the root gives /.
        assertEquals("/books/new", FilePathUtil.getRelativePath("/sdcard", "/sdcard/books/new"));
        assertEquals("/", FilePathUtil.getRelativePath("/sdcard", "/sdcard"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aFolderOutsideTheRootIsRefused() {
        // A path outside the root throws IllegalArgumentException instead of returning a path.
        FilePathUtil.getRelativePath("/sdcard/books", "/data");
    }

    @Test
    public void noRewardEntryWithoutARewardAddress() {
        assertNull(BookManager.getInstance().getRewardInfo());
        assertFalse(BookManager.getInstance().getUserInfo().is_signed);
    }
}
