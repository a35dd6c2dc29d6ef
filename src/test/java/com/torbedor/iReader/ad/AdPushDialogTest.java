/*
 * Shows an AdPushDialog with a plain TextView as its content, then sends a quick upward swipe to
 * the dialog's root and expects the dialog to close.
 */
package com.torbedor.iReader.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdPushDialogTest {

    @Test
    public void pushAdShowsAndASwipeUpDismissesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPushDialog pushDialog = new AdPushDialog(activity);
        TextView ad = new TextView(activity);
        pushDialog.setContent(ad);
        pushDialog.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The content's parent is the dialog view that handles the touches.
        View root = (View) ad.getParent();
        long now = SystemClock.uptimeMillis();
        // Down at y=300 and up 50 ms later at y=100 is a 200-pixel upward move, which the dialog
        // takes as a swipe that dismisses it.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 110, 100, 0));
        assertFalse(dialog.isShowing());
    }
}
