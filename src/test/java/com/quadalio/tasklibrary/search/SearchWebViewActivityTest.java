/*
 * Drives SearchWebViewActivity with a task of two results to browse and a duration list of [3].
 * The first test launches through TaskActivityUtil and checks the search action and the loaded
 * page. It then expects that entering a result shows the guide and posts search_result_enter
 * followed by display_guide. The second builds the intent by hand and checks that back, pressed
 * before any reading, opens a confirm dialog instead of finishing, and that the dialog's exit
 * button then finishes the activity.
 */
package com.quadalio.tasklibrary.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quadalio.tasklibrary.TaskWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.task.TaskActivityUtil;

import server.TasksPart;

@RunWith(RobolectricTestRunner.class)
public class SearchWebViewActivityTest {

    private static final String PAGE = "file:///data/local/tmp/search/results.html";
    /**
     * link_href carries PAGE, which is the page the activity is expected to load.
     */
    private static final String PARAMS = "{\"id\": 9, \"task_id\": \"search-1\", \"link_href\": \"" + PAGE + "\","
            + " \"finish_condition\": {\"page_number\": 2, \"durations\": [3]}}";

    @Test
    public void opensTheResultsPageAndGuidesTheReadingOfEachResult() throws Exception {
        final TasksPart server = TaskWall.server();
        Application app = RuntimeEnvironment.getApplication();
        TaskActivityUtil.startSearchActivityDefault(app, "search-1", "trace-1", PARAMS);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());

        SearchWebViewActivity activity = Robolectric.buildActivity(SearchWebViewActivity.class, intent).setup().get();
        assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());

        // Visiting the #result1 anchor counts as entering a result. The guide becomes visible,
        // showing 0 out of 2 browsed, and the server receives exactly two events in that order.
        shadowOf(activity.webView).getWebViewClient().doUpdateVisitedHistory(activity.webView, PAGE + "#result1", false);
        assertEquals(View.VISIBLE, activity.guideTipsView.getVisibility());
        assertEquals("浏览2个搜索结果（已浏览0个）", activity.guideTipsText.getText().toString());
        TaskWall.await(() -> server.events().size() == 2);
        assertEquals("search_result_enter", server.events().get(0).getString("action"));
        assertEquals("display_guide", server.events().get(1).getString("action"));
    }

    @Test
    public void leavingBeforeTheReadingIsDoneAsksFirst() {
        TaskWall.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchWebViewActivity.class);
        // js_string and url are set directly here, without going through TaskActivityUtil.
        intent.putExtra("js_string", PARAMS);
        intent.putExtra("url", PAGE);
        SearchWebViewActivity activity = Robolectric.buildActivity(SearchWebViewActivity.class, intent).setup().get();

        // Nothing has been read yet, so back must leave the activity running and show the confirm
        // dialog.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(com.quadalio.tasklibrary.R.id.exit_reading).performClick();
        assertTrue(activity.isFinishing());
    }
}
