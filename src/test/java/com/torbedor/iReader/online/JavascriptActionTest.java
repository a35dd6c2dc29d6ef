/*
 * Robolectric tests for JavascriptAction, the "ireader" bridge that the store's web pages use to
 * send commands to the app. Before each test, the setup starts the local server, signs in a
 * reader, registers book 9101 with the shelf and reader parts, empties the book database and
 * builds ActivityBookShelf. storeBooksPage() switches to the store tab, follows the first link on
 * the channel page through the WebViewClient, and returns the page that opens. tap() takes a
 * button's command from that page's HTML and passes it to do_command, just as the page script
 * would. The tests cover download and reading, a browse task's countdown, an unknown action, which
 * chapter files end up on disk, and opening a book at a chosen chapter.
 */
package com.torbedor.iReader.online;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.fragment.TaskWebFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.book.BookItem2;
import app.misc.BookShelf;
import server.LocalServer;
import server.ReaderPart;
import server.ShelfPart;

@RunWith(RobolectricTestRunner.class)
public class JavascriptActionTest {

    /**
     * The id used for the shelf part, the reader part, the database lookups and the chapter file
     * paths.
     */
    private static final int BOOK = 9101;

    private ActivityBookShelf shelf;

    @Before
    public void theStoreHoldsABook() throws Exception {
        // The server is started before any book is registered with its parts.
        Pages.startServer();
        // a signed-in reader, whose shelf asks for the store's channels
        Pages.signIn("13900000026");
        ShelfPart.current().addBook(BOOK, "剑来", "烽火");
        // the store opens on 精选, which lists the store's books (a test before may have picked another channel)
        ChannelManager.getInstance().setPreferChannel("choice");
        ReaderPart.current().addBook(BOOK, "剑来", "烽火", 3, "第1章 小镇\n小镇正文", "第2章 江湖\n江湖正文", "第3章 收费\n付费正文");
        APP.initOnThread();
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every book is removed so that queryBookID(BOOK) starts out null; the unknown-action test
        // depends on this.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // Work that the shelf posts while starting runs before each test begins.
        ShadowLooper.idleMainLooper();
    }

    // the page a tap on a store book's link opens, as the web view hands the link on
    private WebFragment storeBooksPage() throws Exception {
        // The main looper is advanced by MainTabFragment.TIME_LIMIT_TAB_CLICK and Util's last
        // click time is reset, both before tab 1 is clicked.
        ShadowLooper.idleMainLooper(MainTabFragment.TIME_LIMIT_TAB_CLICK, TimeUnit.MILLISECONDS);
        Util.resetLastClickTime();
        shelf.mMainTabFrameLayout.getTabAt(1).performClick();
        BookLibraryFragment store = (BookLibraryFragment) shelf.mMainTabFragment.getCurrentItemFragment();
        until(() -> {
            // The decor view is laid out on each poll; the wait ends once the store's current
            // child is a WebFragment that has loaded a URL.
            Pages.layout(shelf.getWindow().getDecorView());
            return store.getCurChildFragment() instanceof WebFragment
                    && shadowOf(((WebFragment) store.getCurChildFragment()).getWebView()).getLastLoadedUrl() != null;
        });
        WebView channel = ((WebFragment) store.getCurChildFragment()).getWebView();
        // Only the first <a href> on the channel page is followed.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">").matcher(pageOf(channel));
        assertTrue(link.find());
        // shouldOverrideUrlLoading must return true for the link; after idling, the opened page is
        // the top cover fragment.
        assertTrue(shadowOf(channel).getWebViewClient().shouldOverrideUrlLoading(channel, link.group(1)));
        ShadowLooper.idleMainLooper();
        return (WebFragment) shelf.getCoverFragmentManager().getTopFragment();
    }

    private static String pageOf(WebView view) throws Exception {
        // The page is fetched again by its path, which is the last loaded URL minus
        // LocalServer.baseUrl(); for example, baseUrl() + "/store/channel?key=choice" is sent as
        // "/store/channel?key=choice".
        return Pages.send(shadowOf(view).getLastLoadedUrl().substring(LocalServer.baseUrl().length()));
    }

    // what the page's script does on a tap of the button: hands the bridge its command
    private static void tap(WebFragment page, String button) throws Exception {
        // The regex takes the value attribute of the tag whose text is the button label, allowing
        // other attributes after the value; the label goes into the pattern unescaped.
        Matcher command = Pattern.compile("value=\"([^\"]*)\"[^>]*>" + button + "<").matcher(pageOf(page.getWebView()));
        assertTrue(command.find());
        JavascriptAction bridge = (JavascriptAction) shadowOf(page.getWebView()).getJavascriptInterface("ireader");
        // Only &quot; and &amp; are decoded before the command reaches the bridge.
        bridge.do_command(command.group(1).replace("&quot;", "\"").replace("&amp;", "&"));
    }

