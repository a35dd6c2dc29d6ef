/*
 * Checks where BookShelfActions.openBook sends the user. A book already in the local database
 * opens in Activity_BookBrowser_TXT with its stored path and its id as a string. A book fetched
 * through the server's book-info URL opens there too, with the serialized epub directory for its
 * id as the path and a startShelef extra set to true. Each test builds an ActivityBase host first,
 * and the started intent is read back from that activity's shadow.
 */
package app.misc;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ShelfPart;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActionsTest {

    @Test
    public void aBookOnTheShelfOpensInTheReader() {
        // Id 9527 and type 5 match the arguments passed to openBook below. The path ends in .epub,
        // yet the expected target is still the TXT browser activity.
        BookItem book = new BookItem("/sdcard/books/三体.epub");
        book.mName = "三体";
        book.mBookID = 9527;
        book.mType = 5;
        DBAdapter.getInstance().insertBook(book);
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();

        // Passes an empty URL and false. No polling follows, so the intent has to be started
        // before this call returns.
        BookShelfActions.openBook(9527, 5, "", false);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/books/三体.epub", started.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
        assertEquals("9527", started.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_ID));
    }

    @Test
    public void aBookTheServerAnswersWithAReadCommandOpensInTheReader() throws Exception {
        Pages.startServer();
        ShelfPart.current().addBook(9528, "剑来", "烽火");
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();

        // Passes type 24, a bookIds query appended to URL_BOOK_INFO, and true. The launch is
        // polled for, because it depends on the server's answer.
        BookShelfActions.openBook(9528, 24, URL.URL_BOOK_INFO + "bookIds=9528", true);

        until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        assertEquals(PATH.getSerializedEpubBookDir(9528), started.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
        assertEquals("9528", started.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_ID));
        // The extra is read under the exact name startShelef and defaults to false, so only a
        // launch that sets it passes.
        assertTrue(started.getBooleanExtra("startShelef", false));
    }
}
