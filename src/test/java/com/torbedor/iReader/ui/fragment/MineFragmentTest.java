/*
 * Checks the mine page against a local server started before each test, opened either as a cover
 * page in a bare host activity or as tab 4 of the bookshelf. Tests sign users in through Pages and
 * use until to wait for server-driven texts such as the balance line. They then follow entries to
 * web pages, started activities or the message list. Other tests cover guest and unknown accounts,
 * avatar uploads through the icon editor, the unread message count, status bar padding across
 * detach and attach, and the day's read time after ten minutes in the reader and after a restart.
 */
package com.torbedor.iReader.ui.fragment;

import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static com.torbedor.iReader.ui.fragment.Pages.startShelf;
import static com.torbedor.iReader.ui.fragment.Pages.tap;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.identity.account.AccountRegister;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.mine.MineHeadView;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;
import com.torbedor.iReader.uploadicon.Album;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.misc.BookShelf;
import app.readtime.ReadTimeDataSource;
import server.LocalServer;
import server.MessagePart;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * The server is started before each test so tests can sign in, register or load pages through
     * it.
     */
    @Before
    public void server() {
        Pages.startServer();
    }

    private MineFragment open() {
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getCoverFragmentManager().startFragment(mine);
        return mine;
    }

    @Test
    public void aGuestIsOfferedSignIn() throws Exception {
        // Empty user names make the account a guest, so the page offers sign-in.
        Account.getInstance().updateAccount(null, "", null, "", null, null, null);
        final MineFragment mine = open();
        until(() -> findText(mine.getView(), "点击登录") != null);

        findText(mine.getView(), "点击登录").performClick();

        Intent started = shadowOf(mine.getActivity()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aSignedInUserSeesTheAccountTheServerKnows() throws Exception {
        // signIn returns the name the header is expected to show.
        String userName = Pages.signIn("13900000000");

        final MineFragment mine = open();
        // The balance line appears once the server's account data has reached the page; only then
        // are the name and prompt checked.
        until(() -> findText(mine.getView(), "0阅饼/0代金券") != null);

        assertNotNull(findText(mine.getView(), userName));
        assertEquals(null, findText(mine.getView(), "点击登录"));
    }

    @Test
    public void aUserTheServerDoesNotKnowIsSignedOut() throws Exception {
        // An account the local server has no record of; opening the page should bring the offline
        // toast and sign it out.
        Account.getInstance().updateAccount(null, "ghost", "1", "ghost", "t", "13700000000", null);

        final MineFragment mine = open();
        until(() -> ShadowToast.showedToast("账号已下线，请重新登录"));
        until(() -> findText(mine.getView(), "点击登录") != null);

        assertFalse(Account.getInstance().isLogin());
    }

    @Test
    public void theStatusBarSpaceStaysOneBarHighWhenTheViewIsMadeAgain() throws Exception {
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        MineFragment mine = new MineFragment();
        // Added with the support fragment manager rather than the cover manager, so it can be
        // detached and attached directly.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        int top = mine.getView().findViewById(R.id.scrollView).getPaddingTop();

        // the page leaves and comes back (detach and attach), keeping its view
        host.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();

        // The padding is at least one status bar high and must keep the same value after reattach,
        // not grow by another bar.
        assertTrue(top >= Util.getStatusBarHeight());
        assertEquals(top, mine.getView().findViewById(R.id.scrollView).getPaddingTop());
    }

    /**
     * Switches the shelf to tab 4, spacing the tap past the tab-click limit and clearing the click
     * guard as a user's separate taps would, then waits for the balance line.
     */
    private static void openMine(ActivityBookShelf shelf) throws Exception {
        ShadowLooper.idleMainLooper(MainTabFragment.TIME_LIMIT_TAB_CLICK, TimeUnit.MILLISECONDS);
        Util.resetLastClickTime();
        shelf.mMainTabFrameLayout.getTabAt(4).performClick();
        final View mine = shelf.mMainTabFragment.getCurrentItemFragment().getView();
        until(() -> findText(mine, "0阅饼/0代金券") != null);
    }

    @Test
    public void eachEntryOfTheMineTabOpensItsPage() throws Exception {
        Pages.signIn("13900000021");
        ActivityBookShelf shelf = startShelf();
        openMine(shelf);
        // Each pair is an entry's label and the path that its web page's URL must start with under
        // the server's base URL.
        String[][] webPages = {{"等级", "/account/level"}, {"我的账户", "/account/index"}, {"充值", "/account/recharge"},
                {"代金券", "/account/vouchers"}, {"VIP会员", "/vip/index"}, {"阅读偏好", "/prefer/index"},
                {"满意度调查", "/help/satisfaction"}};
        for (String[] page : webPages) {
            BaseFragment opened = tap(shelf, page[0]);
            assertTrue(page[0], opened instanceof WebFragment);
            String url = shadowOf(((WebFragment) opened).getWebView()).getLastLoadedUrl();
            assertTrue(page[0], url.startsWith(LocalServer.baseUrl() + page[1]));
            // the server's page, with the entry's title, for the user signed in
            String shown = Pages.fetch(url, "");
            // The fetched page must carry the entry's title and no sign-in prompt, showing that
            // the request went out as the signed-in user.
            assertTrue(page[0], shown.contains("<h1>" + page[0] + "</h1>") && !shown.contains("请先登录"));
            if (page[0].equals("充值")) {
                // Submitting the recharge page's 确认支付 form is expected to fail for lack of
                // balance, in line with the 0 balance shown.
                assertTrue(Pages.submit(shown, "确认支付").contains("余额不足，支付未完成"));
            }
            // Back closes the web page, so the next label is tapped on the mine tab.
            shelf.onBackPressed();
        }

        tap(shelf, "帮助与反馈");
        // Help and settings leave the tab: help starts ActivityWeb with the page in its url extra,
        // and settings starts ActivityMySetting.
        Intent help = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), help.getComponent().getClassName());
        assertTrue(Pages.fetch(help.getStringExtra("url"), "").contains("<h1>帮助与反馈</h1>"));
        tap(shelf, "设置");
        assertEquals(ActivityMySetting.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipOpensItsPageForAGuest() throws Exception {
        // the device's guest account, as a start registers it
        Account.getInstance().updateAccount(null, "", null, "", null, null, null);
        // Registers a device guest account with the server, after clearing the stored register
        // time, and waits until the account exists.
        AccountRegister register = new AccountRegister();
        register.resetLastRegisterTime();
        register.register();
        until(() -> Account.getInstance().hasAccount());
        final MineFragment mine = open();
        until(() -> findText(mine.getView(), "0阅饼/0代金券") != null);
        // The guest still sees the sign-in prompt, yet the VIP entry opens its web page as a
        // cover.
        assertNotNull(findText(mine.getView(), "点击登录"));

        tap(mine.getView(), "VIP会员");
        BaseFragment opened = mine.getCoverFragmentManager().getTopFragment();
        assertTrue(opened instanceof WebFragment);
        assertTrue(shadowOf(((WebFragment) opened).getWebView()).getLastLoadedUrl().startsWith(LocalServer.baseUrl() + "/vip/index"));
    }

    @Test
    public void myMessagesListsTheNotificationsTheServerHolds() throws Exception {
        String user = Pages.signIn("13900000022");
        // Two messages for this user on the server, so the list should reach two items.
        MessagePart.current().send(user, "书架更新", "三体更新了");
        MessagePart.current().send(user, "系统通知", "欢迎使用");
        ActivityBookShelf shelf = startShelf();
        // the server's unread count marks the messages
        until(() -> PushManager.getInstance().hasMessagePoint());
        openMine(shelf);

        final MessageFragment messages = (MessageFragment) tap(shelf, "我的消息");
        until(() -> messages.getItemCount() == 2);
        // Lays out the list so its rows exist as views before their texts are searched.
        Pages.layout(messages.getView());
        assertNotNull(findText(messages.getView(), "书架更新"));
        assertNotNull(findText(messages.getView(), "系统通知"));
    }

    @Test
    public void theMinePageShowsTheLatestAvatarAndAnotherAccountItsOwn() throws Exception {
        Pages.signIn("13900000023");
        // The first avatar is uploaded before the page opens, so the page should show red.
        uploadAvatar(Color.RED);
        ActivityController<ActivityBase> host = Robolectric.buildActivity(ActivityBase.class).setup();
        MineFragment mine = new MineFragment();
        host.get().getCoverFragmentManager().startFragment(mine);
        until(() -> avatarColor(mine) == Color.RED);

        // a second picture, then back on the mine page
        host.pause();
        uploadAvatar(Color.BLUE);
        host.resume();
        until(() -> avatarColor(mine) == Color.BLUE);

        // another account, without a picture of its own
        String other = Pages.signIn("13900000024");
        // The second account has no picture, so the avatar falls back to light grey while the
        // header shows the new name and balance.
        until(() -> avatarColor(mine) == Color.LTGRAY && findText(mine.getView(), other) != null
                && findText(mine.getView(), "0阅饼/0代金券") != null);
        // Tears the host down at the end of the test.
        host.pause().stop().destroy();
    }

    /**
     * Writes a 60 x 60 single-colour PNG to the cache, opens the upload editor on it through an
     * Album extra, confirms with 确定 and waits for the editor to finish.
     */
    private static void uploadAvatar(int color) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        Bitmap face = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        face.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ActivityUploadIconEdit.class)
                .putExtra("Album", new Album(picture.getPath(), "png", "face"));
        ActivityUploadIconEdit editor = Robolectric.buildActivity(ActivityUploadIconEdit.class, edit).setup().get();
        findText(editor.enterLayout, "确定").performClick();
        until(editor::isFinishing);
    }

    /**
     * Reads the avatar's colour: a GradientDrawable gives its fill colour, and a bitmap gives its
     * centre pixel, (30, 30) for a 60 x 60 picture.
     */
    private static int avatarColor(MineFragment mine) {
        Drawable avatar = ((ImageView) Pages.find(mine.getView(), MineHeadView.class).getChildAt(0)).getDrawable();
        if (avatar instanceof GradientDrawable) {
            return ((GradientDrawable) avatar).getColor().getDefaultColor();
        }
        Bitmap shown = ((BitmapDrawable) avatar).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void aReadMessageListBringsTheUnreadCountToZero() throws Exception {
        String user = Pages.signIn("13900000027");
        MessagePart.current().send(user, "书架更新", "三体更新了");
        ActivityBookShelf shelf = startShelf();
        until(() -> PushManager.getInstance().hasMessagePoint());
        openMine(shelf);

        final MessageFragment messages = (MessageFragment) tap(shelf, "我的消息");
        until(() -> messages.getItemCount() == 1);
        shelf.onBackPressed();
        // the mine page asks the server for the count again on its return
        until(() -> new JSONObject(Pages.send(MessagePart.NUM, "usr", user)).getJSONObject("body").getInt("num") == 0
                && !PushManager.getInstance().hasMessagePoint());
    }

    @Test
    public void tenMinutesReadShowAsTenMinutesTodayAtOnceAndAfterARestart() throws Exception {
        Pages.signIn("13900000035");
        // External storage is reported as mounted before the book is opened.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every shelf book is removed first, so the new book is the only one and sits at position
        // 0.
        for (BookItem old : DBAdapter.getInstance().queryALLBook()) {
            DBAdapter.getInstance().deleteBook(old.mID);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "三体.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("第一章\n正文".getBytes("UTF-8"));
        }
        BookItem book = new BookItem(file.getAbsolutePath());
        book.mName = "三体";
        book.mType = FileItem.TYPE_TXT;
        book.mClass = DBAdapter.CLASS_SHELF;
        DBAdapter.getInstance().insertBook(book);
        BookShelf.getInstance().notifyShelfChanged();
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        ActivityController<ActivityBookShelf> started = Robolectric.buildActivity(ActivityBookShelf.class).setup();
        ActivityBookShelf shelf = started.get();
        // Puts the shelf on tab 0 and waits until the day's read time is non-negative before
        // opening the book.
        shelf.mMainTabFragment.setPosition(0);
        BookShelfFragment books = (BookShelfFragment) shelf.mMainTabFragment.getFragment(0);
        until(() -> ReadTimeDataSource.getInstance().todayReadTime >= 0);

        // ten minutes in the book, back to the shelf, then 我的 (which shows them and sends them)
        books.itemClickListener.onItemClick(0, Pages.find(books.gridShelf, BookImageView.class));
        ShadowLooper.idleMainLooper();
        ActivityController<Activity_BookBrowser_TXT> reading = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                shadowOf(shelf).getNextStartedActivity()).setup();
        // Ten minutes of looper time pass while the reader is open.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        // Back is sent as a down and an up event, then the reader is torn down.
        reading.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reading.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        reading.pause().stop().destroy();
        openMine(shelf);
        // The text is checked at once, without waiting.
        assertNotNull(findText(shelf.mMainTabFragment.getCurrentItemFragment().getView(), "今日阅读10分钟"));
        // Waits for the pending-task list to read [], the sign that queued work, the sent read
        // time among it, has gone out.
        until(() -> "[]".equals(SPHelperTemp.getInstance().getString("task_mgr_pending_tasks", "")));
        // The first shelf is torn down before the second start.
        started.pause().stop().destroy();

        // a new start: the shelf, made a second after the first tab, asks the day's read time; then 我的
        ActivityBookShelf again = startShelf();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        until(() -> ReadTimeDataSource.getInstance().todayReadTime >= 0);
        openMine(again);
        // After the restart, the count comes from the day's read time that the shelf asked for,
        // and it still reads 10 minutes.
        assertNotNull(findText(again.mMainTabFragment.getCurrentItemFragment().getView(), "今日阅读10分钟"));
    }
}
