package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.book.BookItem2;
import app.misc.BookShelf;
import bookshelf.BookShelfManager;

/**
 * The shelf tab of the main screen: it shows the books of the database, a tap opens the reader,
 * deleting a book takes it off the shelf and the database, and a new folder takes the selected books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    private ActivityBookShelf activity;
    private BookShelfFragment shelf;
    private String firstPath;

    @Before
    public void shelfWithTwoBooks() throws Exception {
        // The reading-preference picker was already gone through.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Earlier tests of this process leave their books in the database and the shelf's state.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        DBAdapter.getInstance().clearShelfItems();
        BookShelfManager.getInstance().reset();
        firstPath = addBook("三体.txt");
        addBook("围城.txt");
        BookShelf.getInstance().notifyShelfChanged();

        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        activity.mMainTabFragment.setPosition(0);
        shelf = (BookShelfFragment) activity.mMainTabFragment.getFragment(0);
        assertNotNull(shelf);
        settle();
    }

    @Test
    public void theShelfShowsTheBooksOfTheDatabase() {
        assertEquals(2, shelf.shelfAdapter.getCount());
        assertTrue(namesOnShelf().contains("三体"));
        assertTrue(namesOnShelf().contains("围城"));
        assertTrue(shelf.gridShelf.getChildCount() > 0);
    }

    @Test
    public void aTapOnABookOpensTheReader() {
        BookImageView cover = coverOf(firstPath);
        shelf.itemClickListener.onItemClick(0, cover);
        settle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        assertEquals(firstPath, started.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
    }

    @Test
    public void deletingABookTakesItOffTheShelf() {
        BookShelfManager.getInstance().selectBook(bookAt(firstPath));
        BookShelfFragment.deleteSelectedBooks(shelf);
        for (int i = 0; i < 50 && DBAdapter.getInstance().queryBook(firstPath) != null; i++) {
            settle();
        }
        settle();

        assertNull(DBAdapter.getInstance().queryBook(firstPath));
        assertEquals(1, shelf.shelfAdapter.getCount());
        assertTrue(namesOnShelf().contains("围城"));
    }

    @Test
    public void aNewFolderTakesTheSelectedBook() {
        BookItem2 book = bookAt(firstPath);
        BookShelfManager.getInstance().selectBook(book);
        shelf.footerListener.onEvent(11, "科幻");
        for (int i = 0; i < 50 && !DBAdapter.getInstance().queryShelfItemAllClass().contains("科幻"); i++) {
            settle();
        }
        settle();

        assertTrue(DBAdapter.getInstance().queryShelfItemAllClass().contains("科幻"));
        assertEquals("科幻", DBAdapter.getInstance().queryShelfItemClassById(book.id));
        assertEquals(1, BookShelf.getInstance().getFolderBooks("科幻").size());
    }

    private static String addBook(String fileName) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("第一章\n正文".getBytes("UTF-8"));
        }
        BookItem book = new BookItem(file.getAbsolutePath());
        book.mName = fileName.substring(0, fileName.lastIndexOf('.'));
        book.mType = FileItem.TYPE_TXT;
        book.mClass = DBAdapter.CLASS_SHELF;
        assertTrue(DBAdapter.getInstance().insertBook(book) >= 0);
        return file.getAbsolutePath();
    }

    private String namesOnShelf() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < BookShelf.getInstance().getEntryCount(); i++) {
            BookShelf.ShelfEntry entry = BookShelf.getInstance().getEntry(i);
            if (entry.book != null) {
                names.append(entry.book.name).append('|');
            }
        }
        return names.toString();
    }

    private BookItem2 bookAt(String path) {
        for (int i = 0; i < BookShelf.getInstance().getEntryCount(); i++) {
            BookShelf.ShelfEntry entry = BookShelf.getInstance().getEntry(i);
            if (entry.book != null && path.equals(entry.book.filePath)) {
                return entry.book;
            }
        }
        throw new AssertionError("not on the shelf: " + path);
    }

    private BookImageView coverOf(String path) {
        for (int i = 0; i < shelf.gridShelf.getChildCount(); i++) {
            if (shelf.gridShelf.getChildAt(i) instanceof BookImageView) {
                BookImageView cover = (BookImageView) shelf.gridShelf.getChildAt(i);
                BookItem2 book = cover.getBookItem(0);
                if (book != null && path.equals(book.filePath)) {
                    return cover;
                }
            }
        }
        throw new AssertionError("no cover for " + path);
    }

    private static void settle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
