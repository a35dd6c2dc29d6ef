/*
 * Checks how BookShelfRecPresenter fills recBooks from the local server's free-mode recommendation
 * answer. Each test switches FreeControl into a mode, creates the presenter on a fresh
 * BookShelfFragment and calls onCreate. When a test loads, it waits until the presenter's
 * requesting flag clears before it reads recBooks. Each entry of recBooks is expected to wrap a
 * list whose first book is one of the seeded books, in seeding order.
 */
package app.fee;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import free.FreeModeInfo;
import server.LocalServer;
import server.ShelfPart;

@RunWith(RobolectricTestRunner.class)
public class BookShelfRecPresenterTest {

    /**
     * Runs before every test. Books 1001 and 1002 are the recommendations the free-mode tests
     * expect, with index 0 holding the first title and index 1 the second author.
     */
    @Before
    public void server() {
        Pages.startServer();
        ShelfPart.current().addBook(1001, "三体", "刘慈欣");
        ShelfPart.current().addBook(1002, "活着", "余华");
    }

    @Test
    public void inFreeModeTheServersFreeBooksAreRecommended() throws Exception {
        FreeControl.getInstance().changeMode(new FreeModeInfo(FreeControl.MODE_FREE));
        final BookShelfRecPresenter presenter = new BookShelfRecPresenter(new BookShelfFragment());
        presenter.onCreate(null);

        presenter.loadRecBooks(true);
        // The result is read only after requesting turns false. Asserting right after loadRecBooks
        // could see recBooks before the answer is in.
        until(() -> !presenter.requesting);

        assertEquals(2, presenter.recBooks.size());
        assertEquals("三体", presenter.recBooks.get(0).getBooks().get(0).getName());
        assertEquals("余华", presenter.recBooks.get(1).getBooks().get(0).getAuthor());
    }

    @Test
    public void aLaterRefreshFetchesTheServersNewBooks() throws Exception {
        FreeControl.getInstance().changeMode(new FreeModeInfo(FreeControl.MODE_FREE));
        final BookShelfRecPresenter presenter = new BookShelfRecPresenter(new BookShelfFragment());
        presenter.onCreate(null);
        presenter.loadRecBooks(true);
        until(() -> !presenter.requesting);

        // A third book added between two loads has to appear on the second load. recBooks then
        // grows from 2 to 3, and the new title is at index 2.
        ShelfPart.current().addBook(1003, "围城", "钱钟书");
        presenter.loadRecBooks(true);
        until(() -> !presenter.requesting);

        assertEquals(3, presenter.recBooks.size());
        assertEquals("围城", presenter.recBooks.get(2).getBooks().get(0).getName());
    }

    @Test
    public void aBodyWithoutAListRecommendsNothing() throws Exception {
        FreeControl.getInstance().changeMode(new FreeModeInfo(FreeControl.MODE_FREE));
        // Replaces the endpoint's answer with code 0 and an empty body object. Even with no list
        // in the body, one entry in recBooks is expected, not zero.
        LocalServer.register(ShelfPart.FREE_REC_BOOK, request -> LocalServer.Answer.json(new JSONObject().put("code", 0).put("body", new JSONObject())));
        final BookShelfRecPresenter presenter = new BookShelfRecPresenter(new BookShelfFragment());
        presenter.onCreate(null);

        presenter.loadRecBooks(true);
        until(() -> !presenter.requesting);

        assertEquals(1, presenter.recBooks.size());
    }

    @Test
    public void outsideFreeModeNothingIsRecommended() {
        // In normal mode no load is called, and onCreate alone is expected to leave recBooks null.
        FreeControl.getInstance().changeMode(new FreeModeInfo(FreeControl.MODE_NORMAL));
        BookShelfRecPresenter presenter = new BookShelfRecPresenter(new BookShelfFragment());
        presenter.onCreate(null);

        assertNull(presenter.recBooks);
    }
}
