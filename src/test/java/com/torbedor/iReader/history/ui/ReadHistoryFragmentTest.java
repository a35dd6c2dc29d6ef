/*
 * Robolectric tests of ReadHistoryFragment, the list of books read. Setup deletes every book and
 * moves the clock an hour ahead. read() inserts a book with a read time, open() hosts the fragment
 * in a bare ActivityBase and waits for its adapter, and row() lays the RecyclerView out to fetch
 * one row's view. The tests cover ordering by read time with never-read books left out, opening
 * from the library's 阅读记录 entry, deleting chosen books and the empty view. They also cover an
 * online book whose folder is gone reopening at its chapter, and a book opened from the shelf
 * listed while one only added by QR code is not.
 */
package com.torbedor.iReader.history.ui;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivityTest;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.Pages;
import com.vellelor.iReaderFree.R;

import history.ReadHistoryDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import server.LocalServer;
import server.ReaderPart;
import server.ShelfPart;
import server.StorePart;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryFragmentTest {

    @Before
    public void noBooksYet() {
        // Every book is removed so each test counts only the books it inserts itself.
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(book.mID);
        }
        // the page ignores taps that come quicker than a person taps
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    /**
     * Inserts a book under /sdcard/books with a position from core.createPosition(0, 0, false). A
     * read time of 0 keeps it out of the history, as with 没读过 in the first test.
     */
    private static void read(String name, long when) {
        BookItem book = new BookItem("/sdcard/books/" + name + ".txt");
        book.mName = name;
        book.mReadTime = when;
        book.mReadPosition = core.createPosition(0, 0, false);
        DBAdapter.getInstance().insertBook(book);
    }

    /**
     * The fragment is started through the host's cover fragment manager, and its adapter is set
     * only after the history loads, hence the wait.
     */
    private static ReadHistoryFragment open() throws Exception {
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        final ReadHistoryFragment page = new ReadHistoryFragment();
        host.getCoverFragmentManager().startFragment(page);
        until(() -> page.adapter != null);
        return page;
    }

    /**
     * The list is measured and laid out by hand at 1080×1920 so that a view holder exists for the
     * position asked; the cast expects every row to be a ReadHistoryItemView.
     */
    private static ReadHistoryItemView row(ReadHistoryFragment page, int position) {
        RecyclerView list = page.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return (ReadHistoryItemView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheBooksReadLastReadFirst() throws Exception {
        read("三体", 1000L);
        read("球状闪电", 3000L);
        read("没读过", 0L);

        ReadHistoryFragment page = open();

        // 没读过 has read time 0 and is left out, so the count is 2. 球状闪电 (3000) comes before 三体
        // (1000).
        assertEquals(2, page.adapter.getItemCount());
        assertEquals("球状闪电", String.valueOf(row(page, 0).nameView.getText()));
        assertEquals("三体", String.valueOf(row(page, 1).nameView.getText()));
        // llNotResult is the empty view, hidden while there are rows.
        assertEquals(View.GONE, page.findViewById(R.id.llNotResult).getVisibility());
    }

    @Test
    public void theLibrarysHistoryButtonOpensThePage() throws Exception {
        read("三体", 1000L);
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();

        Bundle args = new Bundle();
        args.putString("previous_page", "阅读记录_书城");
        PluginRely.startActivityOrFragment(host, "page://main/ReadHistoryFragment", args);
        shadowOf(Looper.getMainLooper()).idle();

        ReadHistoryFragment page = (ReadHistoryFragment) host.getCoverFragmentManager().getTopFragment();
        until(() -> page.adapter != null && page.adapter.getItemCount() == 1);
        assertEquals("三体", String.valueOf(row(page, 0).nameView.getText()));
    }

    @Test
    public void deletingTheChosenBooksTakesThemOutOfTheHistory() throws Exception {
        read("三体", 1000L);
        ReadHistoryFragment page = open();

        // The clear menu item puts the list into choosing mode, and tapping row 0 chooses 三体.
        page.mToolbar.getMenu().performIdentifierAction(R.id.menu_read_history_clear_id, 0);
        row(page, 0).performClick();
        // Two seconds pass before the delete tap so it is not dropped as too quick after the row
        // tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        page.deleteView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, page.adapter.getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llNotResult).getVisibility());
        // Deleting also clears the history database, which then has no last-read book.
        assertNull(ReadHistoryDbHelper.getInstance().getLastRead());
    }

    @Test
    public void anEmptyHistoryShowsTheEmptyView() throws Exception {
        ReadHistoryFragment page = open();

        assertEquals(0, page.adapter.getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llNotResult).getVisibility());
    }

    @Test
    public void anOnlineBookNoLongerOnDiskOpensInTheReaderAtItsChapter() throws Exception {
        Pages.startServer();
        ShelfPart.current().addBook(9401, "雪中", "烽火");
        ReaderPart.current().addBook(9401, "雪中", "烽火", 0, "第1章 北凉\n北凉正文", "第2章 江湖\n江湖正文");
        APP.initOnThread();
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        // External storage is reported mounted before the reader is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // read up to its second chapter, then its folder deleted
        BookItem book = new BookItem(PATH.getSerializedEpubBookDir(9401));
        book.mName = "雪中";
        book.mBookID = 9401;
        book.mType = 24;
        book.mReadTime = 1000L;
        book.mReadPosition = core.createPosition(1, 0, false);
        DBAdapter.getInstance().insertBook(book);
        // The folder is removed after the insert, so the history points at a path that no longer
        // exists and the chapter text has to come from ReaderPart.
        FILE.deleteDirectorySafe(new File(book.mFile));

        ReadHistoryFragment page = open();
        row(page, 0).performClick();

        ActivityBase host = (ActivityBase) page.getActivity();
        // Waits until a started activity is queued, then builds the reader from that intent.
        until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        BookBrowserFragment reader = (BookBrowserFragment) Robolectric.buildActivity(Activity_BookBrowser_TXT.class, started)
                .setup().get().getCoverFragmentManager().getTopFragment();
        // Position 1 of the book sent to ReaderPart is 第2章 江湖, which the reader's page text must
        // start with.
        until(() -> String.valueOf(Pages.find(reader.bookView, MainView.class).mTextView.getText()).startsWith("第2章 江湖"));
    }

    @Test
    public void listsABookReadAndNotOneOnlyAdded() throws Exception {
        Pages.startServer();
        ShelfPart.current().addBook(9402, "球状闪电", "刘慈欣");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(APP.getAppContext().getFilesDir(), "三体.txt");
        Files.write(file.toPath(), "第一章\n正文".getBytes("UTF-8"));
        BookItem book = new BookItem(file.getAbsolutePath());
        book.mName = "三体";
        // A local TXT in the app's files folder, put on the shelf by CLASS_SHELF but not yet read.
        book.mType = FileItem.TYPE_TXT;
        book.mClass = DBAdapter.CLASS_SHELF;
        DBAdapter.getInstance().insertBook(book);
        ActivityBookShelf shelf = Pages.startShelf();
        shelf.mMainTabFragment.setPosition(0);
        BookShelfFragment books = (BookShelfFragment) shelf.mMainTabFragment.getFragment(0);
        shadowOf(Looper.getMainLooper()).idle();

        // 三体 opened from the shelf and closed, then 球状闪电 added by its QR code
        books.itemClickListener.onItemClick(0, Pages.find(books.gridShelf, BookImageView.class));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(Activity_BookBrowser_TXT.class, shadowOf(shelf).getNextStartedActivity()).setup().pause().stop().destroy();
        // The scanned QR address asks the store for book 9402, 球状闪电.
        CaptureActivityTest.scan(LocalServer.baseUrl() + StorePart.QR_BOOKS + "?bids=9402");
        // the answer's dialog, after the progress dialog of the request
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Pages.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "扫描到《球状闪电》这本书，是否加入书架？") != null);
        // Confirming adds 球状闪电 to the shelf; the wait ends when id 9402 is in the database.
        Pages.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        until(() -> DBAdapter.getInstance().queryBookID(9402) != null);

        // 书城's 阅读记录
        ShadowLooper.idleMainLooper(MainTabFragment.TIME_LIMIT_TAB_CLICK, TimeUnit.MILLISECONDS);
        Util.resetLastClickTime();
        shelf.mMainTabFrameLayout.getTabAt(1).performClick();
        // Tab 1's fragment holds the Id_read_history button that opens the history page.
        shelf.mMainTabFragment.getCurrentItemFragment().getView().findViewById(R.id.Id_read_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReadHistoryFragment page = (ReadHistoryFragment) shelf.getCoverFragmentManager().getTopFragment();
        until(() -> page.adapter != null);
        // Only 三体 is listed, since 球状闪电 was added but never opened.
        assertEquals(1, page.adapter.getItemCount());
        assertEquals("三体", String.valueOf(row(page, 0).nameView.getText()));
    }
}
