/*
 * Robolectric tests of the cloud shelf (CloudFragment) reached from the bookshelf. Setup deletes
 * every local book, logs in by phone code on the local server and stores the returned userName,
 * rgt and token in Account. It then adds two cloud books, 三体 with type 1 and content, and 围城
 * without. Each test reaches the fragment by its own route. shown() then waits until the fragment
 * is the top cover fragment listing both books, and stateOf() finds a book's status label by the
 * CloudBook tag on its row. The tests cover the title, downloading and opening, the refused
 * download, deletion, adding to the shelf and the search bar.
 */
package com.torbedor.iReader.cloud3.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.Pages;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.AccountPart;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    private ActivityBookShelf activity;
    private String user;

    @Before
    public void signedInWithTwoCloudBooks() throws Exception {
        Pages.startServer();
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        // Clears the last-tap time so a test's first tap is not dropped as coming too soon after
        // the previous test's.
        Util.resetLastClickTime();
        // Books downloaded or added by an earlier test would change the 非书架 list and the database
        // checks, so every local book is removed.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        String phone = "13900000001";
        // The server sends a code to the phone, the code is read back from AccountPart, and the
        // login request uses it; its body carries userName, rgt and token.
        Pages.send(AccountPart.PCODE, "phone", phone);
        JSONObject body = new JSONObject(Pages.send(AccountPart.LOGIN_PHONE, "type", "Phone", "phone", phone,
                "pcode", AccountPart.current().codeOf(phone))).getJSONObject("body");
        user = body.getString("userName");
        // With these in Account, the fragment's requests go out as this user, whose cloud books
        // are added next.
        Account.getInstance().updateAccount(null, user, body.getString("rgt"), "", body.getString("token"), phone, null);
        // 三体 is bought (its type is not 0), 围城 is not
        Pages.send("/cloud/books/add", "user_name", user, "book_id", "11", "name", "三体", "author", "刘慈欣",
                "type", "1", "content", "第一章 科学边界");
        Pages.send("/cloud/books/add", "user_name", user, "book_id", "12", "name", "围城", "author", "钱锺书");
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
    }

    @Test
    public void myBooksOnTheMinePageShowsTheCloudShelf() throws Exception {
        // Scans the main tabs for the TAB_MINE one; if none matched, get() would throw past the
        // end of the list.
        int mine = 0;
        while (MainTabConfig.getMainTabs().get(mine).type != MainTabConfig.TAB_MINE) {
            mine++;
        }
        activity.mMainTabFrameLayout.getTabAt(mine).performClick();
        // a second passes before the next tap, as for a user
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The item with id me_list_item_mybooks sits in the view of the tab fragment now current,
        // the mine page.
        activity.mMainTabFragment.getCurrentItemFragment().getView().findViewById(R.id.me_list_item_mybooks).performClick();

        CloudFragment cloud = shown();
        assertEquals("我的书籍", String.valueOf(cloud.mToolbar.getTitle()));
        assertEquals(2, cloud.bookAdapter.getCount());
        assertNotNull(findText(cloud.bookList, "三体"));
        assertNotNull(findText(cloud.bookList, "围城"));
    }

    @Test
    public void aBoughtBookDownloadsFromTheCloudAndOpensInTheReader() throws Exception {
        activity.mMainTabFrameLayout.getTabAt(0).performClick();
        // The plus action on the first tab's shelf fragment opens a dialog whose 我的书籍 entry leads
        // to the cloud shelf.
        BookShelfFragment.onPlusClick((BookShelfFragment) activity.mMainTabFragment.getFragment(0));
        ShadowLooper.idleMainLooper();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我的书籍").performClick();
        CloudFragment cloud = shown();

        // Tapping the bought book's status starts its download. The label turns to 阅读 once the
        // file is stored.
        stateOf(cloud, 11).performClick();
        until(() -> "阅读".equals(stateOf(cloud, 11).getText().toString()));

        // The status label carries the row's CloudBook as its tag, which gives the downloaded
        // file's path.
        CloudBook book = (CloudBook) stateOf(cloud, 11).getTag();
        assertEquals("第一章 科学边界", FILE.read(book.getFilePath()));
        // The file holds the content sent when the book was added, and the database row for that
        // path carries book id 11.
        assertEquals(11, DBAdapter.getInstance().queryBook(book.getFilePath()).mBookID);

        // A second tap on 阅读 opens the file. A second of idling lets the tap start the reader,
        // whose intent carries the path under KEY_BOOK_PATH.
        stateOf(cloud, 11).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        assertEquals(book.getFilePath(), reader.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
    }

    @Test
    public void aBookNotBoughtDoesNotDownload() throws Exception {
        EntranceHelper.openCloudShelf(activity);
        CloudFragment cloud = shown();

        stateOf(cloud, 12).performClick();
        // 围城 has no type, so its download fails, the label shows 重试, and no file is left at its
        // path.
        until(() -> "重试".equals(stateOf(cloud, 12).getText().toString()));

        assertFalse(new File(((CloudBook) stateOf(cloud, 12).getTag()).getFilePath()).exists());
    }

    @Test
    public void deletingABookInEditModeTakesItOffTheCloud() throws Exception {
        EntranceHelper.openCloudShelf(activity);
        CloudFragment cloud = shown();

        ((View) stateOf(cloud, 12).getParent().getParent().getParent()).performLongClick();
        assertEquals("1", String.valueOf(((TextView) findText(cloud.bottomNavLayout, "1")).getText()));
        cloud.bottomNavLayout.getDeleteButton().performClick();
        // Polls the server's list until 围城 is gone, then checks that the adapter kept one book and
        // the server still has 三体.
        until(() -> !Pages.send("/cloud/books", "user_name", user).contains("围城"));

        assertEquals(1, cloud.bookAdapter.getCount());
        assertTrue(Pages.send("/cloud/books", "user_name", user).contains("三体"));
    }

    @Test
    public void aBookAddedToTheShelfLeavesTheNotOnShelfList() throws Exception {
        EntranceHelper.openCloudShelf(activity);
        CloudFragment cloud = shown();
        // Setup deleted every local book, so the 非书架 filter still lists both books.
        findText(cloud.bookSortBar, "非书架").performClick();
        until(() -> cloud.bookAdapter.getCount() == 2);

        ((View) stateOf(cloud, 12).getParent().getParent().getParent()).performLongClick();
        cloud.bottomNavLayout.getAddShelfButton().performClick();
        // Waits until 围城 (id 12) is in the local database; a further second of idling lets the
        // not-on-shelf list refresh down to 三体 alone.
        until(() -> DBAdapter.getInstance().queryBookID(12) != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, cloud.bookAdapter.getCount());
        assertNotNull(findText(cloud.bookList, "三体"));
    }

    @Test
    public void theSearchIconOpensTheSearchBar() throws Exception {
        EntranceHelper.openCloudShelf(activity);
        CloudFragment cloud = shown();
        assertFalse(cloud.searchLayout.isShown());

        // Cleared again because the taps made while opening the shelf were recent enough for this
        // one to be dropped.
        Util.resetLastClickTime();
        cloud.mToolbar.findViewById(R.id.menu_cloud_search_id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertTrue(cloud.searchLayout.isShown());
    }

    /**
     * Polls first for the cloud fragment on top, then, a second of idling per poll, until its list
     * is visible with both setup books. The final layout creates the rows stateOf() walks.
     */
    private CloudFragment shown() throws Exception {
        until(() -> top() instanceof CloudFragment);
        CloudFragment cloud = (CloudFragment) top();
        // the loading ring fills before the list shows
        until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return cloud.bookList.getVisibility() == View.VISIBLE && cloud.bookAdapter.getCount() == 2;
        });
        Pages.layout(cloud.getView());
        return cloud;
    }

    private Fragment top() {
        return activity.getCoverFragmentManager().getTopFragment();
    }

    /**
     * Lays out again on every call, since rows change after taps and reloads. Throws
     * AssertionError if no row's CloudBook has that id.
     */
    private static TextView stateOf(CloudFragment cloud, int bookId) {
        Pages.layout(cloud.getView());
        for (int i = 0; i < cloud.bookList.getChildCount(); i++) {
            View row = cloud.bookList.getChildAt(i);
            if (row.getTag() instanceof CloudBook && ((CloudBook) row.getTag()).mBookId == bookId) {
                return (TextView) row.findViewById(R.id.cloudBookStatus);
            }
        }
        throw new AssertionError("no row for book " + bookId);
    }
}
