/*
 * Robolectric tests for CommonActivity and its NavBarLayout. The first test starts the activity
 * through TaskActivityUtil with a page, a nav config and JSON data. It checks that the page loads
 * under a bar showing the config's title and a visible feedback button. It then follows that
 * button's click into FeedbackActivity and fetches the loaded page from the local test server. The
 * second test shows that an intent with no address falls back to the task center URL and hides the
 * bar.
 */
package com.quadalio.tasklibrary.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quadalio.tasklibrary.main.AggregateTask;
import com.quadalio.tasklibrary.util.NavBarLayout;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.TaskActivityUtil;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    @Test
    public void opensItsPageUnderTheBarAndTheBarOpensTheFeedbackPageOfTheLocalServer() throws Exception {
        // The local server is started first, so the feedback page's URL can be compared with
        // LocalServer.baseUrl() and fetched at the end.
        Pages.startServer();
        Application app = RuntimeEnvironment.getApplication();
        String page = "file:///data/local/tmp/task/common.html";
        TaskActivityUtil.startCommonActivity(app, page, NavBarLayout.navTitleFeedbackConfig, "{\"id\": 3}");
        Intent intent = shadowOf(app).getNextStartedActivity();

        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        // The title text comes from navTitleFeedbackConfig, not from the loaded page.
        assertEquals("认真阅读足够时间", activity.navBar.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.navBar.feedbackView.getVisibility());

        activity.navBar.feedbackView.performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        FeedbackActivity feedbackPage = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        String url = shadowOf(feedbackPage.webView).getLastLoadedUrl();
        assertTrue(url.startsWith(LocalServer.baseUrl()) && url.endsWith("#/feedback"));
        // The path between the base URL and the '#' fragment is requested from the local server,
        // and the returned page must contain the feedback heading.
        assertTrue(Pages.send(url.substring(LocalServer.baseUrl().length(), url.indexOf('#'))).contains("<h1>意见反馈</h1>"));
    }

    @Test
    public void withoutAnAddressItOpensTheTaskCenterWithoutBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
        // Only a nav config is put in the intent; there is no page address.
        intent.putExtra("nav", NavBarLayout.navOnlyConfig);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        assertEquals(AggregateTask.TASK_CENTER_URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.navBar.getVisibility());
    }
}
