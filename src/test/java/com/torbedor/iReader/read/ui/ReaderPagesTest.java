/*
 * Drives the reader's secondary pages under Robolectric against the local server. Setup puts a
 * three-chapter book on the server and the shelf, taps it on the shelf, builds the reader from the
 * intent the shelf started, and dismisses any guide overlay. Each test reaches a page through a
 * menu tap or a handler message. It then uses next to pick out the started intent, open to stop
 * the reader and build the page, and back to finish the page, deliver its result and resume the
 * reader. Web pages are checked by fetching their last loaded address from the local server
 * instead of rendering them.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.OnlineBookTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.knowledge.ui.ActivityKnowledge;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.window.WindowControl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import a7.GraphKeywordManager;
import server.LocalServer;
import server.ReadPagesPart;
import server.ReaderPart;
import server.ShelfPart;

// The reader's pages that open from its menus and pages: 更多设置, 护眼, a word's knowledge page and
// the fee pages, each from the shelf's online book.
@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {

    /**
     * The book id, used for the server's book and for the keys and paths the app derives from it,
     * such as the graph_keyword_9101_0 preference and the serialized chapter file.
     */
    private static final int BOOK = 9101;

    /**
     * Kept so a test can pause and resume the shelf and have it re-apply state that changed while
     * it was in the background.
     */
    private ActivityController<ActivityBookShelf> shelf;
    /**
     * Its controller is what open and back pause, stop, restart and resume, and whose shadow
     * records the activities the reader starts.
     */
    private ActivityController<Activity_BookBrowser_TXT> readerScreen;
    /**
     * The reader activity's top cover fragment; the tests drive the menus, handler and page views
     * through its fields.
     */
    private BookBrowserFragment reader;

    @Before
    public void openTheBookFromTheShelf() throws Exception {
        Pages.startServer();
        // The first chapter repeats a numbered sentence 100 times, so text with index 0 shows only
        // while the reader is at the start of chapter 1.
        StringBuilder first = new StringBuilder("第1章 北凉\n");
        for (int i = 0; i < 100; i++) {
            first.append("徐凤年读书").append(i).append("。");
        }
        // Three chapters are given with a count of 3; the third is the paid one the fee tests
        // reach with onGotoChap(2), and the second's body also contains the keyword the knowledge
        // tests use.
        ReaderPart.current().addBook(BOOK, "雪中", "烽火", 3, first.toString(), "第2章 江湖\n徐凤年出了城", "第3章 收费\n付费正文");
        OnlineBookTest.putOnShelf(BOOK, "雪中");
        // the server's configuration, which the shelf takes as it shows, turns the knowledge keywords on
        ShelfPart.current().setBody(ShelfPart.CONFIG, new JSONObject().put("switch_knowledge", true));
        // Tab 0 is taken as the shelf page; the item at index 0 is the only book put there.
        shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        shelf.get().mMainTabFragment.setPosition(0);
        BookShelfFragment shelfPage = (BookShelfFragment) shelf.get().mMainTabFragment.getFragment(0);
        settle();
        shelfPage.itemClickListener.onItemClick(0, Pages.find(shelfPage.gridShelf, BookImageView.class));
        settle();
        // The reader is built from the intent the shelf's tap actually started, so it opens with
        // whatever extras the shelf puts in.
        readerScreen = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, shadowOf(shelf.get()).getNextStartedActivity()).setup();
        reader = (BookBrowserFragment) readerScreen.get().getCoverFragmentManager().getTopFragment();
        // The first page shows the opening sentence only after the chapter has been fetched and
        // laid out, which is asynchronous.
        Pages.until(() -> pageText().contains("徐凤年读书0。"));
        // One guide can follow another, so clicks repeat until none is showing.
        while (reader.guideUi != null && reader.guideUi.isShowing()) {
            reader.guideUi.mGuideView.performClick();
            settle();
        }
    }

    @After
    public void forgetWhatTheTestSet() {
        // the app's settings objects outlive a test: the next one starts from the defaults
        SPHelper.getInstance().setBoolean("switch_knowledge", false);
        // An empty string replaces the keyword list the knowledge test stores for chapter 0 of
        // this book.
        SPHelper.getInstance().setString("graph_keyword_" + BOOK + "_0", "");
        GraphKeywordManager.getInstance().close(null);
        // After the read preferences are cleared, load(false) rebuilds the in-memory config from
        // them, so both the file and the singleton are back at defaults.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config_Read.SP_NAME, 0).edit().clear().commit();
        ConfigMgr.getInstance().load(false);
    }

    @Test
    public void theMenusMoreSettingsSetsTheRestReminderThatTheBookThenShows() throws Exception {
        // Opens the read menu, then goes from its settings panel to the full settings page.
        // Picking 15 minutes there is reported back to the reader through back.
        reader.showReadMenu();
        settle();
        tap(reader.readMenuBar, "设置");
        tap(reader.readMenuBar, "去设置");
        ShadowActivity.IntentForResult opened = next(ActivityReaderSetting.class);
        Activity page = open(ActivityReaderSetting.class, opened);

        View screen = page.getWindow().getDecorView();
        assertNotNull(Pages.findText(screen, "更多设置"));
        assertNotNull(Pages.findText(screen, "显示底部信息栏"));
        Pages.findText(screen, "15分钟").performClick();
        back(page, opened);

        // fifteen minutes of reading later, the book reminds the reader to rest
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        assertNotNull(next(Activity_RestMinder.class));
    }

    @Test
    public void protectEyesLaysAWarmLayerOverTheReaderAndTheShelfUntilItIsTurnedOff() throws Exception {
        reader.showReadMenu();
        settle();
        tap(reader.readMenuBar, "亮度");
        tap(reader.readMenuBar, "护眼模式");
        // Robolectric records a started service without running it, so the test builds the service
        // from that intent and delivers the command itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenFilterService.class.getName(), start.getComponent().getClassName());
        // Start ids 1 and 2 stand for the first and second command; the second comes from the same
        // menu entry tapped again.
        ServiceController<ScreenFilterService> filter = Robolectric.buildService(ScreenFilterService.class, start).create().startCommand(0, 1);
        assertNotNull(layerOf(readerScreen.get()));
        // The shelf finds the filter view only after a pause and resume, since it was in the
        // background when the filter turned on.
        shelf.pause().resume();
        assertNotNull(layerOf(shelf.get()));

        tap(reader.readMenuBar, "护眼模式");
        // After the second command, layerOf returns null for both screens: the tagged view is gone
        // from each decor view.
        filter.startCommand(0, 2);
        assertNull(layerOf(readerScreen.get()));
        assertNull(layerOf(shelf.get()));
    }

    @Test
    public void aKeywordsKnowledgePageLinksTheChapterThatNamesItAndTheLinkTakesTheBookThere() throws Exception {
        // the knowledge switch and the chapter's keywords, as the app keeps them
        SPHelper.getInstance().setBoolean("switch_knowledge", true);
        SPHelper.getInstance().setString("graph_keyword_" + BOOK + "_0", "徐凤年");
        // With the switch on and chapter 0's keywords stored, the manager is opened on the reader
        // activity before the message is handled.
        GraphKeywordManager.getInstance().open(readerScreen.get());
        // The message goes straight to the reader's handler rather than through a tap on the page;
        // arg1 and arg2 are passed as given and only the knowledge page it starts is checked.
        Message tap = Message.obtain();
        tap.what = 90023;
        tap.arg1 = 0;
        tap.arg2 = -5;
        reader.handleMessage(tap);
        ShadowActivity.IntentForResult opened = next(ActivityKnowledge.class);
        Activity page = open(ActivityKnowledge.class, opened);

        WebView web = webOf(page);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(URL.URL_KNOWLEDGE + "bid=" + BOOK));
        // The regex takes the href of the anchor whose text is the second chapter's title in the
        // HTML the server answers for the loaded address.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">第2章 江湖<").matcher(fetch(loaded));
        assertTrue(link.find());
        // Following that link is intercepted by the page's client (true), which finishes the page
        // with a result code. Back delivers that code to the reader, which is then expected to
        // show chapter 2.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        assertTrue(page.isFinishing());
        assertEquals(12290, shadowOf(page).getResultCode());
        back(page, opened);

        Pages.until(() -> pageText().startsWith("第2章 江湖"));
        // The float view appears once the reader has moved away from where the keyword was tapped.
        assertEquals(View.VISIBLE, reader.knowledgeFloatView.getVisibility());

        // the float view goes back to where the word was and brings its page again
        Util.resetLastClickTime();
        reader.knowledgeFloatView.performClick();
        Activity again = open(ActivityKnowledge.class, next(ActivityKnowledge.class));
        assertTrue(pageText().startsWith("第1章 北凉"));
        // The second knowledge page loads the same address as the first, so the float view keeps
        // the original word and position.
        assertEquals(loaded, shadowOf(webOf(again)).getLastLoadedUrl());
    }

    @Test
    public void aPaidChaptersBatchBuyOpensTheServersFeePageWhoseBuyIsRefused() throws Exception {
        // Index 2 is the third, paid chapter; its page shows the fee HTML with a batch-buy link
        // instead of body text.
        reader.layoutCore.onGotoChap(2);
        Pages.until(() -> pageText().contains("批量购买"));
        // The batch link is read from the same fee HTML the reader renders, decoded as UTF-8.
        Matcher batch = Pattern.compile("<a href=\"([^\"]+)\">批量购买<").matcher(new String(reader.onLoadFeeHtml(2).htmlData, "UTF-8"));
        assertTrue(batch.find());
        // The link's address rides in str1 of a JNIMessageStrs sent as an app message, as a tap on
        // the rendered link would deliver it.
        JNIMessageStrs tap = new JNIMessageStrs();
        tap.str1 = batch.group(1);
        APP.sendMessage(90026, tap);
        settle();
        ShadowActivity.IntentForResult opened = next(ActivityFee.class);
        Activity page = open(ActivityFee.class, opened);

        String fee = fetch(shadowOf(webOf(page)).getLastLoadedUrl());
        assertTrue(fee.contains("第3章 收费"));
        assertTrue(buyRefused(fee));
        back(page, opened);
        // After the refused purchase, no serialized file exists for chapter 3.
        assertFalse(FILE.isExist(PATH.getSerializedEpubChapPathName(BOOK, 3)));
    }

    @Test
    public void theReFeePageShowsItsFeePageWhileTheBookWaitsAndClosingItGivesTheBookBack() throws Exception {
        // The address the re-fee page opens is set on the reader before the message that shows it.
        reader.reFeeUrl = URL.URL_PACKORDER + "&bid=" + BOOK + "&cid=3";
        reader.getHandler().sendEmptyMessage(627);
        settle();
        ShadowActivity.IntentForResult opened = next(ActivityReFee.class);
        // While the fee page is up, the book view is disabled; back must re-enable it.
        assertFalse(reader.bookView.isEnabled());
        Activity page = open(ActivityReFee.class, opened);

        String fee = fetch(shadowOf(webOf(page)).getLastLoadedUrl());
        assertTrue(fee.contains("第3章 收费"));
        assertTrue(buyRefused(fee));
        back(page, opened);
        assertTrue(reader.bookView.isEnabled());
    }

    @Test
    public void withTheStatusBarShownTheMenuOpensAndClosesTenTimesAndTheReaderComesToRest() throws Exception {
        reader.showReadMenu();
        settle();
        tap(reader.readMenuBar, "设置");
        tap(reader.readMenuBar, "去设置");
        ShadowActivity.IntentForResult opened = next(ActivityReaderSetting.class);
        Activity page = open(ActivityReaderSetting.class, opened);
        ((View) Pages.findText(page.getWindow().getDecorView(), "显示状态栏").getParent()).performClick();
        // These steps match back except its settle. With the status bar shown, a layout may keep
        // asking for frames, so comesToRest checks that the looper drains by itself within a
        // bound.
        page.finish();
        shadowOf(readerScreen.get()).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        readerScreen.restart().resume();
        assertTrue(ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
        assertTrue(comesToRest());

        while (reader.guideUi != null && reader.guideUi.isShowing()) {
            reader.guideUi.mGuideView.performClick();
            settle();
        }
        // Each round taps the page's middle to open the menu, then the menu window's middle to
        // close it. Ten rounds must leave no self-renewing task on the looper.
        for (int i = 0; i < 10; i++) {
            tapTheMiddle(reader.bookView);
            assertTrue(reader.mControl.isShowing(WindowControl.ID_MENU));
            tapTheMiddle(reader.mControl.getWindow(WindowControl.ID_MENU));
            assertFalse(reader.mControl.isShowing(WindowControl.ID_MENU));
        }
        assertTrue(comesToRest());
    }

    // the main looper runs what is due until nothing is; a layout that asks for the next frame
    // keeps a task due for ever, so this gives up after a bounded number of them
    private static boolean comesToRest() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // At most 1000 tasks run; a looper still busy after that counts as not at rest.
        for (int i = 0; i < 1000 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        return main.isIdle();
    }

    // the page's buy link, followed, is answered unpaid
    private static boolean buyRefused(String fee) throws Exception {
        // The pattern needs the link text to be exactly the buy label right after the tag's
        // closing bracket, so the batch-buy link, whose text has more characters before it, does
        // not match.
        Matcher buy = Pattern.compile("<a href=\"([^\"]+)\">购买<").matcher(fee);
        return buy.find() && fetch(buy.group(1)).contains("余额不足");
    }

    private ShadowActivity.IntentForResult next(Class<? extends Activity> page) {
        // Searches the reader's started-for-result activities first, then its plainly started
        // ones, returning the first whose component class is the page. Both queues are consumed as
        // it goes, so non-matching intents passed over are gone, and null means neither queue had
        // the page.
        for (ShadowActivity.IntentForResult started = shadowOf(readerScreen.get()).getNextStartedActivityForResult(); started != null;
                started = shadowOf(readerScreen.get()).getNextStartedActivityForResult()) {
            if (page.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        for (Intent started = shadowOf(readerScreen.get()).getNextStartedActivity(); started != null;
                started = shadowOf(readerScreen.get()).getNextStartedActivity()) {
            if (page.getName().equals(started.getComponent().getClassName())) {
                // A plainly started intent is wrapped with request code -1, so back can deliver
                // its result the same way.
                return new ShadowActivity.IntentForResult(started, -1, null);
            }
        }
        return null;
    }

    // the page comes over the reader
    private Activity open(Class<? extends Activity> page, ShadowActivity.IntentForResult opened) {
        // The reader is paused and stopped before the page is built, in the order Android uses
        // when another activity covers it.
        readerScreen.pause().stop();
        return Robolectric.buildActivity(page, opened.intent).setup().get();
    }

    // the page closes and the reader comes back with its answer
    private void back(Activity page, ShadowActivity.IntentForResult opened) {
        page.finish();
        // The page's result code and intent go to the reader's result handling under the original
        // intent, then the reader restarts and resumes as on return.
        shadowOf(readerScreen.get()).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        readerScreen.restart().resume();
        settle();
    }

    private static WebView webOf(Activity page) {
        // The page must be an ActivityWeb whose top cover fragment is a WebFragment; otherwise the
        // casts throw.
        return ((WebFragment) ((ActivityWeb) page).getCoverFragmentManager().getTopFragment()).getWebView();
    }

    // what the page's web view shows: the server's answer for its address
    private static String fetch(String url) throws Exception {
        // The address must begin with the local server's base URL. Only the remainder, the path
        // and query, is sent.
        return Pages.send(url.substring(LocalServer.baseUrl().length()));
    }

    private static View layerOf(Activity screen) {
        // Looks up the filter's view by its tag in the screen's decor view; null means no filter
        // layer is on that screen.
        return screen.getWindow().getDecorView().findViewWithTag(ScreenFilterService.FILTER_COLOR);
    }

    // a tap on the text's row or button
    private static void tap(View root, String text) {
        View view = Pages.findText(root, text);
        // Climbs from the label to the first ancestor with a click listener; the label must sit
        // inside a clickable view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    // a tap on the middle of the page, or of the menu over it
    private static void tapTheMiddle(View view) {
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, with no move events in between.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2, view.getHeight() / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
        settle();
    }

    private String pageText() {
        // The reader's current page is the MainView inside the book view; its text view holds the
        // shown text.
        MainView page = Pages.find(reader.bookView, MainView.class);
        assertNotNull(page);
        return String.valueOf(page.mTextView.getText());
    }

    @Test
    public void keywordModeMarksTheWordTheServerKnowsInTheChapterAndATapOnItOpensItsKnowledgePage() throws Exception {
        // The server learns the word, and the test waits for the knowledge switch, which the shelf
        // set from the server's config in setup.
        ReadPagesPart.current().addWord("徐凤年");
        Pages.until(() -> SPHelper.getInstance().getBoolean("switch_knowledge", false));
        reader.showReadMenu();
        settle();
        tap(reader.readMenuBar, "更多");
        // The more-menu opens as a popup window, so the keyword-mode entry is found in the latest
        // popup's content.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "知识图谱");

        // the page marks the word where the chapter names it
        int at = pageText().indexOf("徐凤年");
        Pages.until(() -> {
            CharSequence shown = Pages.find(reader.bookView, MainView.class).mTextView.getText();
            UnderlineSpan[] marks = shown instanceof Spanned ? ((Spanned) shown).getSpans(at, at + 1, UnderlineSpan.class) : null;
            return marks != null && marks.length > 0 && ((Spanned) shown).getSpanEnd(marks[0]) == at + 3;
        });
        // a tap on the page closes the menu (and a guide that then shows), and one on the word opens
        // its knowledge page
        View screen = readerScreen.get().getWindow().getDecorView();
        // A tap on the middle of the whole screen closes the menu before the word can be tapped.
        tapAt(screen, screen.getWidth() / 2, screen.getHeight() / 2);
        while (reader.guideUi != null && reader.guideUi.isShowing()) {
            reader.guideUi.mGuideView.performClick();
            settle();
        }
        // The point of the word's second character, nudged by 2 pixels, puts the tap inside the
        // word rather than on its edge.
        PointF word = reader.layoutCore.pointOf(at + 1, true);
        tapAt(reader.bookView, word.x + 2, word.y + 2);

        ShadowActivity.IntentForResult opened = next(ActivityKnowledge.class);
        assertNotNull(opened);
        Activity page = open(ActivityKnowledge.class, opened);
        String shown = fetch(shadowOf(webOf(page)).getLastLoadedUrl());
        // The knowledge page names the word and links both chapters that contain it.
        assertTrue(shown, shown.contains("<h1>徐凤年</h1>") && shown.contains("第1章 北凉") && shown.contains("第2章 江湖"));
    }

    @Test
    public void theFeeMessageWithNoChapterHeldOpensAFeePageThatClosesAtOnceAndGivesTheBookBack() throws Exception {
        // With no chapter held, the message opens a fee page that finishes at once with
        // RESULT_CANCELED. The book view is disabled only while that page is up, and the reader
        // stays on the first page.
        reader.getHandler().sendEmptyMessage(600);
        settle();
        ShadowActivity.IntentForResult opened = next(ActivityFee.class);
        assertFalse(reader.bookView.isEnabled());
        Activity page = open(ActivityFee.class, opened);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        back(page, opened);
        assertTrue(reader.bookView.isEnabled());
        assertTrue(pageText().contains("徐凤年读书0。"));
    }

    private static void tapAt(View view, float x, float y) {
        // Same down-and-up pair as tapTheMiddle, at a given point in the view's coordinates.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
