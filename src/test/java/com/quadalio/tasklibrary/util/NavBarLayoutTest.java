/*
 * Checks that NavBarLayout.applyConfig shows the bar and its title when nav is true, and hides the
 * back button when back is false. The feedback button stays hidden when the config does not name
 * it, and an empty config hides the whole bar.
 */
package com.quadalio.tasklibrary.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavBarLayoutTest {

    @Test
    public void theConfigShowsWhatItNamesAndNoConfigHidesTheBar() {
        NavBarLayout bar = new NavBarLayout(RuntimeEnvironment.getApplication(), null);
        bar.applyConfig("{\"nav\": true, \"back\": false, \"title\": \"签到\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, bar.backButton.getVisibility());
        assertEquals(View.GONE, bar.feedbackView.getVisibility());
        assertEquals("签到", bar.titleView.getText().toString());

        bar.applyConfig("");
        assertEquals(View.GONE, bar.getVisibility());
    }
}
