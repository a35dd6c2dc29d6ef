/*
 * Checks that TbsAdView.openNewsActivity starts TbsDetailActivity for a page. The intent it starts
 * is replayed through Robolectric, and the activity is expected to load the page and register its
 * jsApi under the name aggregatenews_api. Calling that object's finish has to finish the activity.
 */
package com.quadalio.tasklibrary.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TbsDetailActivityTest {

    @Test
    public void opensTheAdvertisedPageWithItsJsBridge() {
        Application app = RuntimeEnvironment.getApplication();
        String page = "file:///data/local/tmp/news/detail.html";
        TbsAdView adView = new TbsAdView(app);
        // true here means the intent was started, so getNextStartedActivity returns it on the next
        // line.
        assertTrue(adView.openNewsActivity(page));
        Intent intent = shadowOf(app).getNextStartedActivity();

        TbsDetailActivity activity = Robolectric.buildActivity(TbsDetailActivity.class, intent).setup().get();
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(activity.jsApi, shadowOf(activity.webView).getJavascriptInterface("aggregatenews_api"));

        activity.jsApi.finish();
        assertTrue(activity.isFinishing());
    }
}
