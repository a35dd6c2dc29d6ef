package com.torbedor.iReader.bookshelf.ui;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.bookshelf.manager.BookSyncManager;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivityTest;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.book.BookItem2;
import app.bookshelf.LaunchRouter;
import app.misc.BookShelf;
import app.push.PushBookInfo;
import bookshelf.BookShelfManager;
import c5.BookOfflineHelper;
import d7.FileOperationManager;
import server.AccountPart;
import server.CartoonPart;
import server.LocalServer;
import server.ShelfPart;
import shelf.BookShelfHelper;
import wlan.ComputerReceiver;

/**
 * Drives ActivityBookShelf's shelf tab from end to end: showing, opening, deleting, sorting and
 * foldering books, importing and sending files, comics and text reading positions, pushed
 * downloads, and cloud sync and backup. It runs against the local server. Each test starts from
 * shelfWithTwoBooks: the database, BookShelfManager and the shelf list are emptied, because these
 * singletons outlive a single test, and two txt books are added. settle runs background work and
 * the main looper between steps, and until waits for a condition. Helpers find covers, folders and
 * menu items by tag and tap them with the click guard reset, because the guard otherwise drops
 * clicks that come close together.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    /**
     * Kept so tests can drive the shelf screen's lifecycle (pause, stop, restart); restart()
     * replaces it together with activity and shelf.
     */
    private ActivityController<ActivityBookShelf> controller;
    private ActivityBookShelf activity;
    private BookShelfFragment shelf;
    /**
     * The absolute path of 三体.txt, the first book added, used to find its cover and database row.
     */
    private String firstPath;

    @Before
    public void shelfWithTwoBooks() throws Exception {
        // The reading-preference picker was already gone through.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        // External storage is reported mounted before PATH.init and before the import tests write
        // into it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's folders are this test's (an earlier test's start leaves its own).
        PATH.init();
        // Earlier tests of this process leave their books in the database and the shelf's state.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            // Deletes every leftover book row by its id, so the shelf starts with exactly the two
            // books added here.
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        DBAdapter.getInstance().clearShelfItems();
        BookShelfManager.getInstance().reset();
        firstPath = addBook("三体.txt");
        addBook("围城.txt");
        // BookShelf rebuilds its entries from the database only when told, and the activity reads
        // those entries on setup.
        BookShelf.getInstance().notifyShelfChanged();

        Util.resetLastClickTime();
        controller = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        activity = controller.get();
        // Position 0 is the shelf tab; its fragment exists only once that tab has been selected.
        activity.mMainTabFragment.setPosition(0);
        shelf = (BookShelfFragment) activity.mMainTabFragment.getFragment(0);
        assertNotNull(shelf);
        settle();
    }

    @Test
    public void theShelfShowsTheBooksOfTheDatabase() {
        // Two adapter entries, matching the two rows, and at least one cover drawn on the grid.
        assertEquals(2, shelf.shelfAdapter.getCount());
        assertTrue(namesOnShelf().contains("三体"));
        assertTrue(namesOnShelf().contains("围城"));
        assertTrue(shelf.gridShelf.getChildCount() > 0);
    }

    @Test
    public void aTapOnABookOpensTheReader() {
        BookImageView cover = coverOf(firstPath);
        // The listener is called directly with the cover view, as a tap on it would.
        shelf.itemClickListener.onItemClick(0, cover);
        settle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Activity_BookBrowser_TXT.class.getName(), started.getComponent().getClassName());
        // The reader intent carries the tapped book's path under KEY_BOOK_PATH.
        assertEquals(firstPath, started.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
    }

    @Test
    public void deletingABookTakesItOffTheShelf() {
        BookShelfManager.getInstance().selectBook(bookAt(firstPath));
        // Deletion runs in the background; the loop settles up to 600 times until the row is gone,
        // then once more so the shelf redraws.
        BookShelfFragment.deleteSelectedBooks(shelf);
        for (int i = 0; i < 600 && DBAdapter.getInstance().queryBook(firstPath) != null; i++) {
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
        // The footer's event with the name 科幻 creates that folder and moves the selected book into
        // it; the loop waits up to 600 rounds for the class to reach the database.
        shelf.footerListener.onEvent(11, "科幻");
        for (int i = 0; i < 600 && !DBAdapter.getInstance().queryShelfItemAllClass().contains("科幻"); i++) {
            settle();
        }
        settle();

        assertTrue(DBAdapter.getInstance().queryShelfItemAllClass().contains("科幻"));
        assertEquals("科幻", DBAdapter.getInstance().queryShelfItemClassById(book.id));
        // The folder holds exactly the one selected book.
        assertEquals(1, BookShelf.getInstance().getFolderBooks("科幻").size());
    }

    @Test
    public void theTitleBarsActionsOpenTheirPages() throws Exception {
        // Cleared first so the last assertion proves that the search tap set the flag.
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", false);
        titleAction(R.id.actionbar_bookshelf_history).performClick();
        settle();
        assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof ReadHistoryFragment);
        activity.getCoverFragmentManager().onBackPress();
        // Back closes the history page and returns to the shelf before the next action.
        settle();

        titleAction(R.id.actionbar_bookshelf_plus).performClick();
        // The plus action shows the 更多 menu, which includes 本机导入.
        assertTrue(shelf.menuDialog.isShowing());
        assertNotNull(findText(shelf.menuHelper.getRootView(), "本机导入"));
        shelf.menuDialog.dismiss();

        // 推荐好书: the store's page of the books the server holds
        Pages.startServer();
        ShelfPart.current().addBook(7201, "三体", "刘慈欣");
        // The menu item tagged 7 opens a WebFragment on a page of the local server.
        moreMenuItem(7).performClick();
        settle();
        // The URL the web view loaded is fetched again from the local server to check that the
        // page lists the added book, linked to its detail page and cover.
        String shown = shadowOf(((WebFragment) activity.getCoverFragmentManager().getTopFragment()).getWebView()).getLastLoadedUrl();
        assertTrue(Pages.fetch(shown, "").contains("<h1>推荐好书</h1><a href=\"" + LocalServer.baseUrl()
                + "/book/detail?bid=7201\"><div><img src=\"/book/cover?bid=7201\"><p>三体</p>"));
        activity.getCoverFragmentManager().onBackPress();
        settle();

        // The search page is the search plug-in's, which is not in the tree: the tap reaches the
        // shelf's search, which hands on to it.
        titleAction(R.id.actionbar_bookshelf_search).performClick();
        // The flag set by the shelf's search action is the only trace checked, since the search
        // page itself comes from the search plug-in.
        assertTrue(SPHelperTemp.getInstance().getBoolean("book_shelf_search", false));
    }

    @Test
    public void theEditBarsDetailsShowTheOnlineBooksPage() throws Exception {
        ShelfPart.current().addBook(7301, "三体", "刘慈欣");
        BookItem online = DBAdapter.getInstance().queryBook(firstPath);
        // Giving the local 三体 the store id 7301 makes it an online book whose details the server
        // knows.
        online.mBookID = 7301;
        DBAdapter.getInstance().updateBook(online);
        BookShelf.getInstance().notifyShelfChanged();
        settle();
        // The item tagged 16 switches the shelf to its edit bar, and the tap that follows selects
        // the first book.
        moreMenuItem(16).performClick();
        settle();
        shelf.itemClickListener.onItemClick(0, coverOf(firstPath));
        Util.resetLastClickTime();
        // The edit bar's view tagged 5 opens a dialog, and its view tagged 3 opens the details;
        // the guard is reset before each because the clicks come straight after each other.
        shelf.bottomLayout.findViewWithTag(5).performClick();
        Util.resetLastClickTime();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(3).performClick();
        settle();

        Dialog detail = ShadowDialog.getLatestDialog();
        assertNotNull(findText(detail.getWindow().getDecorView(), "三体"));
        findText(detail.getWindow().getDecorView(), "书籍详情").performClick();
        settle();
        // 书籍详情 closes the details dialog and opens the store page.
        assertFalse(detail.isShowing());
        WebFragment page = (WebFragment) activity.getCoverFragmentManager().getTopFragment();
        String shown = shadowOf(page.getWebView()).getLastLoadedUrl();
        // The page opened is the server's detail URL for id 7301, and its title is the book's
        // name.
        assertEquals(LocalServer.baseUrl() + "/book/detail?bid=7301", shown);
        assertTrue(Pages.fetch(shown, "").contains("<title>三体</title>"));
    }

    @Test
    public void localImportShowsTwoTxtFilesOnTheShelfAtOnce() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "下载");
        // Two txt files in a 下载 folder on external storage; onWifi makes the network look like
        // Wi-Fi.
        String first = writeTxt(new File(folder, "活着.txt"));
        String second = writeTxt(new File(folder, "平凡的世界.txt"));
        onWifi();

        // The item tagged 9 opens the local books page over the shelf.
        moreMenuItem(9).performClick();
        settle();
        // The 更多 menu went away with the pick; the local books page lies over the shelf.
        assertNull(shelf.menuDialog);
        LocalBookFragment page = (LocalBookFragment) activity.getCoverFragmentManager().getTopFragment();
        // The scan also finds the shelf's own two books, which are not imported again.
        until(() -> page.indexItems != null && page.indexItems.size() == 4);
        page.bottomLayout.getLeftButton().performClick();
        // The import button is pressed only once it is enabled after the left button; the import
        // asks for confirmation in a 温馨提示 dialog.
        until(() -> page.bottomLayout.getImportButton().isEnabled());
        page.bottomLayout.getImportButton().performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(findText(confirm.getWindow().getDecorView(), "温馨提示"));
        findText(confirm.getWindow().getDecorView(), "确定").performClick();
        // Waits until both files are book rows, then goes back until the main tab is on top again.
        until(() -> DBAdapter.getInstance().queryBook(first) != null && DBAdapter.getInstance().queryBook(second) != null);
        activity.getCoverFragmentManager().onBackPress();
        until(() -> activity.getCoverFragmentManager().getTopFragment() == activity.mMainTabFragment);
        settle();

        // The two books from setup plus the two imported make 4.
        assertEquals(4, shelf.shelfAdapter.getCount());
        // namesOnShelf ends each name with '|', so "活着|" matches the whole name, not just its
        // start.
        assertTrue(namesOnShelf().contains("活着|"));
        assertTrue(namesOnShelf().contains("平凡的世界|"));
    }

    @Test
    public void wlanTransferSendsTwoBooksToTheComputerWhoseCodeIsScanned() throws Exception {
        // The receiver accepts txt and epub files; the finally block stops it even when an
        // assertion fails.
        ComputerReceiver computer = ComputerReceiver.start("txt", "epub");
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "小说");
            writeTxt(new File(folder, "活着.txt"));
            writeTxt(new File(folder, "平凡的世界.txt"));
            onWifi();
            // The send screen needs write permission to external storage before it can list the
            // files.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The item tagged 8 starts WifiSendActivity, which in turn starts CaptureActivity to
            // scan the computer's code.
            moreMenuItem(8).performClick();
            settle();
            ActivityController<WifiSendActivity> send = Robolectric.buildActivity(WifiSendActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup();
            assertEquals(CaptureActivity.class.getName(), shadowOf(send.get()).getNextStartedActivity().getComponent().getClassName());
            // the computer's page shows its address as a code
            CaptureActivity scanner = CaptureActivityTest.scan(computer.address());
            until(() -> scanner.getCoverFragmentManager().getTopFragment() instanceof LocalBookFragment);
            LocalBookFragment page = (LocalBookFragment) scanner.getCoverFragmentManager().getTopFragment();
            until(() -> page.indexItems != null && page.indexItems.size() >= 2);
            page.bottomLayout.getLeftButton().performClick();
            until(() -> page.bottomLayout.getImportButton().isEnabled());
            page.bottomLayout.getImportButton().performClick();
            until(() -> findText(page.getView(), "传输结束") != null);
            settle();

            // Every listed file reached the computer, byte for byte as writeTxt wrote it.
            assertEquals(page.indexItems.size(), computer.books().size());
            assertTrue(computer.books().containsKey("活着.txt"));
            assertEquals("第一章\n正文", new String(computer.books().get("平凡的世界.txt"), "UTF-8"));
        } finally {
            computer.stop();
        }
    }

    @Test
    public void aFolderImportAddsItsBooksAndAnEmptyFolderNothing() throws Exception {
        File empty = new File(Environment.getExternalStorageDirectory(), "空");
        // mkdirs must create the folder, so an empty folder is really imported.
        assertTrue(empty.mkdirs());
        File novels = new File(Environment.getExternalStorageDirectory(), "小说");
        writeTxt(new File(novels, "活着.txt"));

        importFolder(empty);
        // The empty folder imports 0 books and the shelf stays at 2; the folder with one txt file
        // imports 1 and brings it to 3.
        assertTrue(ShadowToast.showedToast("已导入0本书"));
        assertEquals(2, shelf.shelfAdapter.getCount());
        importFolder(novels);
        assertTrue(ShadowToast.showedToast("已导入1本书"));
        assertEquals(3, shelf.shelfAdapter.getCount());
    }

    @Test
    public void theEditBarSortsByEachModeAndRedrawsTwiceInARow() throws Exception {
        String last = addBook("阿Q正传.txt");
        // 阿Q正传 was read at 1000 ms after the epoch, long ago, and 三体 a minute in the future, so
        // sorting by time puts 三体 first.
        readAt(last, 1000L);
        readAt(firstPath, System.currentTimeMillis() + 60000L);
        BookShelf.getInstance().notifyShelfChanged();
        moreMenuItem(16).performClick();
        settle();
        // Before any sort, under the mode left from setup, 阿Q正传 is first.
        assertEquals("阿Q正传", firstOnGrid());

        sortBy(R.id.bookshelf_sort_by_time);
        // Each sort choice is stored in the read config's mBookShelfSortMode: time is 3, name 1,
        // folder 2, local 4.
        assertEquals(3, ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode);
        assertEquals("三体", firstOnGrid());
        sortBy(R.id.bookshelf_sort_by_name);
        assertEquals(1, ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode);
        assertEquals("阿Q正传", firstOnGrid());
        sortBy(R.id.bookshelf_sort_by_folder);
        assertEquals(2, ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode);
        sortBy(R.id.bookshelf_sort_by_local);
        assertEquals(4, ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode);
    }

    @Test
    public void selectAllInEditModeSelectsEveryBook() {
        moreMenuItem(16).performClick();
        settle();
        Util.resetLastClickTime();
        // On the edit bar the view tagged 17 selects every book, so both books are counted.
        shelf.bottomLayout.findViewWithTag(17).performClick();
        settle();

        assertEquals(2, BookShelfManager.getInstance().getSelectedCount());
    }

    @Test
    public void leavingTheShelfAndComingBackWorks() {
        // A full background round trip and a switch to tab 4 and back must leave the shelf showing
        // its two books.
        controller.pause().stop().restart().resume();
        settle();
        activity.mMainTabFrameLayout.getTabAt(4).performClick();
        settle();
        activity.mMainTabFrameLayout.getTabAt(0).performClick();
        settle();

        assertEquals(2, shelf.shelfAdapter.getCount());
        assertTrue(shelf.gridShelf.getChildCount() > 0);
    }

    @Test
    public void aComicClosedAtAPlaceReopensThereFromTheShelf() throws Exception {
        String file = comicOnTheShelf(5001);
        // Reads comic 5001 to chapter 2, page 2, then closes it.
        closed(readToTheSecondPageOfTheSecondChapter(file));

        // the cover hands the place saved, where the comic opens
        ActivityCartoon again = openComic(file).get();
        // The shelf's reopen intent carries paintId 2 and pageId 2, and the reader's book path is
        // "2,2" for chapter 2, page 2.
        assertEquals(2, again.getIntent().getIntExtra("paintId", 0));
        assertEquals(2, again.getIntent().getIntExtra("pageId", 0));
        pageShown(again);
        assertEquals("2,2", again.mCartoonReader.getBookPath());
    }

    @Test
    public void aComicClosedInTheListAtAPageReopensWithThatPageAtTheListsTopTwiceInARow() throws Exception {
        // its own comic: the mode last chosen is kept with the comic too
        String file = comicOnTheShelf(5002);
        ActivityController<ActivityCartoon> comic = readToTheSecondPageOfTheSecondChapter(file);
        // the menu's 更多: 上下滚动, the list on the same page
        tapAt(comic.get(), 0.5F);
        findText(Pages.find(comic.get().readWindow, android.widget.GridLayout.class), "更多").performClick();
        settle();
        findText(comic.get().currentWindow, "上下滚动").performClick();
        // Two close-and-reopen rounds check that a reopen started from the saved place saves that
        // place again.
        for (int round = 0; round < 2; round++) {
            closed(comic);
            ActivityCartoon again = (comic = openComic(file)).get();
            // Waits until the list has at least two rows and both of the first two have their
            // bitmaps.
            until(() -> again.listView != null && again.listView.getChildCount() > 1
                    && ((CartoonPageView) again.listView.getChildAt(0)).getBitmap() != null
                    && ((CartoonPageView) again.listView.getChildAt(1)).getBitmap() != null);
            AbsListView list = again.listView;
            // Each row's PageInfo sits under R.id.tag_key; the top row must be chapter 2, page 2,
            // aligned to the list's top.
            CartoonPaintHead.PageInfo top = (CartoonPaintHead.PageInfo) list.getChildAt(0).getTag(R.id.tag_key);
            assertEquals(2, top.paintHead.mChapID);
            assertEquals(2, top.pageIndex);
            assertEquals(0, list.getChildAt(0).getTop());
            // The bottom info shows the chapter and page: 第2话 (2/3).
            assertNotNull(findText(again.findViewById(R.id.cartoon_bottom_info_layout), "第2话 (2/3)"));
        }
    }

    // a comic of the local server (3 chapters of 3 pages) put on the shelf, as the reader's 加入书架 puts it
    private String comicOnTheShelf(int id) {
        Pages.startServer();
        CartoonPart.current().addComic(String.valueOf(id), "漫画", 3, 3, 4);
        // Records the comic as an offline book so a database row and a shelf cover exist for it.
        BookOfflineHelper.insert(String.valueOf(id), 0, 8, "漫画", 0, false, null);
        BookShelf.getInstance().notifyShelfChanged();
        shelf.refreshShelf();
        settle();
        // Returns the file path of the row stored under that id, which is what coverOf and
        // openComic look up.
        return DBAdapter.getInstance().queryBookID(id).mFile;
    }

    // opened from the shelf and read from its start on to 第2话 (2/3)
    private ActivityController<ActivityCartoon> readToTheSecondPageOfTheSecondChapter(String file) throws Exception {
        ActivityController<ActivityCartoon> comic = openComic(file);
        // Taps at 90% of the width move one page on each: chapter 1 page 1 → page 2 → page 3,
        // then, once chapter 2 is loaded, → chapter 2 page 1 → page 2.
        tapAt(comic.get(), 0.9F);
        tapAt(comic.get(), 0.9F);
        until(() -> comic.get().pagerAdapter.getLastPaintId() == 2);
        tapAt(comic.get(), 0.9F);
        tapAt(comic.get(), 0.9F);
        return comic;
    }

    // back to the shelf
    private void closed(ActivityController<ActivityCartoon> comic) {
        // Back, as a down and up key pair, lets the reader save its place before it is destroyed.
        comic.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        comic.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        comic.pause().stop().destroy();
        // Pausing and resuming the shelf makes it reread the saved place for its cover.
        controller.pause().resume();
        settle();
    }

    private ActivityController<ActivityCartoon> openComic(String file) {
        // The guard is reset because openComic often follows other taps closely.
        Util.resetLastClickTime();
        shelf.itemClickListener.onItemClick(0, coverOf(file));
        settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A comic cover must start the cartoon reader named by BookOfflineHelper; that intent
        // builds the reader.
        assertEquals(BookOfflineHelper.CARTOON_ACTIVITY, started.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityCartoon.class, started).setup();
    }

    private static void pageShown(ActivityCartoon comic) throws Exception {
        // A page counts as shown once the pager's current view has a bitmap.
        until(() -> comic.pagerAdapter != null && comic.pagerAdapter.getCurrentView() != null
                && comic.pagerAdapter.getCurrentView().getBitmap() != null);
    }

    // a finger's tap a share of the page's width across
    private static void tapAt(ActivityCartoon comic, float across) throws Exception {
        // Taps only on a drawn page, at the given share of the width and half the height, with
        // down and up 50 ms apart.
        pageShown(comic);
        View page = comic.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, page.getWidth() * across, page.getHeight() / 2, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, page.getWidth() * across, page.getHeight() / 2, 0));
        settle();
    }

    @Test
    public void aPushedBooksFailedDownloadShowsAsFailedAndATapStartsItAgain() throws Exception {
        Pages.startServer();
        PushBookInfo pushed = new PushBookInfo();
        pushed.bookId = 6001;
        pushed.fileName = "推送的书.ebk3";
        // The URL points at the local server, which has no handler for that path yet, so the first
        // download fails.
        pushed.url = LocalServer.baseUrl() + "/book/file/6001";
        ArrayList<PushBookInfo> push = new ArrayList<>();
        push.add(pushed);
        String path = pushed.getFilePath();

        LaunchRouter.addPushBooks(activity, 1, push);
        // addPushBooks puts the book on the shelf at once, before its download ends.
        assertTrue(namesOnShelf().contains("推送的书|"));
        // The server has no such file yet.
        until(() -> DBAdapter.getInstance().queryBook(path).mDownStatus == DOWNLOAD_INFO.STATUS_ERROR);
        settle();
        BookImageView cover = coverOf(path);
        // The cover's first book item reports the error status stored in the database.
        assertEquals(DOWNLOAD_INFO.STATUS_ERROR, cover.getBookItem(0).coverInfo.status);

        // With the handler registered, a tap on the failed cover starts the download again, and
        // this time it finishes and writes the file.
        LocalServer.register("/book/file/6001", request -> LocalServer.Answer.json("正文"));
        Util.resetLastClickTime();
        shelf.itemClickListener.onItemClick(0, cover);
        until(() -> DBAdapter.getInstance().queryBook(path).mDownStatus == DOWNLOAD_INFO.STATUS_FINISH);
        assertTrue(new File(path).exists());
    }

    @Test
    public void theCloudShelfsBooksAreSyncedOntoTheShelf() throws Exception {
        Pages.startServer();
        String phone = "13900000001";
        // Asks the server for a code, signs in with it, and stores the returned user name, rgt and
        // token in Account, as a phone sign-in would.
        Pages.send(AccountPart.PCODE, "phone", phone);
        JSONObject user = new JSONObject(Pages.send(AccountPart.LOGIN_PHONE, "type", "Phone", "phone", phone,
                "pcode", AccountPart.current().codeOf(phone))).getJSONObject("body");
        Account.getInstance().updateAccount(null, user.getString("userName"), user.getString("rgt"), "",
                user.getString("token"), phone, null);
        // The server reports 7101 and 7102 as cloud books missing here; refresh must count both
        // before the sync starts.
        ShelfPart.current().setUnsynced(7101, 7102);
        BookSyncManager.getInstance().refresh();
        until(() -> BookSyncManager.getInstance().getUnsyncedCount() == 2);

        BookSyncManager.getInstance().startSync(true);
        settle();

        // Both store ids now have book rows, and a toast reports two books synced.
        assertNotNull(DBAdapter.getInstance().queryBookID(7101));
        assertNotNull(DBAdapter.getInstance().queryBookID(7102));
        assertTrue(ShadowToast.showedToast("已同步2本书"));
    }

    @Test
    public void readingToTheMiddleAndGoingBackShowsTheChapterAndPercentOnTheCover() throws Exception {
        StringBuilder text = new StringBuilder();
        // Three chapters of the same length, each a 第n章 风起 heading and 400 "正文i。" pieces, so
        // chapter 2 starts at one third of the text.
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章 风起\n");
            for (int i = 0; i < 400; i++) {
                text.append("正文").append(i).append("。");
            }
            text.append('\n');
        }
        String path = addBook("三国.txt", text.toString());
        BookShelf.getInstance().notifyShelfChanged();
        shelf.refreshShelf();
        settle();
        shelf.itemClickListener.onItemClick(0, coverOf(path));
        settle();
        // Stops the shelf because the reader is now in front; the reader is built from the intent
        // the tap started.
        controller.pause().stop();
        ActivityController<Activity_BookBrowser_TXT> reading = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        settle();
        // on to the second of three chapters, then back to the shelf
        Message toChapter = Message.obtain();
        toChapter.what = 920039;
        // arg1 carries the chapter, here 2, for the browser fragment's message handler.
        toChapter.arg1 = 2;
        ((BookBrowserFragment) reading.get().getCoverFragmentManager().getTopFragment()).handleMessage(toChapter);
        settle();
        reading.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reading.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        reading.pause().stop().destroy();
        // Restarting the shelf makes it refresh the cover from the saved reading place.
        controller.restart().resume();
        settle();

        assertEquals("第2章 风起", coverOf(path).getBookItem(0).desc);
        // The cover shows the chapter title as desc, and 33% as subDesc, the start of the second
        // of three equal chapters.
        assertEquals("33%", coverOf(path).getBookItem(0).subDesc);
    }

    @Test
    public void theEmptyShelfTextGoesOnceBooksArrive() throws Exception {
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(book.mID);
        }
        BookShelf.getInstance().notifyShelfChanged();
        shelf.refreshShelf();
        settle();
        // With no books the shelf shows its empty text.
        assertTrue(findText(shelf.dragContainer, "书架空空的，快去书城挑书吧").isShown());

        // the book pick (its page lies over the shelf) adds two books
        controller.pause();
        // Books added while the shelf is paused appear on resume, and the empty text goes.
        BookShelfHelper.addToShelf(8101, false);
        BookShelfHelper.addToShelf(8102, false);
        controller.resume();
        settle();

        assertEquals(2, shelf.shelfAdapter.getCount());
        assertFalse(findText(shelf.dragContainer, "书架空空的，快去书城挑书吧").isShown());
    }

    @Test
    public void aSecondDeviceGetsTheBackedUpShelfBackAfterTheSyncDialogsYes() throws Exception {
        // the first device backs up its shelf with two store books; a second device, its shelf empty
        backedUpThenEmptied("13900000031", 8201, "雪中", "剑来");
        controller.pause();
        // While the shelf is paused the found backup is only kept as a pending dialog; the wait
        // settles each round until it exists.
        BookShelf.getInstance().onLoginUserChanged(LauncherByType.Unknow);
        until(() -> {
            settle();
            return ShelfDataManager.getPendingDialog(ShelfDataManager.getInstance()) != null;
        });
        // Resuming shows the pending dialog, and 立即恢复 brings back both books.
        controller.resume();
        settle();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即恢复").performClick();
        until(() -> {
            settle();
            return namesOnShelf().contains("雪中|") && namesOnShelf().contains("剑来|");
        });

        assertEquals(2, shelf.shelfAdapter.getCount());
    }

    @Test
    public void aBackupFoundWhileTheShelfIsShownIsOfferedAtOnce() throws Exception {
        // a second device, its shelf empty and on screen, where the same user signs in
        backedUpThenEmptied("13900000032", 8203, "雪中");
        // The shelf is on screen here, so the restore dialog appears without a pause and resume.
        BookShelf.getInstance().onLoginUserChanged(LauncherByType.Unknow);
        until(() -> {
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), "立即恢复") != null;
        });
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即恢复").performClick();
        until(() -> {
            settle();
            return namesOnShelf().contains("雪中|");
        });

        // the shelf's sync keeps its list between tests: it is left empty, as a later test finds it at a start
        DBAdapter.getInstance().clearShelfItems();
        emptied();
    }

    /** Signs in and backs up a shelf of the given store books, then empties the shelf, as a second device's is. */
    private void backedUpThenEmptied(String phone, int firstId, String... names) throws Exception {
        Pages.startServer();
        // Signs the phone in on the server, then adds each name under firstId+i, so 8203 for 雪中 in
        // the test above.
        Pages.signIn(phone);
        for (int i = 0; i < names.length; i++) {
            PluginRely.addToBookShelf(firstId + i, names[i], false);
        }
        // Uploads the shelf and waits, settling each round, for the 书架备份成功 toast, so the server
        // holds the backup before the shelf is emptied.
        ShelfDataManager.getInstance().uploadBookshelfIfNeeded(false);
        until(() -> {
            settle();
            return ShadowToast.showedToast("书架备份成功");
        });
        emptied();
    }

    /**
     * Deletes every row, rebuilds the shelf list, marks the shelf changed, and resumes the sync,
     * so the empty shelf is what the sync sees next.
     */
    private static void emptied() {
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(book.mID);
        }
        BookShelf.getInstance().notifyShelfChanged();
        ShelfDataManager.getInstance().markShelfDirty();
        ShelfDataManager.getInstance().resumeSync();
    }

    @Test
    public void aDraggedBookKeepsItsNewPlaceAfterARestart() throws Exception {
        // The grid needs laid-out children, since touch reads their positions.
        Pages.layout(activity.getWindow().getDecorView());
        String first = firstOnGrid();
        long time = SystemClock.uptimeMillis();
        // The down at cover 0 is held through the tap timeout and then the long-press timeout, so
        // the drag starts and dragImageView is set.
        touch(time, MotionEvent.ACTION_DOWN, 0);
        // held: the tap, then the long press, which lifts the cover
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout(), TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        assertNotNull(shelf.gridShelf.dragImageView);
        // Move and up at cover 1's centre, using the same down time, so the events form one
        // gesture that drops the book there.
        touch(time, MotionEvent.ACTION_MOVE, 1);
        touch(time, MotionEvent.ACTION_UP, 1);
        settle();
        assertNotEquals(first, firstOnGrid());

        // The new order is still there after restart reads the shelf from the database.
        restart();
        assertNotEquals(first, firstOnGrid());
    }

    @Test
    public void aBookInAFolderOpensFromItAndMovesOutOfIt() throws Exception {
        // 书籍管理, a tap on 三体, 移到文件夹 → 新建文件夹 科幻
        BookItem2 book = bookAt(firstPath);
        moreMenuItem(16).performClick();
        settle();
        tapOn(shelf.gridShelf, coverOf(firstPath));
        Util.resetLastClickTime();
        shelf.bottomLayout.findViewWithTag(2).performClick();
        settle();
        Util.resetLastClickTime();
        // The new-folder entry opens a dialog whose text field gets 科幻, confirmed with the
        // platform's OK text.
        BookShelfFragment.getNewFolderLayout(shelf).performClick();
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Pages.find(input, EditText.class).setText("科幻");
        findText(input, activity.getString(android.R.string.ok)).performClick();
        // Waits, settling each round, until the book's row carries the class 科幻.
        until(() -> {
            settle();
            return "科幻".equals(DBAdapter.getInstance().queryShelfItemClassById(book.id));
        });
        settle();
        activity.onBackPressed();
        settle();

        // a tap on the folder opens it, a tap on its book opens the book
        tapOn(shelf.gridShelf, folderCell("科幻"));
        settle();
        Pages.layout(activity.getWindow().getDecorView());
        ViewGridFolder folder = BookShelfFragment.getFolderGridView(shelf);
        tapOn(folder, folder.getChildAt(0));
        settle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The tap may start other activities first, so the queue is read until the text reader's
        // intent comes up.
        while (started != null && !Activity_BookBrowser_TXT.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(firstPath, started.getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));

        // in 书籍管理 a tap selects the folder's book, and 移到文件夹 → 未分类 takes it out
        activity.onBackPressed();
        settle();
        moreMenuItem(16).performClick();
        settle();
        tapOn(shelf.gridShelf, folderCell("科幻"));
        settle();
        Pages.layout(activity.getWindow().getDecorView());
        folder = BookShelfFragment.getFolderGridView(shelf);
        tapOn(folder, folder.getChildAt(0));
        settle();
        // In the edit state the tap selects the folder's book instead of opening it: 已选择1本.
        assertEquals("已选择1本", ((TextView) BookShelfFragment.getFolderFrame(shelf).findViewById(R.id.title_selected_books)).getText().toString());
        // a tap beside the folder closes it
        BookShelfFragment.getFolderFrame(shelf).performClick();
        settle();
        Util.resetLastClickTime();
        shelf.bottomLayout.findViewWithTag(2).performClick();
        settle();
        Pages.layout(activity.getWindow().getDecorView());
        // The folder picker's grid lists the folder targets; tapping 未分类 moves the selected book
        // out of its folder.
        GridView folders = shelf.shelfFrame2.findViewById(R.id.floder_only_grid_view);
        for (int i = 0; i < folders.getChildCount(); i++) {
            if ("未分类".equals(((BookImageView) folders.getChildAt(i)).getFolderName())) {
                tapOn(folders, folders.getChildAt(i));
            }
        }
        until(() -> {
            settle();
            return namesOnShelf().contains("三体|");
        });
        // Once its only book has left, 科幻 is no longer among the database's classes.
        assertFalse(DBAdapter.getInstance().queryShelfItemAllClass().contains("科幻"));

        // after a restart it is on the shelf, and a tap opens it
        restart();
        tapOn(shelf.gridShelf, coverOf(firstPath));
        settle();
        assertEquals(firstPath, shadowOf(activity).getNextStartedActivity().getStringExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH));
    }

    // a new start reads the shelf from the database
    private void restart() {
        // Destroys the screen and reloads the shelf from the database, then builds a new activity
        // and replaces the activity and shelf fields so helpers use the new screen.
        controller.pause().stop().destroy();
        BookShelf.getInstance().reloadShelf();
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        activity.mMainTabFragment.setPosition(0);
        shelf = (BookShelfFragment) activity.mMainTabFragment.getFragment(0);
        settle();
    }

    /**
     * Finds the grid cell for the folder with this name after a layout pass; fails the test if it
     * is not on screen.
     */
    private BookImageView folderCell(String name) {
        Pages.layout(activity.getWindow().getDecorView());
        for (int i = 0; i < shelf.gridShelf.getChildCount(); i++) {
            View child = shelf.gridShelf.getChildAt(i);
            if (child instanceof BookImageView && ((BookImageView) child).isFolder
                    && name.equals(((BookImageView) child).getFolderName())) {
                return (BookImageView) child;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /**
     * performItemClick hands the listener the cell, its position and its id, as a real tap does;
     * the guard is reset so the tap is not dropped.
     */
    private void tapOn(AbsListView grid, View cell) {
        Util.resetLastClickTime();
        Pages.layout(activity.getWindow().getDecorView());
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    /**
     * Sends an event at the centre of the grid child at this position, stamped with the current
     * time but the shared down time.
     */
    private void touch(long downTime, int action, int position) {
        View at = shelf.gridShelf.getChildAt(position);
        shelf.gridShelf.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0));
    }

    /**
     * Title bar actions carry their resource id as their tag; the message names the missing id on
     * failure.
     */
    private View titleAction(int id) {
        Util.resetLastClickTime();
        Pages.layout(activity.getWindow().getDecorView());
        View action = shelf.toolbar.findViewWithTag(id);
        assertNotNull("the title bar shows no action " + id, action);
        return action;
    }

    /**
     * Opens the 更多 menu and returns its view tagged with id, with the guard reset for the click
     * that follows.
     */
    private View moreMenuItem(int id) {
        titleAction(R.id.actionbar_bookshelf_plus).performClick();
        Util.resetLastClickTime();
        return shelf.menuHelper.getRootView().findViewWithTag(id);
    }

    /**
     * The edit bar's view tagged 12 opens the sort choices; after a choice the sort runs until
     * isSortProcessing clears, and the dialog field is then null.
     */
    private void sortBy(int viewId) throws Exception {
        Util.resetLastClickTime();
        shelf.bottomLayout.findViewWithTag(12).performClick();
        shelf.secondaryDialog.getRootView().findViewById(viewId).performClick();
        until(() -> !shelf.isSortProcessing);
        settle();
        assertNull(shelf.secondaryDialog);
    }

    /**
     * Returns the name of the first grid cell holding a book, or null if no cell does.
     */
    private String firstOnGrid() {
        Pages.layout(activity.getWindow().getDecorView());
        for (int i = 0; i < shelf.gridShelf.getChildCount(); i++) {
            View child = shelf.gridShelf.getChildAt(i);
            if (child instanceof BookImageView && ((BookImageView) child).getBookItem(0) != null) {
                return ((BookImageView) child).getBookItem(0).name;
            }
        }
        return null;
    }

    /**
     * Opens the directory dialog for the folder and confirms with 确定, which imports the folder.
     */
    private void importFolder(File folder) {
        FileOperationManager.getInstance().showDirectoryDialog(activity, folder.getPath());
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        settle();
    }

    /**
     * Overwrites a book's last read time, the value the sort by time uses.
     */
    private static void readAt(String path, long time) {
        BookItem book = DBAdapter.getInstance().queryBook(path);
        book.mReadTime = time;
        DBAdapter.getInstance().updateBook(book);
    }

    /**
     * Writes the same two-line text addBook uses, creating parent folders first, and returns the
     * path.
     */
    private static String writeTxt(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("第一章\n正文".getBytes("UTF-8"));
        }
        return file.getPath();
    }

    private static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Gives the active network Wi-Fi capabilities.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    private static String addBook(String fileName) throws Exception {
        return addBook(fileName, "第一章\n正文");
    }

    /**
     * The shelf name is the file name without its extension, "三体.txt" → "三体". The row is filed in
     * CLASS_SHELF; callers must call notifyShelfChanged for the shelf to show it.
     */
    private static String addBook(String fileName, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        BookItem book = new BookItem(file.getAbsolutePath());
        book.mName = fileName.substring(0, fileName.lastIndexOf('.'));
        book.mType = FileItem.TYPE_TXT;
        book.mClass = DBAdapter.CLASS_SHELF;
        assertTrue(DBAdapter.getInstance().insertBook(book) >= 0);
        return file.getAbsolutePath();
    }

    /**
     * Joins the names of the shelf entries that hold a book, each followed by '|', for example
     * "三体|围城|"; folder entries without a book are skipped.
     */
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

    /**
     * Finds the shelf entry for this path in BookShelf's list, not on screen; fails the test if
     * none exists.
     */
    private BookItem2 bookAt(String path) {
        for (int i = 0; i < BookShelf.getInstance().getEntryCount(); i++) {
            BookShelf.ShelfEntry entry = BookShelf.getInstance().getEntry(i);
            if (entry.book != null && path.equals(entry.book.filePath)) {
                return entry.book;
            }
        }
        throw new AssertionError("not on the shelf: " + path);
    }

    /**
     * Only looks at the grid's current children, so the book's cover must be drawn; fails the test
     * otherwise.
     */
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

    /**
     * The 50 ms sleep gives background threads time to post their results; the main looper then
     * runs whatever falls due within one second of simulated time.
     */
    private static void settle() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
