/*
 * Checks the shelf's coin window. With the server reporting an ongoing activity and no stored
 * display time, the first isShow answer is false and the second is true. Showing the window and
 * pressing its button then starts the shelf activity on nav position 2, closes the window and
 * records a display time. isShow answers through a callback, so the test waits on the size of the
 * answer list.
 */
package com.torbedor.iReader.ui.window;

import static com.torbedor.iReader.ui.fragment.Pages.startServer;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ShelfPart;

@RunWith(RobolectricTestRunner.class)
public class BookShelfCoinWindowTest {

    @Test
    public void showsFromTheSecondCheckAndItsButtonOpensTheWelfareTab() throws Exception {
        startServer();
        // Makes the server's COIN_ACTIVITY reply carry status ACTIVITY_IN_PROGRESS.
        ShelfPart.current().setBody(ShelfPart.COIN_ACTIVITY, new JSONObject().put("status", BookShelfCoinWindow.ACTIVITY_IN_PROGRESS));
        // Cleared to 0, so the final check that the value is greater than 0 proves that the button
        // click wrote it.
        SPHelperTemp.getInstance().setLong(BookShelfCoinWindow.SP_TODAY_COIN_WINDOW_TIME, 0L);
        // the reading-preference picker was already gone through
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // Selects tab 0 before taking fragment 0 as the BookShelfFragment for the window.
        activity.mMainTabFragment.setPosition(0);
        BookShelfCoinWindow window = new BookShelfCoinWindow((BookShelfFragment) activity.mMainTabFragment.getFragment(0));

        // The second isShow is issued only after the first answer arrived, so the order of answers
        // in the list is fixed.
        final List<Boolean> answers = new ArrayList<>();
        window.isShow(answers::add);
        until(() -> answers.size() == 1);
        window.isShow(answers::add);
        until(() -> answers.size() == 2);
        assertFalse(answers.get(0));
        assertTrue(answers.get(1));

        window.show();
        shadowOf(Looper.getMainLooper()).idle();
        BookShelfCoinDialog dialog = BookShelfCoinWindow.getDialog(window);
        assertTrue(window.isShowing());
        // Drops any activity started during setup, so the next getNextStartedActivity returns the
        // one the button starts.
        shadowOf(activity).getNextStartedActivity();
        dialog.findViewById(R.id.bt_welfare).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), started.getComponent().getClassName());
        // The default of -1 would mean the navPosition extra is missing.
        assertEquals(2, started.getIntExtra("navPosition", -1));
        assertFalse(window.isShowing());
        assertTrue(SPHelperTemp.getInstance().getLong(BookShelfCoinWindow.SP_TODAY_COIN_WINDOW_TIME, 0L) > 0);
    }
}
