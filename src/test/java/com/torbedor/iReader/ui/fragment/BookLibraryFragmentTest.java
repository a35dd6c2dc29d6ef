/*
 * Signs in a reader, sets the preferred channel to male and waits on the channel manager until
 * this user's channel list arrives from the local server. Then it opens the book library page in a
 * bare host activity and checks that the tab strip and the shown web page follow that preference.
 * The channel list is read before the page opens, so the wait must come first.
 */
package com.torbedor.iReader.ui.fragment;

import static com.torbedor.iReader.ui.fragment.Pages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.Channel;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.booklibrary.TabStripView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BookLibraryFragmentTest {

    @Test
    public void thePreferredChannelLoadsItsAddress() throws Exception {
        Pages.startServer();
        Account.getInstance().updateAccount(null, "reader1", "1", "reader1", null, null, null);
        ChannelManager.getInstance().setPreferChannel("male");
        ChannelManager.getInstance().fetchChannelData(null);
        // Waits for this user's list: an earlier start may have left another user's channels.
        until(() -> {
            ArrayList<Channel> mine = ChannelManager.getInstance().getChannelMap().get(ChannelManager.KEY_MY);
            // Three channels are expected, and index 1 (the male one) must carry this user in its
            // URL, ending in "&usr=reader1".
            return mine != null && mine.size() == 3 && mine.get(1).url.endsWith("&usr=reader1");
        });
        ArrayList<Channel> channels = ChannelManager.getInstance().getChannelMap().get(ChannelManager.KEY_MY);

        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        BookLibraryFragment library = new BookLibraryFragment();
        host.getCoverFragmentManager().startFragment(library);
        Pages.layout(host.getWindow().getDecorView());

        // Tab 1 is the preferred channel, so its title and the child page checked below both
        // follow from the setPreferChannel call.
        assertEquals("男生", Pages.find(library.getView(), TabStripView.class).getTabContent(1));
        BaseFragment page = library.getCurChildFragment();
        assertTrue(page instanceof WebFragment);
        assertTrue(channels.get(1).url.endsWith("/store/channel?key=male&usr=reader1"));
        // The web view's last loaded URL must equal the URL the channel manager holds for that
        // channel.
        assertEquals(channels.get(1).url, shadowOf(((WebFragment) page).getWebView()).getLastLoadedUrl());
    }
}