    private static boolean onTheShelf(int bookId) {
        // The check scans the books that BookShelf returns for getBooks(100).
        for (BookItem2 book : BookShelf.getInstance().getBooks(100)) {
            if (book.bookId == bookId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aStoreBooksPageDownloadsTheBookOntoTheShelfAndReadsIt() throws Exception {
        WebFragment page = storeBooksPage();
        assertTrue(pageOf(page.getWebView()).contains("<title>剑来</title>"));

        tap(page, "下载");
        // The download finishes asynchronously, so the shelf is polled.
        until(() -> onTheShelf(BOOK));
        assertEquals("剑来", DBAdapter.getInstance().queryBookID(BOOK).mName);

        tap(page, "立即阅读");
        until(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        Intent started = shadowOf(shelf).getNextStartedActivity();
        // The shadow only records the started intent, so the reader activity is built from that
        // intent by hand.
        BookBrowserFragment reader = (BookBrowserFragment) Robolectric.buildActivity(Activity_BookBrowser_TXT.class, started)
                .setup().get().getCoverFragmentManager().getTopFragment();
        // The wait ends when the reader's text view starts with the first chapter's heading.
        until(() -> String.valueOf(Pages.find(reader.bookView, MainView.class).mTextView.getText()).startsWith("第1章 小镇"));
        // the store's refreshed channel list, which the reader does not handle, arrives while it reads
        APP.sendEmptyMessage(210006);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPagesBrowseCommandOpensItsTaskPageWithItsTimer() throws Exception {
        WebFragment page = storeBooksPage();
        JavascriptAction bridge = (JavascriptAction) shadowOf(page.getWebView()).getJavascriptInterface("ireader");

        bridge.do_command("{\"Action\":\"browse\",\"Data\":{\"Title\":\"浏览任务\",\"Time\":30,\"Url\":[\""
                + LocalServer.baseUrl() + "/store/channel?key=choice\"]}}");
        until(() -> shelf.getCoverFragmentManager().getTopFragment() instanceof TaskWebFragment);
        TaskWebFragment task = (TaskWebFragment) shelf.getCoverFragmentManager().getTopFragment();
        // The tip text is built from the command's Time of 30.
        assertEquals("浏览页面30秒", String.valueOf(task.tipView.getText()));
        // the page has loaded: the timer counts the seconds down
        WebView view = task.getWebView();
        // The shadow WebView does not load pages, so onPageFinished is called by hand to start the
        // timer.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        // the timer has started (its first tick), then the next tick takes one second off
        until(() -> "浏览页面29秒".equals(String.valueOf(task.tipView.getText())));
        // The looper is advanced 100 ms per poll until the text leaves 29; the next assert then
        // requires exactly 28, so no tick is skipped.
        until(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !"浏览页面29秒".equals(String.valueOf(task.tipView.getText()));
        });
        assertEquals("浏览页面28秒", String.valueOf(task.tipView.getText()));
    }

    @Test
    public void aCommandWithAnUnknownActionChangesNothing() throws Exception {
        WebFragment page = storeBooksPage();
        JavascriptAction bridge = (JavascriptAction) shadowOf(page.getWebView()).getJavascriptInterface("ireader");

        // The payload carries BookId and DownloadInfo like a download; only Action differs, and
        // the test checks that no record, activity or page appears.
        bridge.do_command("{\"Action\":\"Unknown\",\"Data\":{\"BookId\":" + BOOK + ",\"DownloadInfo\":{\"FileId\":" + BOOK + "}}}");
        ShadowLooper.idleMainLooper();

        assertNull(DBAdapter.getInstance().queryBookID(BOOK));
        assertNull(shadowOf(shelf).peekNextStartedActivity());
        assertSame(page, shelf.getCoverFragmentManager().getTopFragment());
    }

    @Test
    public void downloadOnAStoreBooksPageLeavesItsFreeChaptersOnDisk() throws Exception {
        WebFragment page = storeBooksPage();

        tap(page, "下载");
        // Chapters 1 and 2 must hold exactly these texts, read as UTF-8.
        until(() -> chapterOnDisk(1, "第1章 小镇\n小镇正文") && chapterOnDisk(2, "第2章 江湖\n江湖正文"));
        // the paid chapter stays refused by the server
        assertFalse(new File(PATH.getSerializedEpubChapPathName(BOOK, 3)).exists());
    }

    private static boolean chapterOnDisk(int chapter, String text) throws Exception {
        // The path comes from PATH.getSerializedEpubChapPathName for BOOK and the chapter number.
        File file = new File(PATH.getSerializedEpubChapPathName(BOOK, chapter));
        return file.exists() && text.equals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aReadCommandWithAChapterOpensTheBookAtThatChapter() throws Exception {
        // A second book, 9102, with four chapters, registered only for this test.
        ReaderPart.current().addBook(9102, "雪中", "烽火", 0, "第1章 北凉\n北凉正文", "第2章 江湖\n江湖正文", "第3章 剑气\n剑气正文", "第4章 长城\n长城正文");
        WebFragment page = storeBooksPage();
        JavascriptAction bridge = (JavascriptAction) shadowOf(page.getWebView()).getJavascriptInterface("ireader");

        // ChapID 3 is expected to open the reader at the heading of chapter 3.
        bridge.do_command("{\"Action\":\"OnlineRead\",\"Data\":{\"BookId\":9102,\"BookName\":\"雪中\",\"ChapID\":3}}");
        until(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        BookBrowserFragment reader = (BookBrowserFragment) Robolectric.buildActivity(Activity_BookBrowser_TXT.class, shadowOf(shelf).getNextStartedActivity())
                .setup().get().getCoverFragmentManager().getTopFragment();
        until(() -> String.valueOf(Pages.find(reader.bookView, MainView.class).mTextView.getText()).startsWith("第3章 剑气"));
    }
}
