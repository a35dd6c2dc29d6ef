package com.torbedor.iReader.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vellelor.iReader.ui.activity.SelectBook.SelectBookOldActivity;
import com.vellelor.iReader.ui.activity.ShowAdVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {

    private static Intent backFromTheBackground(ActivityController<? extends ActivityBase> screen) {
        while (shadowOf(screen.get()).getNextStartedActivity() != null) {
            // what the screen started on its own
        }
        screen.pause().stop();
        screen.restart().resume();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void comingBackShowsTheSplashAdWhereTheScreenAllowsIt() {
        assertEquals(ShowAdVideoActivity.class.getName(),
                backFromTheBackground(Robolectric.buildActivity(ActivityBase.class).setup()).getComponent().getClassName());
        assertNull(backFromTheBackground(Robolectric.buildActivity(SelectBookOldActivity.class).setup()));
    }
}
