/*
 * Drives the bookshelf screen under Robolectric to check that expanding its sliding-up panel fills
 * the panel with books from the local test server. Two books are seeded on the server before the
 * shelf activity starts, so whatever the panel requests can already see them.
 */
package app.bookshelf;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.SlidingUpPanelLayout;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ShelfPart;

@RunWith(RobolectricTestRunner.class)
public class RecommendPanelTest {

    @Test
    public void pullingUpThePanelListsTheServersRankedBooks() throws Exception {
        ShelfPart.current().addBook(1101, "三体", "刘慈欣");
        ShelfPart.current().addBook(1102, "活着", "余华");
        ActivityBookShelf activity = Pages.startShelf();
        // Tab 0 is selected first so that getFragment(0) returns the shelf fragment, which is then
        // cast to BookShelfFragment.
        activity.mMainTabFragment.setPosition(0);
        BookShelfFragment shelf = (BookShelfFragment) activity.mMainTabFragment.getFragment(0);

        // The panel is forced to EXPANDED in code instead of being dragged. Its titles are then
        // polled for, because until keeps checking and they may appear after this call returns.
        shelf.folderController.getPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

        until(() -> findText(shelf.folderController.getPanelLayout(), "三体") != null
                && findText(shelf.folderController.getPanelLayout(), "活着") != null);
    }
}
