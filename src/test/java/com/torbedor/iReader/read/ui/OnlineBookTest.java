/*
 * Drives the reader end to end under Robolectric against a local server. Each test starts from a
 * shelf that holds one online book, opens that book by tapping its cover, and waits until the
 * first chapter's text is laid out. The setup seeds the server with two books and writes the shelf
 * database directly before the shelf activity is built, so the shelf's first cover is the seeded
 * book. Tests reach the reader through its fragment fields, through synthetic touches on the book
 * view and through the read menu's popups. They check page text, toasts, database rows and started
 * intents. The reader field is replaced whenever a book is reopened, and settle runs after most
 * actions so that posted main-looper work finishes before the next step.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.misc.BookShelf;
import bookmark.BookmarkView;
import bookshelf.BookShelfManager;
import server.ReaderPart;

@RunWith(RobolectricTestRunner.class)
public class OnlineBookTest {

    /**
     * Each id serves both the server's catalog and the shelf rows. OTHER_BOOK exists only on the
     * server at the start, so it can be recommended and then added to the shelf.
     */
    private static final int BOOK = 9001;
    private static final int OTHER_BOOK = 9002;

    /**
     * Reassigned by setup, by reopen and by the recommendation test, so the helpers always act on
     * the most recently opened book.
     */
    private BookBrowserFragment reader;
    private BookShelfFragment shelf;
    /**
     * Kept so a test can pause and resume the shelf, which makes it reload after the database has
     * changed.
     */
    private org.robolectric.android.controller.ActivityController<ActivityBookShelf> shelfController;

    @Before
    public void openTheBookFromTheShelf() throws Exception {
        // The server must be running before books are added to it.
        Pages.startServer();
        // The first chapter is a heading plus 100 numbered sentences, which gives it body to page
        // through and a known first sentence, 免费正文0。, to wait for.
        StringBuilder text = new StringBuilder("第1章 北凉\n");
        for (int i = 0; i < 100; i++) {
            text.append("免费正文").append(i).append("。");
        }
        // Three chapter texts follow the number 3. The third is the paid chapter that the fee page
        // tests reach at index 2.
        ReaderPart.current().addBook(BOOK, "雪中", "烽火", 3, text.toString(), "第2章 江湖\n第二章正文", "第3章 收费\n付费正文");
        ReaderPart.current().addBook(OTHER_BOOK, "剑来", "烽火", 0, "第1章 小镇\n正文");
        // The shelf rows are written before the activity is built, so the shelf's first load finds
        // only this book.
        putOnShelf(BOOK, "雪中");

        shelfController = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        ActivityBookShelf shelfActivity = shelfController.get();
        // Selecting tab 0 first makes getFragment(0) return the shelf fragment.
        shelfActivity.mMainTabFragment.setPosition(0);
        shelf = (BookShelfFragment) shelfActivity.mMainTabFragment.getFragment(0);
        settle();
        // Pages.find returns a BookImageView from the grid, and after putOnShelf the grid holds
        // only the seeded book.
        shelf.itemClickListener.onItemClick(0, Pages.find(shelf.gridShelf, BookImageView.class));
        settle();
        // Robolectric records a started activity but does not launch it, so the intent is taken
        // from the shadow and its activity is built by hand.
        Intent started = shadowOf(shelfActivity).getNextStartedActivity();
        reader = (BookBrowserFragment) Robolectric.buildActivity(Activity_BookBrowser_TXT.class, started).setup().get()
                .getCoverFragmentManager().getTopFragment();
        // The chapter text can arrive after setup returns, so setup counts as done only once the
        // first sentence is on the page.
        Pages.until(() -> pageText().contains("免费正文0。"));
    }

    @Test
    public void itShowsTheServersCatalogReadsTheFreeChapterAndStopsAtAPaidOneWithItsBuyStep() throws Exception {
        assertTrue(pageText().startsWith("第1章 北凉"));
        // A guide overlay can cover the menu, so it is clicked until none shows.
        while (reader.guideUi != null && reader.guideUi.isShowing()) {
            reader.guideUi.mGuideView.performClick();
            settle();
        }
        reader.showReadMenu();
        settle();
        // The read menu entry tagged with MenuItem id 5 opens the chapter list window that is
        // checked next.
        findMenuItem(5).performClick();
        settle();
        ListView catalog = ((WindowUIChapList) reader.mControl.getWindow(BookmarkView.WINDOW_ID)).mListView;
        // One catalog row per seeded chapter; the item at index 2 is the third, paid chapter.
        assertEquals(3, catalog.getAdapter().getCount());
        assertEquals("第3章 收费", String.valueOf(catalog.getAdapter().getItem(2)));
        reader.mControl.dissmiss(BookmarkView.WINDOW_ID);

        // Chapter indices start at 0, so onGotoChap(1) reaches the second chapter's text.
        reader.layoutCore.onGotoChap(1);
        Pages.until(() -> pageText().contains("第二章正文"));
        reader.layoutCore.onGotoChap(2);
        // the server's order for the paid chapter: its price and buy button
        Pages.until(() -> pageText().contains("5 金币") && pageText().contains("购买本章"));

        assertTrue(reader.layoutCore.isHtmlFeePageCur());
        assertTrue(pageText().startsWith("第3章 收费"));
        assertTrue(pageText().contains(reader.getString(com.vellelor.iReaderFree.R.string.book_pre_read_to_be_continued)));
        // the engine reports a tap on the page's buy link; the billing service refuses it
        Matcher buy = Pattern.compile("<a href=\"([^\"]+)\">购买本章<").matcher(new String(reader.onLoadFeeHtml(2).htmlData, "UTF-8"));
        assertTrue(buy.find());
        JNIMessageStrs tap = new JNIMessageStrs();
        tap.str1 = buy.group(1);
        // The captured link goes in str1, as if the engine had reported a tap on it.
        APP.sendMessage(90026, tap);
        Pages.until(() -> ShadowToast.showedToast("unpaid"));
        settle();
        // After the refusal the reader stays on the fee page and shows no paid text. No chapter
        // file is written: the path takes 3 where onGotoChap took index 2.
        assertTrue(reader.layoutCore.isHtmlFeePageCur());
        assertFalse(pageText().contains("付费正文"));
        assertFalse(FILE.isExist(PATH.getSerializedEpubChapPathName(BOOK, 3)));
    }

    @Test
    public void aTapOnTheFeePagesBuyLinkReachesTheServerWhichRefusesIt() throws Exception {
        reader.layoutCore.onGotoChap(2);
        Pages.until(() -> pageText().contains("购买本章"));
        // where the engine lays the link out
        android.graphics.PointF buy = reader.layoutCore.pointOf(pageText().indexOf("购买本章") + 1, true);
        tapAt((int) buy.x + 2, (int) buy.y + 2);
        Pages.until(() -> ShadowToast.showedToast("unpaid"));
        assertFalse(FILE.isExist(PATH.getSerializedEpubChapPathName(BOOK, 3)));
    }

    @Test
    public void oneTapOnTheBuyLinkRightAfterPagingOntoTheFeePageReachesTheServer() throws Exception {
        reader.layoutCore.onGotoChap(1);
        Pages.until(() -> pageText().contains("第二章正文"));
        // Right-edge taps turn pages until the fee page is current. The cap of 10 turns ends the
        // loop if paging stalls, and the single tap that follows must reach the server.
        for (int turns = 0; !reader.layoutCore.isHtmlFeePageCur() && turns < 10; turns++) {
            tapAt(reader.bookView.getWidth() - 10, reader.bookView.getHeight() / 2);
        }
        Pages.until(() -> pageText().contains("购买本章"));
        android.graphics.PointF buy = reader.layoutCore.pointOf(pageText().indexOf("购买本章") + 1, true);
        tapAt((int) buy.x + 2, (int) buy.y + 2);
        Pages.until(() -> ShadowToast.showedToast("unpaid"));
    }

    @Test
    public void rightThirdTapsTurnPastTheRecommendationsAtAChaptersEnd() throws Exception {
        // Without loaded recommendation data, the chapter's end would show no recommendations.
        Pages.until(() -> reader.recommendHelper != null && reader.recommendHelper.recommendBean != null);
        // A tap 10 pixels from the right edge at half height turns forward, and it is repeated
        // until the chapter index leaves 0.
        while (reader.layoutCore.getChapIndexCur() == 0) {
            tapAt(reader.bookView.getWidth() - 10, reader.bookView.getHeight() / 2);
        }
        Pages.until(() -> Pages.findText(page(), "剑来") != null);

        // Index 2 after one more right tap shows that the tap over the recommendations was taken
        // as a page turn.
        tapAt(reader.bookView.getWidth() - 10, reader.bookView.getHeight() / 2);
        assertEquals(2, reader.layoutCore.getChapIndexCur());
    }

    @Test
    public void readAloudAndDownloadWithoutThePrivilegeSayWhy() throws Exception {
        for (String entry : new String[]{"朗读", "下载"}) {
            // Reset on each pass, so the assertion sees only the toast for this entry.
            ShadowToast.reset();
            tapAt(reader.bookView.getWidth() / 2, reader.bookView.getHeight() / 2);
            Pages.findText(reader.readMenuBar, entry).performClick();
            settle();
            assertTrue(ShadowToast.showedToast("该功能为会员特权，开通会员后可用"));
            // The window is closed so the next pass can open the menu again from a tap.
            reader.mControl.dissmiss(900000000);
            settle();
        }
        // The refused read-aloud must not have created a speech player.
        assertFalse(reader.ttsController.isPlayerCreated());
    }

    @Test
    public void theUpdateReminderTurnsOnThenOffAndTheToastSaysWhich() throws Exception {
        Pages.signIn("13800138028");
        // Pairs of menu entry and expected toast. The entry's label changes once the reminder is
        // on, so the second pair uses the other label.
        String[][] taps = {{"更新提醒", "已开启更新提醒"}, {"关闭更新提醒", "已关闭更新提醒"}};
        for (String[] tap : taps) {
            ShadowToast.reset();
            openMoreMenu(tap[0]);
            Pages.until(() -> ShadowToast.showedToast(tap[1]));
            reader.mControl.dissmiss(900000000);
            settle();
        }
    }

    @Test
    public void backOnTheReadersCircleReturnsToTheBook() throws Exception {
        openMoreMenu("书友圈");
        Activity_BookBrowser_TXT activity = (Activity_BookBrowser_TXT) reader.getActivity();
        // Opening the entry puts a WebFragment above the reader.
        assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof com.torbedor.iReader.ui.fragment.WebFragment);
        // what the engine reports while the page is on top ends there, without overflowing
        reader.layoutCore.onNextPage(0, 0);
        settle();

        // Back is sent as a down and up pair, as a key press would arrive.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle();
        // Back must close only the web page: the activity keeps running and the reader is on top
        // again.
        assertFalse(activity.isFinishing());
        assertEquals(reader, activity.getCoverFragmentManager().getTopFragment());
    }

    // an entry of the read menu's 更多
    private void openMoreMenu(String entry) {
        // A centre tap opens the read menu.
        tapAt(reader.bookView.getWidth() / 2, reader.bookView.getHeight() / 2);
        Pages.findText(reader.readMenuBar, "更多").performClick();
        settle();
        // The popup is not a child of the menu bar, so it is taken as the application's latest
        // popup window.
        Pages.findText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry).performClick();
        settle();
    }

    private void tapAt(int x, int y) {
        // A showing guide would take the touch, so it is dismissed first.
        while (reader.guideUi != null && reader.guideUi.isShowing()) {
            reader.guideUi.mGuideView.performClick();
            settle();
        }
        long time = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag. The settle
        // that follows lets the resulting handlers run.
        reader.bookView.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        reader.bookView.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void aChapterEndRecommendsTheServersOtherBookAndAddingItPutsItOnTheShelf() throws Exception {
        Pages.until(() -> reader.recommendHelper != null && reader.recommendHelper.recommendBean != null);
        // past the first chapter's end
        while (reader.layoutCore.getChapIndexCur() == 0) {
            // Pages are turned through the engine's callback here, not by touches.
            reader.layoutCore.onNextPage(0, 0);
        }
        Pages.until(() -> Pages.findText(page(), "剑来") != null);
        // Before the click, the recommended book has no shelf row.
        assertFalse(DBAdapter.getInstance().queryBookIDIsExist(OTHER_BOOK));

        Pages.findText(page(), reader.getString(com.vellelor.iReaderFree.R.string.add_to_bookshelf)).performClick();
        settle();

        assertTrue(DBAdapter.getInstance().queryBookIDIsExist(OTHER_BOOK));
        // the button says the book is on the shelf, and back there the shelf shows it by its title
        assertNotNull(Pages.findText(page(), reader.getString(com.vellelor.iReaderFree.R.string.toast_add_bookshelf_success)));
        // Pausing and resuming the shelf makes it reread the database.
        shelfController.pause().resume();
        settle();
        // Laying out the window gives the grid its children before they are scanned.
        Pages.layout(shelf.getActivity().getWindow().getDecorView());
        BookImageView added = null;
        // The cover whose first item is named 剑来 is chosen; if several match, the last one wins.
        for (int i = 0; i < shelf.gridShelf.getChildCount(); i++) {
            BookImageView cover = (BookImageView) shelf.gridShelf.getChildAt(i);
            if (cover.getBookItem(0) != null && "剑来".equals(cover.getBookItem(0).name)) {
                added = cover;
            }
        }
        assertNotNull(added);
        // a tap opens it in the reader, at the server's first chapter
        shelf.itemClickListener.onItemClick(0, added);
        settle();
        Intent started = shadowOf(shelf.getActivity()).getNextStartedActivity();
        reader = (BookBrowserFragment) Robolectric.buildActivity(Activity_BookBrowser_TXT.class, started).setup().get()
                .getCoverFragmentManager().getTopFragment();
        Pages.until(() -> pageText().contains("第1章 小镇"));
    }

    @Test
    public void theUpdateReminderWithNotificationsOffLeadsToTheSettingsAndIsAskedOnceTheyAreOn() throws Exception {
        Pages.signIn("13900000031");
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // With notifications disabled, asking for the reminder brings up a dialog whose 去设置 button
        // is clicked next.
        shadowOf(notifications).setNotificationsEnabled(false);
        askForTheUpdateReminder();
        Pages.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置").performClick();
        settle();

        // Settings is started for a result, so the result can be handed back to the reader below.
        ShadowActivity.IntentForResult toSettings = shadowOf(reader.getActivity()).getNextStartedActivityForResult();
        assertEquals(ActivityMySetting.class.getName(), toSettings.intent.getComponent().getClassName());
        ActivityController<ActivityMySetting> settings = Robolectric.buildActivity(ActivityMySetting.class, toSettings.intent).setup();
        Pages.findText(settings.get().getWindow().getDecorView(), "通知：已关闭，点击去开启").performClick();
        // The settings row opens the system's per-app notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings.get()).getNextStartedActivity().getAction());
        // turned on there, and back
        shadowOf(notifications).setNotificationsEnabled(true);
        // Resuming refreshes the row's label to the new notification state.
        settings.pause().resume();
        assertNotNull(Pages.findText(settings.get().getWindow().getDecorView(), "通知：已开启"));
        settings.get().finish();
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
        // Robolectric does not route the result between activities, so it is delivered to the
        // reader by hand.
        shadowOf(reader.getActivity()).receiveResult(toSettings.intent, Activity.RESULT_OK, null);
        settle();

        ShadowToast.reset();
        // With notifications on, the same request now turns the reminder on directly.
        askForTheUpdateReminder();
        Pages.until(() -> ShadowToast.showedToast("已开启更新提醒"));
        ShadowToast.reset();
        askForTheUpdateReminder("关闭更新提醒");
        Pages.until(() -> ShadowToast.showedToast("已关闭更新提醒"));
    }

    private void askForTheUpdateReminder() {
        askForTheUpdateReminder("更新提醒");
    }

    /**
     * Unlike openMoreMenu, this opens the read menu through showReadMenu instead of a centre tap.
     */
    private void askForTheUpdateReminder(String item) {
        while (reader.guideUi != null && reader.guideUi.isShowing()) {
            reader.guideUi.mGuideView.performClick();
            settle();
        }
        reader.showReadMenu();
        settle();
        Pages.findText(reader.readMenuBar, "更多").performClick();
        settle();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Pages.findText(more.getContentView(), item).performClick();
        settle();
    }

    private android.view.View findMenuItem(int id) {
        return findMenuItem(reader.readMenuBar, id);
    }

    /**
     * Depth-first search in child order for a view tagged with a MenuItem of the given id. The
     * first match is returned, and null if no view matches.
     */
    private static android.view.View findMenuItem(android.view.View view, int id) {
        if (view.getTag() instanceof MenuItem && ((MenuItem) view.getTag()).mId == id) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = findMenuItem(((android.view.ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private MainView page() {
        // Fails the test if the book view holds no MainView.
        MainView page = Pages.find(reader.bookView, MainView.class);
        assertNotNull(page);
        return page;
    }

    private String pageText() {
        // String.valueOf turns a null text into "null", so contains checks never throw.
        return String.valueOf(page().mTextView.getText());
    }

    // the server's online book alone on the shelf, after what the welcome screen's thread does at a
    // start (the app's folders and their pages)
    static void putOnShelf(int id, String name) {
        APP.initOnThread();
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every existing row is deleted so that the new book is alone on the shelf.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        BookShelfManager.getInstance().reset();
        BookItem book = new BookItem(PATH.getSerializedEpubBookDir(id));
        book.mName = name;
        book.mType = 24;
        book.mBookID = id;
        book.mClass = DBAdapter.CLASS_SHELF;
        // Setup fails if insertBook returns a negative value.
        assertTrue(DBAdapter.getInstance().insertBook(book) >= 0);
        // Tells the shelf that the database changed.
        BookShelf.getInstance().notifyShelfChanged();
    }

    static void settle() {
        try {
            // The pause gives other threads time to progress; an interrupt only cuts it short.
            Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
        // Runs main looper tasks that are due within the next second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theUpdateReminderStaysAsSetAfterLeavingAndReopeningTheBook() throws Exception {
        Pages.signIn("13800138035");
        openMoreMenu("更新提醒");
        Pages.until(() -> ShadowToast.showedToast("已开启更新提醒"));
        reader.mControl.dissmiss(900000000);
        // After reopening, the menu offers to switch the reminder off, so the setting was kept.
        ActivityController<Activity_BookBrowser_TXT> book = reopen();
        assertNotNull(moreMenuEntry("关闭更新提醒"));

        // away from the book (home) and back to it
        book.pause().stop().restart().start().resume();
        settle();
        ShadowToast.reset();
        // The entry must still work after the activity was stopped and restarted.
        moreMenuEntry("关闭更新提醒").performClick();
        settle();
        Pages.until(() -> ShadowToast.showedToast("已关闭更新提醒"));
        reader.mControl.dissmiss(900000000);
        reopen();
        assertNotNull(moreMenuEntry("更新提醒"));
    }

    // the book closed (back) and opened again from the shelf
    private ActivityController<Activity_BookBrowser_TXT> reopen() throws Exception {
        settle();
        // Finishing the activity stands in for leaving the book with back.
        reader.getActivity().finish();
        settle();
        shelf.itemClickListener.onItemClick(0, Pages.find(shelf.gridShelf, BookImageView.class));
        settle();
        // As in setup, the started intent is built into a new activity by hand.
        ActivityController<Activity_BookBrowser_TXT> book = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                shadowOf(shelf.getActivity()).getNextStartedActivity()).setup();
        reader = (BookBrowserFragment) book.get().getCoverFragmentManager().getTopFragment();
        // Waits for the first chapter to be laid out again, as setup does.
        Pages.until(() -> pageText().contains("免费正文0。"));
        return book;
    }

    // the read menu's 更多 popup, open, and its entry
    private android.view.View moreMenuEntry(String entry) {
        tapAt(reader.bookView.getWidth() / 2, reader.bookView.getHeight() / 2);
        Pages.findText(reader.readMenuBar, "更多").performClick();
        settle();
        // The entry is returned unclicked, so the popup stays open for the caller.
        return Pages.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
    }
}
