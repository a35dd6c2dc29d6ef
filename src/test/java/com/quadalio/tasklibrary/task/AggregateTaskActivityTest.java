/*
 * Robolectric tests for AggregateTaskActivity. Starting a task through the AggregateTask singleton
 * must open the task center with that task's id, register the JS bridge and carry the app key. An
 * intent with no page address must leave the web view unset.
 */
package com.quadalio.tasklibrary.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quadalio.tasklibrary.main.AggregateTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AggregateTaskActivityTest {

    @Test
    public void startTaskOpensTheTaskCenterAtThatTask() {
        Application app = RuntimeEnvironment.getApplication();
        AggregateTask.getInstance().init(app, "app-key", "channel", "secret");
        AggregateTask.getInstance().startTask(app, "sign_in");
        // startTask only queues an intent, so the test takes it from the shadow application and
        // builds the activity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();

        AggregateTaskActivity activity = Robolectric.buildActivity(AggregateTaskActivity.class, intent).setup().get();
        // With the task id sign_in, the loaded URL is the task center URL followed by
        // ?action_id=sign_in.
        assertEquals(AggregateTask.TASK_CENTER_URL + "?action_id=sign_in", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(activity.jsBridge, shadowOf(activity.webView).getJavascriptInterface("aggregatetask_api"));
        assertEquals("app-key", activity.jsBridge.getPid());
    }

    @Test
    public void withoutItsAddressThePageShowsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AggregateTaskActivity.class);
        AggregateTaskActivity activity = Robolectric.buildActivity(AggregateTaskActivity.class, intent).setup().get();
        // The intent carries no extras, so the test expects the webView field never to be
        // assigned.
        assertNull(activity.webView);
    }
}
