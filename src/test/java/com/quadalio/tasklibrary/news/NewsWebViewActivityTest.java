/*
 * Drives NewsWebViewActivity through TaskActivityUtil with a task of one article, read for 2
 * seconds, for a reward of 30. open() lets the util build the launch intent and then starts the
 * activity from that intent, so the extras are exactly what the util sets. The tests check the
 * loaded page, the title and the guide text. They also check that reading an article for the set
 * time finishes the task, posts a finish_task event and then shows the reward popup. The last test
 * checks that an advert given in the URL opens in a dialog with a countdown.
 */
package com.quadalio.tasklibrary.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quadalio.tasklibrary.TaskWall;
import com.quadalio.tasklibrary.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.task.FinishTaskPopWindow;
import app.task.TaskActivityUtil;

import server.TasksPart;

@RunWith(RobolectricTestRunner.class)
public class NewsWebViewActivityTest {

    private static final String PAGE = "file:///data/local/tmp/news/index.html";
    /**
     * page_number 1 and durations [2] mean one article and two seconds. Reward 30 is the number
     * the guide text quotes.
     */
    private static final String PARAMS = "{\"id\": 7, \"task_id\": \"news-1\", \"reward\": 30,"
            + " \"finish_condition\": {\"page_number\": 1, \"durations\": [2]}}";

    private NewsWebViewActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        TaskActivityUtil.startDefaultNewsActivity(app, url, PARAMS);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(NewsWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void opensItsPageWithTheTitleAndTheReadingGuide() {
        TaskWall.server();
        NewsWebViewActivity activity = open(PAGE);
        assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("认真阅读足够时间", activity.navBar.titleView.getText().toString());
        // The guide text is expected to carry the reward of 30 and a count of 0 out of 1, the 1
        // coming from page_number.
        assertEquals("深度阅读1篇文章，可得30金币（0/1）", activity.guideTipsText.getText().toString());
    }

    @Test
    public void readingAnArticleFinishesTheTaskAndThePopUpShowsItsGold() throws Exception {
        final TasksPart server = TaskWall.server();
        server.addTask("news-1", "阅读新闻", 30);
        NewsWebViewActivity activity = open(PAGE);

        // Moving the visited history to an article anchor, sending one move event and then idling
        // two seconds, the single duration, is expected to switch the guide to its done text,
        // counting 1 out of 1.
        shadowOf(activity.webView).getWebViewClient().doUpdateVisitedHistory(activity.webView, PAGE + "#/article/1", false);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已完成深度阅读（1/1）", activity.guideTipsText.getText().toString());

        // The finish event is polled for on the server, and its trace_id is expected to be the
        // task id news-1.
        TaskWall.await(() -> server.events().size() == 1);
        JSONObject event = server.events().get(0);
        assertEquals("finish_task", event.getString("action"));
        assertEquals("news-1", event.getString("trace_id"));

        // One more second of idling comes before waiting for the popup to exist and show. Its gold
        // text and task name come from what addTask registered: 30 and the task's name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TaskWall.await(() -> FinishTaskPopWindow.instance != null && FinishTaskPopWindow.instance.popupWindow.isShowing());
        FinishTaskPopWindow popup = FinishTaskPopWindow.instance;
        assertEquals("+30金币", popup.popupView.goldText.getText().toString());
        assertEquals("阅读新闻", popup.popupView.taskText.getText().toString());
    }

    @Test
    public void anAdvertIsShownInADialogThatClosesAfterItsCountdown() {
        TaskWall.server();
        String ad = "file:///data/local/tmp/news/ad.html";
        // The advert address is passed in the tbs_advert query parameter. The dialog's view is
        // reached as the parent of the countdown view.
        NewsWebViewActivity activity = open(PAGE + "?tbs_advert=" + ad);
        TbsAdView adView = (TbsAdView) ShadowDialog.getLatestDialog().findViewById(R.id.ads_countdown).getParent();
        assertEquals(ad, shadowOf(adView.adWebView).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // After four seconds the countdown is expected to show its close label. Clicking it then
        // dismisses the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TextView countdown = adView.countdownView;
        assertEquals("关闭", countdown.getText().toString());
        countdown.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
