/*
 * Drives the comic reader against a local server that serves made-up comics and records each page
 * it sends as id:chapter:page. Helpers open the reader at a chapter and page (open, shown,
 * paidComic), tap the page or the whole screen at a share of its width (tap, fingerTap), drag the
 * screen (drag), and pick entries of the menu's 更多 (more, openFromMore). Another helper reads the
 * bottom bar's label. Taps at 0.9 and 0.1 of the width turn forward and back, and 0.5 opens the
 * menu. Tests then check the reader's chapter and page, what the server served, and the sale and
 * fee pages of paid chapters.
 */
package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.vellelor.iReaderFree.R;

import b9.CartoonMoreHelper;
import h5.DownloadCenter;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.CartoonPart;
import server.ReaderPart;

@RunWith(RobolectricTestRunner.class)
public class ActivityCartoonTest {

    @Before
    public void setUp() {
        Pages.startServer();
        // As the tests use addComic, its numbers are the chapter count, the pages per chapter and
        // the first paid chapter. Here that means three chapters of four pages, with 第3话 paid.
        CartoonPart.current().addComic("501", "山海", 3, 4, 3);
    }

    /**
     * Opens at the given chapter, always at page 1, and does not wait. Callers wait for the pager
     * or the page themselves.
     */
    private static ActivityCartoon open(String cartoonId, int paintId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class);
        intent.putExtra("cartoonId", cartoonId);
        intent.putExtra("paintId", paintId);
        intent.putExtra("pageId", 1);
        ActivityController<ActivityCartoon> controller = Robolectric.buildActivity(ActivityCartoon.class, intent).setup();
        return controller.get();
    }

    @Test
    public void theReaderShowsTheChaptersPagesFromTheServer() throws Exception {
        ActivityCartoon activity = open("501", 1);
        // The wait ends only once the adapter, its current page view and that view's bitmap all
        // exist.
        Pages.until(() -> activity.pagerAdapter != null && activity.pagerAdapter.getCurrentView() != null
                && activity.pagerAdapter.getCurrentView().getBitmap() != null);
        // The tag on the current page view carries its chapter head and its 1-based page index.
        CartoonPaintHead.PageInfo page = (CartoonPaintHead.PageInfo) activity.pagerAdapter.getCurrentView().getTag(R.id.tag_key);
        assertEquals(1, page.paintHead.mChapID);
        assertEquals(1, page.pageIndex);
        assertEquals("第1话", page.paintHead.mChapName);
        assertEquals(4, page.paintHead.getPageSize());
        assertTrue(CartoonPart.current().pagesServed().contains("501:1:1"));
        CartoonInfoView info = (CartoonInfoView) activity.findViewById(R.id.cartoon_bottom_info_layout);
        assertEquals("第1话 (1/4)", ((android.widget.TextView) info.getChildAt(0)).getText().toString());

        // getPosition(1, 4) is chapter 1's last page. Reaching it makes the pager fetch chapter 2
        // ahead, while the reader itself stays on chapter 1 page 4.
        activity.pagerView.setCurrentItem(activity.pagerAdapter.getPosition(1, 4), false);
        Pages.until(() -> activity.pagerAdapter.getLastPaintId() == 2);
        assertEquals(1, activity.mCartoonReader.getPaintId());
        assertEquals(4, activity.mCartoonReader.getPageId());
    }

    @Test
    public void openedFromTheShelfWithNoPlaceItShowsThePageWhoseThirdsTurnAndOpenTheMenu() throws Exception {
        // the shelf opens a comic read nowhere yet at chapter 0, page 0
        ActivityCartoon activity = shown("501", 0, 0);
        // Chapter 0, page 0 turns into page 1.
        assertEquals(1, activity.mCartoonReader.getPageId());

        // A tap at 0.9 of the width turns one page forward, and a tap in the middle opens the menu
        // window.
        tap(activity, 0.9F);
        Pages.until(() -> activity.mCartoonReader.getPageId() == 2);
        tap(activity, 0.5F);
        assertTrue(activity.readWindow != null && activity.readWindow.isShown());
    }

    @Test
    public void theMenuShowsTheNightModeAndTheChaptersBeingDownloaded() throws Exception {
        CartoonPart.current().addComic("504", "山海", 5, 3, 0);
        ActivityCartoon activity = shown("504", 1, 1);
        tap(activity, 0.5F);
        // the item offers the other mode: 日间 while the night mode is on
        boolean night = com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getReadConfig().isNightMode();
        // Clicking the offered mode switches it, so the item then offers the other mode. The
        // second click switches back, leaving the shared read config in the mode it had before the
        // test.
        Pages.findText(activity.readWindow, night ? "日间" : "夜间").performClick();
        assertNotNull(Pages.findText(activity.readWindow, night ? "夜间" : "日间"));
        Pages.findText(activity.readWindow, night ? "夜间" : "日间").performClick();

        // After 下载 is chosen and the menu reopened, the item reads 下载(1) while one chapter
        // downloads. Once chapter 5 is on disk, the plain 下载 label is back.
        Pages.findText(activity.readWindow, "下载").performClick();
        tap(activity, 0.5F);
        Pages.until(() -> Pages.findText(activity.readWindow, "下载(1)") != null);
        Pages.until(() -> DownloadCenter.isDownloaded("504", 5) && Pages.findText(activity.readWindow, "下载") != null);
    }

    @Test
    public void theUpdateReminderAsksTheServerAndTheToastSaysWhich() throws Exception {
        Pages.signIn("13800138029");
        ActivityCartoon activity = shown("501", 1, 1);
        // The first tap turns the reminder on and the second turns it off, and each toast names
        // the result.
        String[][] taps = {{"开启更新提醒", "已开启更新提醒"}, {"关闭更新提醒", "已关闭更新提醒"}};
        for (String[] tap : taps) {
            more(activity, tap[0]);
            Pages.until(() -> org.robolectric.shadows.ShadowToast.showedToast(tap[1]));
            // The more window is dismissed so the next pass opens the menu afresh.
            activity.mControl.dissmiss(900000000);
        }
    }

    @Test
    public void backOnTheComicsCircleReturnsToTheComic() throws Exception {
        ActivityCartoon activity = shown("501", 1, 1);
        more(activity, "书圈");
        assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof com.torbedor.iReader.ui.fragment.WebFragment);

        // A full back press, down then up, closes the circle page but not the reader: the activity
        // keeps running and no cover fragment is left on top.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertTrue(activity.getCoverFragmentManager().getTopFragment() == null);
    }

    // the comic opened at a place, once its page shows
    private static ActivityCartoon shown(String cartoonId, int paintId, int pageId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class)
                .putExtra("cartoonId", cartoonId).putExtra("paintId", paintId).putExtra("pageId", pageId);
        ActivityCartoon activity = Robolectric.buildActivity(ActivityCartoon.class, intent).setup().get();
        Pages.until(() -> activity.pagerAdapter != null && activity.pagerAdapter.getCurrentView() != null
                && activity.pagerAdapter.getCurrentView().getBitmap() != null);
        return activity;
    }

    // a tap in the middle of the page opens the menu; an entry of its 更多
    private static void more(ActivityCartoon activity, String entry) {
        tap(activity, 0.5F);
        Pages.findText(activity.readWindow, "更多").performClick();
        // Each menu step gets 300 ms of looper time so the window has appeared before the next
        // text lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Pages.findText(activity.mControl.getWindow(b9.CartoonMoreHelper.WINDOW_ID), entry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Touches the current page view rather than the screen, at a share of its width and half its
     * height, with the up 50 ms after the down.
     */
    private static void tap(ActivityCartoon activity, float across) {
        android.view.View page = activity.pagerAdapter.getCurrentView();
        int x = (int) (page.getWidth() * across);
        long time = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, page.getHeight() / 2, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, x, page.getHeight() / 2, 0));
        // the menu shows after the bars settle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void theMenusDownloadTakesTheFreeChaptersAndSkipsThePaidOne() throws Exception {
        // a comic of its own: the downloaded chapters stay on disk
        CartoonPart.current().addComic("503", "山海", 3, 4, 3);
        ActivityCartoon activity = open("503", 1);
        Pages.until(() -> activity.pagerAdapter != null && activity.pagerAdapter.getCurrentView() != null);
        // The menu is opened by a menu-key release instead of a middle tap.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // the menu shows after the bars settle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Pages.findText(activity.readWindow, "下载").performClick();
        // Chapters 1 and 2 are free and get downloaded. Chapter 3 is paid, so it stays off disk
        // and none of its pages reaches the server.
        Pages.until(() -> DownloadCenter.isDownloaded("503", 1) && DownloadCenter.isDownloaded("503", 2)
                && DownloadCenter.getInstance().getDownloadingCount("503") == 0);
        assertFalse(DownloadCenter.isDownloaded("503", 3));
        for (String served : CartoonPart.current().pagesServed()) {
            assertFalse(served.startsWith("503:3:"));
        }
    }

    // a comic's page from its reader's 更多 menu, as the web view loads it (a report posts its book to it)
    private static String openFromMore(String entry) throws Exception {
        // Opens comic 501 at chapter 1, opens the 更多 window through the menu key and clicks the
        // entry. It then reads the web page that the entry put on top.
        ActivityCartoon activity = open("501", 1);
        Pages.until(() -> activity.pagerAdapter != null && activity.pagerAdapter.getCurrentView() != null);
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Pages.findText(activity.readWindow, "更多").performClick();
        Pages.findText((View) activity.mControl.getWindow(CartoonMoreHelper.WINDOW_ID), entry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        WebFragment page = (WebFragment) activity.getCoverFragmentManager().getTopFragment();
        Bundle args = page.getArguments();
        // A page with post data is fetched from its url with that body. Otherwise the web view's
        // last loaded url is fetched with an empty body.
        return Pages.fetch(args.getString("postData") != null ? args.getString("url")
                : shadowOf(page.getWebView()).getLastLoadedUrl(), args.getString("postData", ""));
    }

    @Test
    public void theMoreMenusCircleTipAndReportShowTheComicsPagesATipIsRefusedAndAReportIsKept() throws Exception {
        // Each entry's page names the comic. The tip's 确认支付 is answered with a lack of balance,
        // and the report's 抄袭侵权 is kept by the server with the comic's id under bid.
        assertTrue(openFromMore("书圈").contains("<h1>书友圈</h1><p>《山海》</p>"));
        String tip = openFromMore("打赏");
        assertTrue(tip.contains("打赏《山海》"));
        assertTrue(Pages.submit(tip, "确认支付").contains("余额不足，支付未完成"));
        String report = openFromMore("举报");
        assertTrue(report.contains("<p>《山海》第1话</p>"));

        assertTrue(Pages.submit(report, "抄袭侵权").contains("举报已提交"));
        // The last kept report is the one just submitted.
        JSONObject kept = ReaderPart.current().reports().get(ReaderPart.current().reports().size() - 1);
        assertEquals("501", kept.getString("bid"));
        assertEquals("抄袭侵权", kept.getString("reason"));
    }

    @Test
    public void aChapterNotBoughtShowsItsSalePageAndBuyingIsRefused() throws Exception {
        // Chapter 3 of 501 is paid, so opening at it shows a CartoonSaleView instead of pages, and
        // no page of chapter 3 is asked for.
        ActivityCartoon activity = open("501", 3);
        Pages.until(() -> Pages.find(activity.findViewById(android.R.id.content), CartoonSaleView.class) != null);
        assertNotNull(activity.chapterInfo);
        assertEquals(3, activity.chapterInfo.paintId);
        for (String served : CartoonPart.current().pagesServed()) {
            assertFalse(served.startsWith("501:3:"));
        }
    }

    @Test
    public void aPaidChapterReachedWhileItLoadsShowsTheFeePageOfItsSaleWhoseBuyIsRefused() throws Exception {
        // Opened at chapter 2, the 下一话 item moves into paid chapter 3, which starts ActivityFee
        // for a result. The fee activity is built from that intent and its web page fetched.
        ActivityCartoon activity = shown("501", 2, 1);
        tap(activity, 0.5F);
        // 下一话 loads the paid chapter 3: its fee message comes while the chapter switches
        Pages.findText(activity.readWindow, "下一话").performClick();
        Pages.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityFee.class.getName(), started.intent.getComponent().getClassName());
        ActivityFee fee = Robolectric.buildActivity(ActivityFee.class, started.intent).setup().get();
        WebFragment page = (WebFragment) fee.getCoverFragmentManager().getTopFragment();
        String sale = Pages.fetch(shadowOf(page.getWebView()).getLastLoadedUrl(), "");
        assertTrue(sale, sale.contains("《山海》第3话起的章节"));
        assertTrue(Pages.submit(sale, "确认支付").contains("余额不足，支付未完成"));
    }

    @Test
    public void fingerTapsReachThePageAfterRightThirdTapsMoveIntoTheNextChapter() throws Exception {
        ActivityCartoon activity = shown("501", 1, 1);
        // on to the chapter's last page, and once the next chapter is in, into it
        for (int page = 1; page < 4; page++) {
            fingerTap(activity, 0.9F);
        }
        Pages.until(() -> activity.pagerAdapter.getLastPaintId() == 2);
        // With chapter 2 loaded behind it, a right tap from chapter 1 page 4 moves to chapter 2
        // page 1. A left tap then returns to the last page of chapter 1.
        fingerTap(activity, 0.9F);
        assertEquals(2, activity.mCartoonReader.getPaintId());
        assertEquals(1, activity.mCartoonReader.getPageId());
        fingerTap(activity, 0.1F);
        assertEquals(1, activity.mCartoonReader.getPaintId());
        assertEquals(4, activity.mCartoonReader.getPageId());
        fingerTap(activity, 0.5F);
        assertTrue(activity.readWindow != null && activity.readWindow.isShown());
    }

    // the chapter and page that the bar at the bottom shows
    private static String label(ActivityCartoon activity) {
        // Reads the first child of the bottom info bar, formatted as in 第1话 (1/4): chapter name,
        // then page and page count.
        return ((android.widget.TextView) ((CartoonInfoView) activity.findViewById(R.id.cartoon_bottom_info_layout)).getChildAt(0)).getText().toString();
    }

    // a finger on the screen: a tap a share of its width across, at half its height
    private static void fingerTap(ActivityCartoon activity, float across) {
        // Unlike tap, these events go to the window's decor view, so they pass down the whole view
        // tree. 300 ms of looper time follows.
        View screen = activity.getWindow().getDecorView();
        long time = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, screen.getWidth() * across, screen.getHeight() / 2, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 50, android.view.MotionEvent.ACTION_UP, screen.getWidth() * across, screen.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void rightThirdTapsIntoAPaidChapterShowItsSaleWhoseBuyIsRefusedAndBackFromTheFeePageLeavesTheSaleWhichShowsAgainEachTimeTheReaderComesBack() throws Exception {
        // Comic 505 has four chapters of four pages, with 3 and 4 paid, and is opened signed in at
        // chapter 2 page 1.
        ActivityController<ActivityCartoon> comic = paidComic("505", 4, "13800138040", 2);
        ActivityCartoon activity = comic.get();
        Pages.until(() -> activity.pagerAdapter != null && activity.pagerAdapter.getCurrentView() != null
                && activity.pagerAdapter.getCurrentView().getBitmap() != null);
        // 第3话 comes in while 第2话's page 3 shows; on to its last page and into 第3话
        fingerTap(activity, 0.9F);
        fingerTap(activity, 0.9F);
        Pages.until(() -> activity.pagerAdapter.getLastPaintId() == 3);
        // From page 3, one tap reaches page 4 and the next moves into chapter 3. Its sale counts
        // as a single page, hence (1/1).
        fingerTap(activity, 0.9F);
        fingerTap(activity, 0.9F);
        Pages.until(() -> Pages.find(activity.pagerAdapter.getCurrentView(), CartoonSaleView.class) != null);
        assertEquals("第3话 (1/1)", label(activity));

        // 批量购买 on the sale starts the fee activity for a result. The helper checks it and returns
        // to the comic.
        Pages.findText(activity.pagerAdapter.getCurrentView(), "批量购买").performClick();
        buyIsRefusedOnTheFeePageAndBack(comic);
        // back from the fee page: the comic still shows the sale
        assertNotNull(Pages.find(activity.pagerAdapter.getCurrentView(), CartoonSaleView.class));
        // back into 第2话 and forward again, by a tap and by 下一话: the sale shows each time
        fingerTap(activity, 0.1F);
        assertEquals(2, activity.mCartoonReader.getPaintId());
        fingerTap(activity, 0.9F);
        Pages.until(() -> Pages.find(activity.pagerAdapter.getCurrentView(), CartoonSaleView.class) != null);
        fingerTap(activity, 0.1F);
        // After the left tap from the sale back into chapter 2, a middle tap opens the menu so 下一话
        // can be clicked.
        tap(activity, 0.5F);
        Pages.findText(activity.readWindow, "下一话").performClick();
        Pages.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        buyIsRefusedOnTheFeePageAndBack(comic);
        // back from the fee page that 下一话 opened: 第3话 shows its sale
        Pages.until(() -> Pages.find(activity.pagerAdapter.getCurrentView(), CartoonSaleView.class) != null);
        assertEquals("第3话 (1/1)", label(activity));
    }

    // a comic of 4 chapters whose 3 and 4 are paid, opened signed in at a chapter's first page
    private static ActivityController<ActivityCartoon> paidComic(String cartoonId, int pages, String phone, int paintId) throws Exception {
        // The last addComic argument, 3, makes chapters 3 and 4 paid. Sign-in happens before the
        // activity is built. The controller is returned so the caller can resume the activity
        // after a fee page.
        CartoonPart.current().addComic(cartoonId, "山海", 4, pages, 3);
        Pages.signIn(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoon.class)
                .putExtra("cartoonId", cartoonId).putExtra("paintId", paintId).putExtra("pageId", 1);
        return Robolectric.buildActivity(ActivityCartoon.class, intent).setup();
    }

    // the fee page that the comic opened sells 第3话 on, its buy is refused, and back goes to the comic
    private static void buyIsRefusedOnTheFeePageAndBack(ActivityController<ActivityCartoon> comic) throws Exception {
        // Takes the pending for-result intent and builds the fee activity from it, then checks its
        // sale page and the refused payment. It then finishes the fee activity, passes its result
        // code and intent back to the comic, resumes the comic and gives it 300 ms of looper time.
        ShadowActivity.IntentForResult started = shadowOf(comic.get()).getNextStartedActivityForResult();
        ActivityFee fee = Robolectric.buildActivity(ActivityFee.class, started.intent).setup().get();
        String sale = Pages.fetch(shadowOf(((WebFragment) fee.getCoverFragmentManager().getTopFragment()).getWebView()).getLastLoadedUrl(), "");
        assertTrue(sale, sale.contains("《山海》第3话起的章节"));
        assertTrue(Pages.submit(sale, "确认支付").contains("余额不足，支付未完成"));
        fee.finish();
        shadowOf(comic.get()).receiveResult(started.intent, shadowOf(fee).getResultCode(), shadowOf(fee).getResultIntent());
        comic.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void leftThirdTapsInAComicOpenedAtItsSecondChapterPageBackIntoTheFirst() throws Exception {
        ActivityCartoon activity = shown("501", 2, 2);
        // From chapter 2 page 2, one left tap reaches page 1. Once chapter 1 is loaded in front,
        // the next tap reaches its page 4 (4/4) and three more reach page 1. A left tap there only
        // shows 已是第一话.
        fingerTap(activity, 0.1F);
        assertEquals("第2话 (1/4)", label(activity));
        Pages.until(() -> activity.pagerAdapter.getFirstPaintId() == 1);
        fingerTap(activity, 0.1F);
        assertEquals("第1话 (4/4)", label(activity));
        for (int page = 4; page > 1; page--) {
            fingerTap(activity, 0.1F);
        }
        assertEquals("第1话 (1/4)", label(activity));
        fingerTap(activity, 0.1F);
        Pages.until(() -> org.robolectric.shadows.ShadowToast.showedToast("已是第一话"));
        assertEquals("第1话 (1/4)", label(activity));
    }

    @Test
    public void nextChapterInTheMenuOnTheFirstChapterOpensTheSecond() throws Exception {
        // the shelf opens a comic read nowhere yet at chapter 0, page 0
        ActivityCartoon activity = shown("501", 0, 0);
        tap(activity, 0.5F);
        Pages.findText(activity.readWindow, "下一话").performClick();
        // 下一话 from chapter 1 page 1 lands on chapter 2 page 1.
        Pages.until(() -> activity.mCartoonReader.getPaintId() == 2 && activity.pagerAdapter.getCurrentView().getBitmap() != null);
        assertEquals("第2话 (1/4)", label(activity));
    }

    @Test
    public void nextChapterInTheMenuGoesToTheChapterAfterTheOneShownAlsoWhenChaptersHaveTwoPagesAndPastTheLastOneSaysSo() throws Exception {
        // Comic 506 has three chapters of two pages, and its first paid chapter, 4, lies past the
        // last, so all three are read as free.
        CartoonPart.current().addComic("506", "山海", 3, 2, 4);
        ActivityCartoon activity = shown("506", 0, 0);
        tap(activity, 0.5F);
        Pages.findText(activity.readWindow, "下一话").performClick();
        // 第3话 comes in behind 第2话's last page
        Pages.until(() -> activity.pagerAdapter.getLastPaintId() == 3);
        // The first 下一话 lands on chapter 2 page 1, even though chapter 3 is already loaded behind
        // it.
        assertEquals("第2话 (1/2)", label(activity));
        Pages.findText(activity.readWindow, "下一话").performClick();
        Pages.until(() -> activity.mCartoonReader.getPaintId() == 3 && activity.pagerAdapter.getCurrentView().getBitmap() != null);
        assertEquals("第3话 (1/2)", label(activity));
        // the pager has asked ahead for a 第4话, which is not there: the toast waits for the reader
        Pages.until(() -> activity.lastChapterHit);
        // lastChapterHit is set once the pager has asked past the last chapter, yet the 已看到最后一话
        // toast shows only when 下一话 is clicked again.
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast("已看到最后一话"));
        Pages.findText(activity.readWindow, "下一话").performClick();
        Pages.until(() -> org.robolectric.shadows.ShadowToast.showedToast("已看到最后一话"));
    }

    @Test
    public void aComicReopenedOnAPaidChaptersSaleShowsTheSaleWhoseBuyIsRefusedAndPagesBackIntoTheChapterBefore() throws Exception {
        // the shelf hands the place saved on 第3话's sale
        ActivityController<ActivityCartoon> comic = paidComic("549", 3, "13800138049", 3);
        ActivityCartoon activity = comic.get();
        Pages.until(() -> activity.pagerAdapter != null && activity.pagerAdapter.getCurrentView() != null
                && Pages.find(activity.pagerAdapter.getCurrentView(), CartoonSaleView.class) != null);
        assertEquals("第3话 (1/1)", label(activity));
        Pages.findText(activity.pagerAdapter.getCurrentView(), "批量购买").performClick();
        buyIsRefusedOnTheFeePageAndBack(comic);
        // After the fee page, the pager loads chapter 2 in front of the sale. A left tap then
        // shows chapter 2's last page (3/3), and a right tap returns to the sale.
        Pages.until(() -> activity.pagerAdapter.getFirstPaintId() <= 2);
        fingerTap(activity, 0.1F);
        assertEquals("第2话 (3/3)", label(activity));
        fingerTap(activity, 0.9F);
        Pages.until(() -> Pages.find(activity.pagerAdapter.getCurrentView(), CartoonSaleView.class) != null);
        assertEquals("第3话 (1/1)", label(activity));
    }

    @Test
    public void theLabelOfAComicReopenedOnThePageBeforeAPaidChapterNamesThatPage() throws Exception {
        // Comic 548 has four chapters of three pages with chapter 3 paid. It is opened at chapter
        // 2 page 3, the last page before the paid chapter.
        CartoonPart.current().addComic("548", "山海", 4, 3, 3);
        ActivityCartoon activity = shown("548", 2, 3);
        // the pager asks ahead for paid 第3话
        Pages.until(() -> activity.pagerAdapter.getLastPaintId() == 3);
        // Even after chapter 3 is fetched ahead and 300 ms pass, the label still names chapter 2
        // page 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("第2话 (3/3)", label(activity));
    }

    @Test
    public void previousChapterInTheMenuGoesToTheChapterBeforeInOneTapAlsoWhenItIsNotLoadedAndBeforeTheFirstOneSaysSo() throws Exception {
        // Comic 5093 has three free chapters of three pages and is opened at chapter 3 page 3.
        // Each 上一话 goes to page 1 of the chapter before, and on chapter 1 it only shows 已是第一话.
        CartoonPart.current().addComic("5093", "山海", 3, 3, 4);
        ActivityCartoon activity = shown("5093", 3, 3);
        tap(activity, 0.5F);
        Pages.findText(activity.readWindow, "上一话").performClick();
        Pages.until(() -> activity.mCartoonReader.getPaintId() == 2 && activity.pagerAdapter.getCurrentView().getBitmap() != null);
        assertEquals("第2话 (1/3)", label(activity));
        Pages.findText(activity.readWindow, "上一话").performClick();
        Pages.until(() -> activity.mCartoonReader.getPaintId() == 1 && activity.pagerAdapter.getCurrentView().getBitmap() != null);
        assertEquals("第1话 (1/3)", label(activity));
        Pages.findText(activity.readWindow, "上一话").performClick();
        Pages.until(() -> org.robolectric.shadows.ShadowToast.showedToast("已是第一话"));
        assertEquals("第1话 (1/3)", label(activity));
    }

    @Test
    public void scrolledDownAfterLeftRightPagingAPaidChaptersRowShowsItsSaleWhoseBuyIsRefused() throws Exception {
        // a finger on the screen puts it in touch mode
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<ActivityCartoon> comic = paidComic("5095", 3, "13800138051", 1);
        ActivityCartoon activity = comic.get();
        Pages.until(() -> activity.pagerAdapter != null && activity.pagerAdapter.getCurrentView() != null
                && activity.pagerAdapter.getCurrentView().getBitmap() != null);
        // the menu's 更多 (not the bar's): 上下滚动, 左右翻页, then 上下滚动 again
        tap(activity, 0.5F);
        Pages.findText(Pages.find(activity.readWindow, android.widget.GridLayout.class), "更多").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The modes are chosen in turn, ending on 上下滚动, which shows the reader's list view. The
        // window is then dismissed by its id.
        for (String mode : new String[] {"上下滚动", "左右翻页", "上下滚动"}) {
            Pages.findText(activity.currentWindow, mode).performClick();
        }
        activity.mControl.dissmiss(activity.currentWindow.getId());
        // drags up the list till 第2话's last page comes on screen, a drag being shorter than a page: 第3话 comes in below it
        android.widget.ListView list = activity.listView;
        // Each pass drags once, then scans the list's visible rows by their page tags for chapter
        // 2 page 3.
        Pages.until(() -> {
            drag(activity, 0.8F);
            for (int row = 0; row < list.getChildCount(); row++) {
                CartoonPaintHead.PageInfo page = (CartoonPaintHead.PageInfo) list.getChildAt(row).getTag(R.id.tag_key);
                if (page.paintHead.mChapID == 2 && page.pageIndex == 3) {
                    return true;
                }
            }
            return false;
        });
        Pages.until(() -> activity.listAdapter.getLastPaintId() == 3);
        // Chapter 2's last page has been served. Dragging then goes on until chapter 3's sale row
        // is in the list, and no page of chapter 3 is ever served.
        assertTrue(CartoonPart.current().pagesServed().contains("5095:2:3"));
        // on to the list's end: 第3话's row shows its sale
        Pages.until(() -> {
            drag(activity, 0.8F);
            return Pages.find(list, CartoonSaleView.class) != null;
        });
        assertNotNull(Pages.findText(list, "购买本话"));
        Pages.findText(list, "批量购买").performClick();
        buyIsRefusedOnTheFeePageAndBack(comic);
        for (String served : CartoonPart.current().pagesServed()) {
            assertFalse(served.startsWith("5095:3:"));
        }
        // opened again on 第3话's sale, the comic scrolls as last chosen: the paid row keeps its sale while 第2话's pages come in above it
        ActivityController<ActivityCartoon> reopened = paidComic("5095", 3, "13800138051", 3);
        ActivityCartoon again = reopened.get();
        // The wait needs the list shown with the sale row in it, and its first child must already
        // hold a bitmap.
        Pages.until(() -> again.listView != null && again.listView.isShown() && Pages.find(again.listView, CartoonSaleView.class) != null
                && ((CartoonPageView) again.listView.getChildAt(0)).getBitmap() != null);
        // The pager stays hidden, and the label names the sale as 第3话 (1/1).
        assertFalse(again.pagerView.isShown());
        assertEquals("第3话 (1/1)", label(again));
        Pages.findText(again.listView, "批量购买").performClick();
        buyIsRefusedOnTheFeePageAndBack(reopened);
        // a finger drawn down shows 第2话's pages
        drag(again, 0.2F);
        assertTrue(label(again).startsWith("第2话"));
    }

    // a finger drawn across the screen's height, from a share of it to the share as far from the other edge: up from 0.8, down from 0.2
    private static void drag(ActivityCartoon activity, float from) {
        View screen = activity.getWindow().getDecorView();
        float x = screen.getWidth() / 2F;
        long time = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, screen.getHeight() * from, 0));
        // For from = 0.8: the down is at 0.8 of the height. Ten moves 20 ms apart each step by (1
        // - 1.6) / 10 = -0.06, giving 0.74, 0.68 and so on down to 0.2. The up comes at 1 - 0.8 =
        // 0.2 after 400 ms. A from of 0.2 mirrors this downward, and x stays at half the width.
        for (int step = 1; step <= 10; step++) {
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + step * 20, android.view.MotionEvent.ACTION_MOVE, x, screen.getHeight() * (from + (1 - 2 * from) * step / 10), 0));
        }
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 400, android.view.MotionEvent.ACTION_UP, x, screen.getHeight() * (1 - from), 0));
    }
}
