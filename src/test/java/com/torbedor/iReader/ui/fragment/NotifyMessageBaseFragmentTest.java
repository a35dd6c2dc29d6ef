/*
 * Robolectric tests of the message page, run against the local test server. One test checks that
 * notifications load in pages as the list scrolls, and the other checks that a signed-out account
 * gets a dialog. Each test starts the server in setUp and sets the account through
 * Account.getInstance. It then opens a MessageFragment on a fresh ActivityBase and polls with
 * Pages.until, which runs the main looper's queued work on every pass.
 */
package com.torbedor.iReader.ui.fragment;

import static com.torbedor.iReader.ui.fragment.Pages.layout;
import static com.torbedor.iReader.ui.fragment.Pages.startServer;
import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.message.FooterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MessagePart;

@RunWith(RobolectricTestRunner.class)
public class NotifyMessageBaseFragmentTest {

    @Before
    public void setUp() {
        startServer();
    }

    /**
     * Builds and fully sets up a host activity, then pushes the page onto its cover fragment
     * manager so the page is created and attached the way the app shows it.
     */
    private static MessageFragment open() {
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        MessageFragment page = new MessageFragment();
        host.getCoverFragmentManager().startFragment(page);
        return page;
    }

    @Test
    public void listsTheNotificationsAndLoadsTheRestAtTheEnd() throws Exception {
        Account.getInstance().updateAccount(null, "reader1", "phone", "reader1", "token1", null, null);
        // Sends 25 messages so they cannot fit in a first load: the first wait expects 20 items,
        // and scrolling must fetch the remaining 5.
        for (int i = 1; i <= 25; i++) {
            MessagePart.current().send("reader1", "通知" + i, "内容" + i);
        }

        final MessageFragment page = open();
        final RecyclerView list = page.getRecyclerView();
        until(() -> page.getItemCount() == 20);
        // Gives the page a fixed 1080x1920 size so the RecyclerView lays out rows; without rows,
        // scrollBy has nothing to scroll through.
        layout(page.getView());
        list.scrollBy(0, 10000);
        until(() -> page.getItemCount() == 25);

        // 26 is the 25 notifications plus one footer row at position 25.
        assertEquals(26, list.getAdapter().getItemCount());
        layout(page.getView());
        // Lays out and scrolls again so the footer row at position 25 is attached;
        // findViewByPosition returns null for a detached row.
        list.scrollBy(0, 10000);
        FooterView footer = (FooterView) list.getLayoutManager().findViewByPosition(25);
        assertNotNull(footer);
        assertEquals(FooterView.STATE_NO_MORE, footer.getFooterState());
    }

    @Test
    public void aSignedOutUserIsAskedToSignInAgain() throws Exception {
        // Clears the user name and token, leaving the account with no signed-in user.
        Account.getInstance().updateAccount(null, "", null, "", null, null, null);

        open();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(true, dialog.isShowing());
    }
}
