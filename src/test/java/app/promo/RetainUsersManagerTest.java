/*
 * Exercises RetainUsersManager's exit popup against the local server. Popups are fetched, shown
 * once for the reader-exit type and reported to the server. They are also kept back while another
 * global dialog is up. setUp logs in reader1, seeds one popup, and zeroes the stored exit-show
 * time and content-unlock time, so no test begins with the popup already shown. fetched() resets
 * and enables the exit prompt, fetches the popups and waits until the popup becomes eligible.
 */
package app.promo;

import static com.torbedor.iReader.ui.fragment.Pages.startServer;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.read.ui.RetainPopDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.RetainPart;

@RunWith(RobolectricTestRunner.class)
public class RetainUsersManagerTest {

    /**
     * Synchronized because callbacks add to it while the test thread polls it with contains. Each
     * reply stores the action code from its bundle.
     */
    private final List<Integer> replies = Collections.synchronizedList(new ArrayList<Integer>());
    private final Callback callback = new Callback() {
        @Override
        public void onReply(Bundle bundle, Object... objArr) {
            replies.add(bundle.getInt(RetainUsersManager.KEY_ACTION));
        }
    };

    @Before
    public void setUp() throws Exception {
        startServer();
        Account.getInstance().updateAccount(null, "reader1", null, "reader1", null, null, null);
        // Seeds one popup with values 7, 8 and 1. The 7 reappears in the expected report entry
        // reader1:7.
        RetainPart.current().addPop(7, 8, 1);
        // A true value blocks the popup, as the last test shows. Resetting it here keeps one
        // test's setting from leaking into the next.
        GlobalFieldRely.isShowingGlobalDialog = false;
        SPHelper.getInstance().setLong(RetainUsersManager.KEY_EXIT_SHOW_TIME, 0);
        SPHelper.getInstance().setLong(RetainUsersManager.KEY_CONTENT_UNLOCK, 0);
    }

    /**
     * Shared arrangement for all tests. It returns only once shouldShowExitDialog is true for
     * TYPE_READER_EXIT, so callers start from an eligible popup.
     */
    private static RetainUsersManager fetched() throws Exception {
        final RetainUsersManager manager = RetainUsersManager.getInstance();
        manager.resetExitPrompt();
        manager.setExitEnabled(true);
        manager.fetchActivePops();
        until(() -> manager.shouldShowExitDialog(RetainUsersManager.TYPE_READER_EXIT));
        return manager;
    }

    @Test
    public void showsTheExitPopupOnceADayAfterTheServerTookTheReport() throws Exception {
        RetainUsersManager manager = fetched();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();

        manager.showPopup(RetainUsersManager.TYPE_READER_EXIT, reader, callback);
        until(() -> ShadowDialog.getLatestDialog() instanceof RetainPopDialog && ShadowDialog.getLatestDialog().isShowing());

        // After the popup shows, the server holds exactly one report, the user name and popup id
        // joined by a colon. Content counts as unlocked today, and a second eligibility check is
        // false, so the popup shows once a day.
        assertEquals(Collections.singletonList("reader1:7"), RetainPart.current().reports());
        assertTrue(manager.isContentUnlockedToday());
        assertFalse(manager.shouldShowExitDialog(RetainUsersManager.TYPE_READER_EXIT));
    }

    @Test
    public void closingThePopupRepliesDismissed() throws Exception {
        RetainUsersManager manager = fetched();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showPopup(RetainUsersManager.TYPE_READER_EXIT, reader, callback);
        until(() -> ShadowDialog.getLatestDialog() instanceof RetainPopDialog && ShadowDialog.getLatestDialog().isShowing());

        Dialog popup = ShadowDialog.getLatestDialog();
        // The dialog is dismissed in code, not through one of its buttons, and that still has to
        // produce an ACTION_DISMISS reply through the callback.
        popup.dismiss();
        until(() -> replies.contains(RetainUsersManager.ACTION_DISMISS));

        assertFalse(popup.isShowing());
    }

    @Test
    public void noPopupWhileAnotherDialogIsUp() throws Exception {
        RetainUsersManager manager = fetched();

        // Set after the fetch, so the global dialog flag is the only thing that changes between
        // eligible and not.
        GlobalFieldRely.isShowingGlobalDialog = true;

        assertFalse(manager.shouldShowExitDialog(RetainUsersManager.TYPE_READER_EXIT));
    }
}
