/*
 * Robolectric tests of the new-user gift dialog. One test serves a welfare-task answer and shows
 * the dialog once a guest account appears; the other shows the dialog directly and checks that it
 * survives an activity recreation. The dialog does not appear at once, so both tests poll with
 * Pages.until until ShadowDialog's latest dialog holds a known view, and only then assert.
 */
package com.torbedor.iReader.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.Pages;
import com.torbedor.iReader.user.model.Condition;
import com.torbedor.iReader.user.model.NewGiftPopWindowInfo;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;
import com.vellelor.iReaderFree.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NewUserDialogTest {

    @Test
    public void thePacketShowsAndCloses() throws Exception {
        // Starts the local server that the handler registered below answers from; it has to be up
        // before the account change leads to the request.
        Pages.startServer();
        JSONObject popup = new JSONObject().put("pop_title", "gift").put("popAmountStr", "0.3").put("amountStr", "0.5");
        // The task's fields are given in the server's JSON form; new_gift_pop_window carries the
        // popup strings the dialog shows.
        JSONObject task = new JSONObject().put("id", "t1").put("task_type", 1000).put("done_status", 1)
                .put("reward_status", 1).put("reward", 0.3).put("reward_type", 1).put("new_gift_pop_window", popup);
        // code 0 with a body holding the single task is the whole answer; the final reference is
        // captured by the handler lambda.
        final JSONObject answer = new JSONObject().put("code", 0).put("body", new JSONObject()
                .put("interface_status", 1).put("user_type", "new").put("task_info", new JSONArray().put(task)));
        // Every request to this path gets the same JSON, whatever the request holds.
        LocalServer.register("/welfare/newUserTask", request -> LocalServer.Answer.json(answer));
        // a device without its guest account yet; when it arrives, the packet is asked for (the
        // packet's state is kept in settings that outlive a test here)
        NewUserDialogHelper.getInstance().clearStore();
        // An empty user name first, so the later update with a real name is a change from no
        // account to one.
        Account.getInstance().updateAccount(null, "", null, "", null, null, null);
        // The activity must exist before the account arrives, so there is a screen for the dialog
        // to show on.
        Robolectric.buildActivity(ActivityBase.class).setup();
        Account.getInstance().updateAccount(null, "newuser1", null, "newuser1", null, null, null);
        // Waits for a dialog whose layout holds the close view, not just any dialog that happens
        // to be latest.
        Pages.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_close_dialog) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Pins the helper's dialog status at 2 once the dialog is showing.
        assertEquals(2, NewUserDialogHelper.getInstance().getStatusBean().getDialogStatus());

        // No looper idling happens between this click and the assertion, so the close view must
        // dismiss the dialog synchronously.
        dialog.findViewById(R.id.tv_close_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAdProgressDialogComesBackWhenItsScreenIsRecreated() throws Exception {
        // setup() runs create, start and resume, so the activity is the current screen when the
        // dialog is shown.
        ActivityController<ActivityBase> controller = Robolectric.buildActivity(ActivityBase.class).setup();
        WelfareTaskInfoBean task = new WelfareTaskInfoBean();
        // Three in total with one done; the expected button text below carries 2, their
        // difference.
        task.condition = new Condition();
        task.condition.total_count = 3;
        task.condition.done_count = 1;
        task.new_gift_pop_window = new NewGiftPopWindowInfo();
        task.new_gift_pop_window.amountStr = "0.5";
        task.new_gift_pop_window.popAmountStr = "0.3";
        // Shows the dialog directly with 0L as the first argument, skipping the server path of the
        // first test.
        NewUserDialogKt.Companion.show(0L, task);
        Pages.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_go_ad) != null);

        // recreate() destroys and rebuilds the activity; the latest dialog read next must be
        // showing on the new instance.
        controller.recreate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The go-ad text embeds 2, which equals total_count 3 minus done_count 1 set above.
        assertEquals("看2个红包到账", ((TextView) dialog.findViewById(R.id.tv_go_ad)).getText().toString());
    }
}
