/*
 * Opens Activity_AdWall with param_position 4 and checks that the first child of its content view
 * is an IAdView. Clicking the view tagged PUSH_AD_VIEW inside that wall finishes the activity.
 */
package com.torbedor.iReader.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.module.idriver.ad.IAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Activity_AdWallTest {

    @Test
    public void adWallOpensWithTheWallViewAndClosesWithTheAd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_AdWall.class);
        intent.putExtra("param_position", 4);
        Activity_AdWall activity = Robolectric.buildActivity(Activity_AdWall.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        // The wall view is added straight into the content frame, so it is child 0 there.
        View wall = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(wall instanceof IAdView);
        wall.findViewWithTag("PUSH_AD_VIEW").performClick();
        assertTrue(activity.isFinishing());
    }
}
