/*
 * Checks that ShowAdVideoActivity marks an ad as showing, puts a WelcomeAdView as the content
 * root's first child, and finishes after the main looper is idled with no ad available.
 */
package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowAdVideoActivityTest {

    @Test
    public void opensOnTheSplashViewAndLeavesWhenItHasNoAd() {
        ShowAdVideoActivity activity = Robolectric.buildActivity(ShowAdVideoActivity.class).setup().get();
        assertTrue(APP.mIsShowingAd);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof WelcomeAdView);
        // Idling the main looper runs the queued work that ends the activity when there is no ad.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
