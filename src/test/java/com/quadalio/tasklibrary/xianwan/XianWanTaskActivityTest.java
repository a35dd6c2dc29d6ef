/*
 * Robolectric tests for XianWanTaskActivity, started through
 * TaskActivityUtil.startXianWanActivityDefault with a task JSON carrying an xw block. When a page
 * is given, the loaded URL keeps the page's path and gains three query parameters: appid from the
 * JSON, an appsign built from the app key and user id, and a 32-character keycode. The JS bridge
 * is registered as android. When the page is null, the task center URL is loaded instead.
 */
package com.quadalio.tasklibrary.xianwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.quadalio.tasklibrary.main.AggregateTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.TaskActivityUtil;

@RunWith(RobolectricTestRunner.class)
public class XianWanTaskActivityTest {

    @Test
    public void opensTheOfferWallSignedWithTheTaskAppId() {
        Application app = RuntimeEnvironment.getApplication();
        AggregateTask.getInstance().init(app, "app-key", "channel", "secret");
        String page = "file:///data/local/tmp/xianwan/index.html";
        TaskActivityUtil.startXianWanActivityDefault(app, page,
                "{\"task_id\": \"xw-1\", \"xw\": {\"app_id\": \"3021\", \"app_secret\": \"s3cret\"}}");
        Intent intent = shadowOf(app).getNextStartedActivity();

        XianWanTaskActivity activity = Robolectric.buildActivity(XianWanTaskActivity.class, intent).setup().get();
        // The loaded URL is parsed as a Uri so its path and each query parameter can be checked
        // separately.
        Uri loaded = Uri.parse(shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("/data/local/tmp/xianwan/index.html", loaded.getPath());
        assertEquals("3021", loaded.getQueryParameter("appid"));
        // appsign joins the key given to init and AggregateTask.sUid with a vertical bar.
        assertEquals("app-key|" + AggregateTask.sUid, loaded.getQueryParameter("appsign"));
        // Only the length of keycode is checked; the test does not fix its value.
        assertEquals(32, loaded.getQueryParameter("keycode").length());
        assertEquals(activity.jsBridge, shadowOf(activity.webView).getJavascriptInterface("android"));
    }

    @Test
    public void withoutAnAddressItOpensTheTaskCenter() {
        Application app = RuntimeEnvironment.getApplication();
        AggregateTask.getInstance().init(app, "app-key", "channel", "secret");
        // The page address is null here, while the task JSON stays the same as above.
        TaskActivityUtil.startXianWanActivityDefault(app, null,
                "{\"task_id\": \"xw-1\", \"xw\": {\"app_id\": \"3021\", \"app_secret\": \"s3cret\"}}");
        Intent intent = shadowOf(app).getNextStartedActivity();

        XianWanTaskActivity activity = Robolectric.buildActivity(XianWanTaskActivity.class, intent).setup().get();
        assertEquals(AggregateTask.TASK_CENTER_URL, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
