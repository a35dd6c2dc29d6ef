/*
 * Robolectric tests for FeedbackActivity's JS bridge. open() starts the activity through
 * TaskActivityUtil and builds it from the queued intent. send() posts a feedback message through
 * postHttpData and waits for the bridge to call back into the web view. The tests check four
 * cases: a message reaches the TasksPart test server and gets code 0; a blank message gets code 1
 * and is not stored; a POST to another host name is refused; a GET to another host name is
 * refused. Each refusal yields an empty callback argument.
 */
package com.quadalio.tasklibrary.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quadalio.tasklibrary.TaskWall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.task.TaskActivityUtil;

import server.LocalServer;
import server.TasksPart;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Returns a fully set-up activity for the given page, built from the intent that
     * startFeedbackActivity queued.
     */
    private FeedbackActivity open(String page) {
        Application app = RuntimeEnvironment.getApplication();
        TaskActivityUtil.startFeedbackActivity(app, page);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private void send(final FeedbackActivity activity, String message) throws Exception {
        // The request holds the target url and a data field that is itself a JSON string, so the
        // content is encoded twice.
        JSONObject request = new JSONObject()
                .put("url", LocalServer.baseUrl() + TasksPart.FEEDBACK)
                .put("data", new JSONObject().put("content", message).toString());
        activity.jsBridge.postHttpData(request.toString(), "onSent");
        // The reply comes back as evaluated JavaScript, so the test waits until the web view has
        // evaluated any script at all.
        TaskWall.await(() -> shadowOf(activity.webView).getLastEvaluatedJavascript() != null);
    }

    @Test
    public void opensTheFeedbackPageAndSendsAMessage() throws Exception {
        TasksPart server = TaskWall.server();
        String page = "file:///data/local/tmp/task/feedback.html";
        FeedbackActivity activity = open(page);
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());

        send(activity, "任务完成了金币没到账");
        // The callback is called with the server's reply as one quoted string argument, which is
        // why the inner quotes appear escaped.
        assertEquals("onSent(\"{\\\"code\\\":0}\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals("任务完成了金币没到账", server.feedback().get(0));
    }

    @Test
    public void anEmptyMessageIsRefused() throws Exception {
        TasksPart server = TaskWall.server();
        FeedbackActivity activity = open("file:///data/local/tmp/task/feedback.html");
        send(activity, "  ");
        // A content of only spaces counts as empty, so the reply holds code 1 and the server
        // stores nothing.
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("\\\"code\\\":1"));
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void aPostToAnotherHostIsNotSent() throws Exception {
        TasksPart server = TaskWall.server();
        FeedbackActivity activity = open("file:///data/local/tmp/task/feedback.html");
        JSONObject request = new JSONObject()
                .put("url", LocalServer.baseUrl().replace("127.0.0.1", "localhost") + TasksPart.FEEDBACK)
                .put("data", new JSONObject().put("content", "任务完成了金币没到账").toString());
        activity.jsBridge.postHttpData(request.toString(), "onSent");
        TaskWall.await(() -> shadowOf(activity.webView).getLastEvaluatedJavascript() != null);
        // For the refused host the callback still runs, with an empty string, and no feedback
        // reaches the server.
        assertEquals("onSent(\"\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertTrue(server.feedback().isEmpty());
    }

    @Test
    public void aGetFromAnotherHostIsNotFetched() throws Exception {
        TaskWall.server();
        FeedbackActivity activity = open("file:///data/local/tmp/task/feedback.html");
        JSONObject request = new JSONObject()
                .put("url", LocalServer.baseUrl().replace("127.0.0.1", "localhost") + TasksPart.CREDIT_EVENTS);
        // getHttpData applies the same host check as postHttpData: the callback receives an empty
        // string.
        activity.jsBridge.getHttpData(request.toString(), "onCredits");
        TaskWall.await(() -> shadowOf(activity.webView).getLastEvaluatedJavascript() != null);
        assertEquals("onCredits(\"\")", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }
}
