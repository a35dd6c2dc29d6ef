package com.quadalio.tasklibrary.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quadalio.tasklibrary.util.NavBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.TaskActivityUtil;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    @Test
    public void opensItsPageUnderTheBarAndTheBarOpensFeedback() {
        Application app = RuntimeEnvironment.getApplication();
        String page = "file:///data/local/tmp/task/common.html";
        TaskActivityUtil.startCommonActivity(app, page, NavBarLayout.navTitleFeedbackConfig, "{\"id\": 3}");
        Intent intent = shadowOf(app).getNextStartedActivity();

        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("认真阅读足够时间", activity.navBar.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.navBar.feedbackView.getVisibility());

        activity.navBar.feedbackView.performClick();
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
    }

    @Test
    public void withoutAnAddressItOpensTheTaskCenterWithoutBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
        intent.putExtra("nav", NavBarLayout.navOnlyConfig);
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        assertEquals("https://cdn.taskhub.example/motivate-task-h5/page/index.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.navBar.getVisibility());
    }
}
