/*
 * Checks when returning from the background opens the splash ad screen. backFromTheBackground
 * simulates time away by moving ActivityBase's static mCurrentTime back, and the return is judged
 * by the activity started on resume.
 */
package com.torbedor.iReader.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.vellelor.iReader.ui.activity.SelectBook.SelectBookOldActivity;
import com.vellelor.iReader.ui.activity.ShowAdVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {

    /**
     * Drains earlier started activities, stops the screen, and moves mCurrentTime back by
     * awayMillis. It then restarts and resumes the screen and returns what the return started, or
     * null.
     */
    private static Intent backFromTheBackground(ActivityController<? extends ActivityBase> screen, long awayMillis) {
        while (shadowOf(screen.get()).getNextStartedActivity() != null) {
            // what the screen started on its own
        }
        screen.pause().stop();
        // the time it went to the background, that long ago
        ActivityBase.mCurrentTime -= awayMillis;
        screen.restart().resume();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void comingBackAfterTheAdsIntervalShowsTheSplashAdWhereTheScreenAllowsIt() {
        ActivityController<ActivityBase> screen = Robolectric.buildActivity(ActivityBase.class).setup();
        // Two seconds away is below the warm interval, so nothing is started.
        assertNull(backFromTheBackground(screen, 2000));
        long interval = AdUtil.getWarmIntervalTime();
        // The warm interval plus a second is past it, so ActivityBase starts ShowAdVideoActivity.
        assertEquals(ShowAdVideoActivity.class.getName(),
                backFromTheBackground(screen, interval + 1000).getComponent().getClassName());
        // SelectBookOldActivity starts nothing even past the interval, so that screen does not
        // allow the ad.
        assertNull(backFromTheBackground(Robolectric.buildActivity(SelectBookOldActivity.class).setup(), interval + 1000));
    }
}
