/*
 * Runs the bookshelf activity with its bottom tabs under Robolectric, against a local test server
 * whose shelf, store and message data the tests seed. Tests switch tabs through click, which
 * spaces taps by the tab-click time limit and clears the click guard, and read a web tab's page
 * with pageOf, which fetches its last loaded URL from the server. Other tests cover cover pages
 * and back, intents that route to a tab, free mode changing the tab set, and the new-user book
 * picker ending on the store tab. Static singletons such as MainTabConfig and FreeControl carry
 * state between tests, so tests derive targets from current state or restore it.
 */
package com.torbedor.iReader.ui.fragment;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookOldActivity;
import com.vellelor.iReaderFree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.misc.BookShelf;
import free.FreeModeInfo;
import server.LocalServer;
import server.ShelfPart;
import server.StorePart;

@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {

    /**
     * Runs before every test, so no test starts in the first-run picker and no tap is dropped as
     * too quick after one from a prior test.
     */
    @Before
    public void pickedPreferencesBefore() {
        // The reading-preference picker was already gone through.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        // The quick-click guard keeps the last click time of an earlier test.
        Util.resetLastClickTime();
    }

    @Test
    public void aTabSwitchesThePageShown() {
        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // Runs the work the start posted to the main thread before the tab fragment and the tab
        // index are read.
        ShadowLooper.idleMainLooper();
        MainTabFragment main = activity.mMainTabFragment;
        assertNotNull(main);
        int before = MainTabConfig.currentTabIndex;
        // Always a tab other than the current one: current 0 picks 4, and any other index picks 0.
        int target = before == 0 ? 4 : 0;
        // Held so its view can be checked as hidden once the other tab is shown.
        BaseFragment shown = main.getFragment(before);

        activity.mMainTabFrameLayout.getTabAt(target).performClick();

        assertEquals(target, MainTabConfig.currentTabIndex);
        assertEquals(MainTabConfig.getMainTabs().get(target).type, MainTabConfig.currentTabType);
        BaseFragment now = main.getCurrentItemFragment();
        assertNotNull(now);
        assertSame(now, main.getFragment(target));
        assertEquals(View.VISIBLE, now.getView().getVisibility());
        assertEquals(View.GONE, shown.getView().getVisibility());
    }

    @Test
    public void theSelectedTabShowsItsSelectedIcon() {
        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        ShadowLooper.idleMainLooper();
        int target = MainTabConfig.currentTabIndex == 0 ? 4 : 0;
        activity.mMainTabFrameLayout.getTabAt(target).performClick();

        MainTabConfig.BookStoreBottomTab config = MainTabConfig.getBottomTabs().get(target);
        MainTabItemView tab = (MainTabItemView) activity.mMainTabFrameLayout.getTabAt(target);
        assertTrue(tab.isSelected());
        // Drawables are compared by constant state, since each getDrawable call may return a new
        // object that shares one state; icons[1] is the selected icon and icons[0] the normal one.
        assertSame(activity.getResources().getDrawable(config.tabIconSelected).getConstantState(),
                tab.icons[1].getConstantState());
        assertSame(activity.getResources().getDrawable(config.tabIconNormal).getConstantState(),
                tab.icons[0].getConstantState());
    }

    @Test
    public void backTakesACoveringPageAway() {
        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        CoverFragmentManager manager = activity.getCoverFragmentManager();
        // With nothing covering it, the main tab fragment is the top of the cover stack.
        assertSame(activity.mMainTabFragment, manager.getTopFragment());

        MessageFragment messages = new MessageFragment();
        manager.startFragment(messages);
        assertSame(messages, manager.getTopFragment());
        assertTrue(manager.isCoverViewShow());
        // Starting a cover page moves the resumed state from the tab fragment to the cover.
        assertTrue(messages.mIsOnResume);
        assertFalse(activity.mMainTabFragment.mIsOnResume);

        // true means back was consumed by removing the cover, which hands the resumed state back
        // to the tab fragment.
        assertTrue(manager.onBackPress());
        assertSame(activity.mMainTabFragment, manager.getTopFragment());
        assertFalse(manager.isCoverViewShow());
        assertTrue(activity.mMainTabFragment.mIsOnResume);
    }

    /**
     * Builds and sets up the shelf activity and idles the main looper so startup posts have run;
     * the controller is returned so tests can send new intents.
     */
    private static ActivityController<ActivityBookShelf> start() {
        ActivityController<ActivityBookShelf> shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        ShadowLooper.idleMainLooper();
        return shelf;
    }

    /**
     * Switches to a tab the way a user would and returns the page now shown; the clock advance and
     * the guard reset keep the tab fragment's time limit and the shared quick-click check from
     * ignoring the tap.
     */
    private static BaseFragment click(ActivityBookShelf activity, int tab) {
        // a user's taps are apart
        ShadowLooper.idleMainLooper(MainTabFragment.TIME_LIMIT_TAB_CLICK, TimeUnit.MILLISECONDS);
        Util.resetLastClickTime();
        activity.mMainTabFrameLayout.getTabAt(tab).performClick();
        return activity.mMainTabFragment.getCurrentItemFragment();
    }

    /**
     * Fetches from the test server the page a web tab last loaded: the server's base URL is cut
     * off and the remaining path is sent, so base + /store/x becomes /store/x. The page must be a
     * WebFragment that has loaded a URL.
     */
    private static String pageOf(BaseFragment page) throws Exception {
        String url = shadowOf(((WebFragment) page).getWebView()).getLastLoadedUrl();
        return Pages.send(url.substring(LocalServer.baseUrl().length()));
    }

    @Test
    public void eachTabShowsItsPageWithWhatTheServerHolds() throws Exception {
        Pages.startServer();
        // Book 11 is on the server in the 会员 category only, so it should show on the VIP tab and
        // not on the listen tab.
        ShelfPart.current().addBook(11, "三体", "刘慈欣");
        ShelfPart.current().setCategory(11, "会员");
        // the store opens on 精选, which lists the store's books (a test before may have picked another channel)
        ChannelManager.getInstance().setPreferChannel("choice");
        // Returns the signed-in user name, used below to recognise this user's channel list.
        final String user = Pages.signIn("13900000011");
        // The same book id 11 goes on the local shelf, so the shelf tab can fetch the server's
        // cover for it.
        BookItem book = new BookItem(new File(RuntimeEnvironment.getApplication().getFilesDir(), "三体.txt").getPath());
        book.mName = "三体";
        book.mBookID = 11;
        book.mType = FileItem.TYPE_TXT;
        book.mClass = DBAdapter.CLASS_SHELF;
        DBAdapter.getInstance().insertBook(book);
        BookShelf.getInstance().notifyShelfChanged();
        ActivityBookShelf activity = start().get();
        // Waits until the channel list carries this user, as channels from another sign-in may
        // still be held.
        until(() -> {
            ArrayList<Channel> channels = ChannelManager.getInstance().getChannelMap().get(ChannelManager.KEY_MY);
            return channels != null && channels.size() == 3 && channels.get(0).url.endsWith("&usr=" + user);
        });

        assertTrue(click(activity, 0) instanceof BookShelfFragment);
        // the store book's cover is the server's
        final File cover = new File(FileDownloadConfig.getDownloadFullIconPathHashCode(BookCoverManager.getCoverUrl(book.mType, 11)));
        until(cover::isFile);

        BookLibraryFragment store = (BookLibraryFragment) click(activity, 1);
        Pages.layout(activity.getWindow().getDecorView());
        TabStripView channels = Pages.find(store.getView(), TabStripView.class);
        // The three store channel titles, in order, joined with | for one comparison.
        assertEquals("精选|男生|女生", channels.getTabContent(0) + "|" + channels.getTabContent(1) + "|" + channels.getTabContent(2));
        assertTrue(pageOf(store.getCurChildFragment()).contains("<p>三体</p>"));

        String vip = pageOf(click(activity, 2));
        assertTrue(vip.contains("<h1>会员</h1>") && vip.contains("<p>三体</p>"));
        String listen = pageOf(click(activity, 3));
        // The listen tab's page must not include the VIP-only book.
        assertTrue(listen.contains("<h1>听书</h1>") && !listen.contains("<p>三体</p>"));

        final BaseFragment mine = click(activity, 4);
        // The mine tab is not checked through a fetched page; its load is shown by the balance
        // line appearing.
        until(() -> findText(mine.getView(), "0阅饼/0代金券") != null);
    }

    @Test
    public void aRouteWithExtrasReachesItsTab() {
        ActivityController<ActivityBookShelf> shelf = start();
        int before = MainTabConfig.currentTabIndex;

        // extras that name no tab (a push's, the scanner's) leave the tab as it is
        shelf.newIntent(new Intent().putExtra("isOnline", false));
        assertEquals(before, MainTabConfig.currentTabIndex);

        // navPosition 3 moves to tab 3, whose page is a web page.
        shelf.newIntent(new Intent().putExtra("navPosition", 3));
        assertEquals(3, MainTabConfig.currentTabIndex);
        assertTrue(shelf.get().mMainTabFragment.getCurrentItemFragment() instanceof WebFragment);
    }

    @Test
    public void aLinkToATabShowsItsPageOnThatTab() throws Exception {
        Pages.startServer();
        ActivityController<ActivityBookShelf> shelf = start();
        click(shelf.get(), 0);

        // a push's (or a store page's) link: the 书城 tab, with the store's 推荐好书 page
        shelf.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("local://LBS")).putExtra("NaviIndex", 1)
                .putExtra("Url", LocalServer.baseUrl() + StorePart.SPECIAL));
        // The NaviIndex extra selects tab 1, and the Url extra opens as a cover page on top, which
        // pageOf reads.
        assertEquals(1, MainTabConfig.currentTabIndex);
        assertTrue(pageOf(shelf.get().getCoverFragmentManager().getTopFragment()).contains("<h1>推荐好书</h1>"));
        // back leaves the page for the 书城 tab
        assertTrue(shelf.get().getCoverFragmentManager().onBackPress());
        // Advances the main looper a second so work the back press posted has run before the stack
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertSame(shelf.get().mMainTabFragment, shelf.get().getCoverFragmentManager().getTopFragment());
        assertTrue(shelf.get().mMainTabFragment.getCurrentItemFragment() instanceof BookLibraryFragment);
    }

    @Test
    public void switchingFreeModeOnChangesTheTabsAtOnceAndWelfareShowsItsPage() throws Exception {
        Pages.startServer();
        ActivityBookShelf activity = start().get();
        // A stored show time of 0 is set before the back press below, whose dialog offers the
        // free-mode button.
        SPHelper.getInstance().setLong("free_control_exit_dialog_show_time", 0);

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.open_free_bt).performClick();
        // the server's answer, the switch's animation (0.2 s on), then the mode (5 s after it)
        for (int i = 0; i < 3000 && !FreeControl.getInstance().isCurrentFreeMode(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        try {
            assertTrue(FreeControl.getInstance().isCurrentFreeMode());
            // the animation's page is gone, and the running shelf's tabs follow the mode
            assertSame(activity.mMainTabFragment, activity.getCoverFragmentManager().getTopFragment());
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < activity.mMainTabFrameLayout.getTabCount(); i++) {
                tabs.append(((MainTabItemView) activity.mMainTabFrameLayout.getTabAt(i)).bottomText).append('|');
            }
            // In free mode the bar has four tabs, with 福利 at index 2.
            assertEquals("书架|书城|福利|我的|", tabs.toString());
            assertTrue(pageOf(click(activity, 2)).contains("<h1>福利</h1>"));
        } finally {
            // Restores normal mode even when an assertion fails, so FreeControl's shared mode does
            // not carry into later tests.
            FreeControl.getInstance().changeMode(new FreeModeInfo(FreeControl.MODE_NORMAL));
        }
    }

    @Test
    public void theNewUsersBookPickEndsOnTheStore() throws Exception {
        Pages.startServer();
        Account.getInstance().updateAccount(null, "reader3", "1", "reader3", null, null, null);
        // An empty version undoes the @Before setting, so this start goes through the new-user
        // picker.
        SPHelper.getInstance().setString("iReader_version", "");
        ActivityBookShelf shelf = start().get();
        // the shelf starts the picker (among what it starts)
        Intent picking = shadowOf(shelf).getNextStartedActivity();
        while (picking != null && !SelectBookOldActivity.class.getName().equals(picking.getComponent().getClassName())) {
            picking = shadowOf(shelf).getNextStartedActivity();
        }
        assertNotNull(picking);
        SelectBookOldActivity picker = Robolectric.buildActivity(SelectBookOldActivity.class, picking).setup().get();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        List<Button> buttons = new ArrayList<>();
        // Polls until the picker shows at least one visible button, up to 3000 rounds of 10 ms
        // real sleep and 100 ms of looper time.
        for (int i = 0; i < 3000 && buttons.isEmpty(); i++) {
            Thread.sleep(10);
            main.idleFor(100, TimeUnit.MILLISECONDS);
            collect(picker.getWindow().getDecorView(), buttons);
        }

        // a category's box, then the button that confirms
        buttons.get(0).performClick();
        buttons.get(buttons.size() - 1).performClick();
        // one message at a time: a message that comes back for ever never lets the thread rest
        int tasks = 0;
        // Stops after at most 5000 tasks, or once the picker is finishing and the looper has
        // nothing left; sleeping only when idle gives background threads time to post their
        // results.
        while (tasks < 5000 && !(picker.isFinishing() && main.isIdle())) {
            if (main.isIdle()) {
                Thread.sleep(10);
            }
            main.runOneTask();
            tasks++;
        }

        assertTrue(picker.isFinishing());
        assertTrue(main.isIdle());
        // After the pick, tab 1 is the current one.
        assertEquals(1, MainTabConfig.currentTabIndex);
    }

    /**
     * Gathers shown Buttons depth-first in view-tree order, so index 0 is the first Button in the
     * tree and the last index the last.
     */
    private static void collect(View view, List<Button> into) {
        if (view instanceof Button && view.isShown()) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void theListenTabListsTheListenAlbumsOnly() throws Exception {
        Pages.startServer();
        // Only book 22 is in the 听书 category, so the listen tab should list it and leave out book
        // 21.
        ShelfPart.current().addBook(21, "三体", "刘慈欣");
        ShelfPart.current().addBook(22, "三国演义（有声）", "袁阔成");
        ShelfPart.current().setCategory(22, "听书");
        ActivityBookShelf activity = start().get();

        String listen = pageOf(click(activity, 3));
        assertTrue(listen.contains("<h1>听书</h1>") && listen.contains("<p>三国演义（有声）</p>"));
        assertFalse(listen.contains("<p>三体</p>"));
    }
}
