/*
 * Opens the chapter list of a five-chapter comic served locally. It checks that the list shows the
 * chapters, and that tapping one starts the reader at that chapter and finishes the list.
 */
package com.torbedor.iReader.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CartoonPart;

@RunWith(RobolectricTestRunner.class)
public class ActivityCartoonChaptersTest {

    @Before
    public void setUp() {
        Pages.startServer();
        CartoonPart.current().addComic("502", "青鸟", 5, 2, 0);
    }

    @Test
    public void theContentsListTheChaptersAndOpenTheOneTapped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCartoonChapters.class);
        intent.putExtra("cartoonId", "502");
        intent.putExtra("bookName", "青鸟");
        intent.putExtra("readingChapterId", 2);
        ActivityCartoonChapters activity = Robolectric.buildActivity(ActivityCartoonChapters.class, intent).setup().get();
        // Polls at most 1200 times with 25 ms sleeps, about 30 seconds in all. Each pass idles the
        // main looper so chapters loaded off the main thread can reach the adapter.
        for (int i = 0; i < 1200 && activity.mChapterAdapter.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(5, activity.mChapterAdapter.getCount());
        assertEquals("第2话", activity.mChapterAdapter.getItem(1).mPaintName);

        // List position 2 is the third chapter, so the reader is started with paintId 3.
        activity.mChapterListView.performItemClick(null, 2, 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The started intent is looked for on the activity first, then on the application.
        if (opened == null) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(ActivityCartoon.class.getName(), opened.getComponent().getClassName());
        assertEquals("502", opened.getStringExtra("cartoonId"));
        assertEquals(3, opened.getIntExtra("paintId", 0));
        assertTrue(activity.isFinishing());
    }
}
