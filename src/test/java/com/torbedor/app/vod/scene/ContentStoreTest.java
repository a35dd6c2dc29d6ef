/*
 * Robolectric tests for the short-play content store against the VideoPart test server. setUp
 * starts the local server and registers three plays, one channel and three single-play sections,
 * then makes a fresh ContentTabViewModel. The first test loads the tabs and then the channel's
 * pages through the view model. The second test drives the book library UI: the short-play tab
 * opens a ContentTabFragment listing the plays, and the follow button marks a play collected on
 * the server. Tapping a play then starts ShortPlayActivity, whose first episode belongs to that
 * play.
 */
package com.torbedor.app.vod.scene;

import static com.torbedor.app.vod.scene.VideoTestSupport.waitFor;
import static com.torbedor.iReader.ui.fragment.Pages.find;
import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage;
import com.torbedor.app.vod.scene.ui.guanyue.ShortPlayActivity;
import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabFragment;
import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabViewModel;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import model.ChannelItemModel;
import model.ShortPlaySeries;
import server.VideoPart;

@RunWith(RobolectricTestRunner.class)
public class ContentStoreTest {

    /**
     * Made fresh in setUp, so each test starts with empty LiveData.
     */
    private ContentTabViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        Pages.startServer();
        // The data must be in this server part before any load runs, since every request in the
        // tests is answered from it.
        VideoPart part = VideoPart.current();
        part.addPlay(1, "重生之路", 20);
        part.addPlay(2, "归来", 30);
        part.addPlay(3, "长夜", 12);
        part.addChannel("hot", "热门");
        // Sections are added in order, each holding one play, so section order and play order line
        // up in the checks below.
        part.addSection("hot", "热播榜", "single", 1);
        part.addSection("hot", "新剧", "single", 2);
        part.addSection("hot", "完结", "single", 3);
        viewModel = new ContentTabViewModel();
    }

    @Test
    public void theTabsAndTheChannelsPagesLoadFromTheServer() throws Exception {
        viewModel.loadTabData();
        // loadTabData fills LiveData later, so waitFor idles the main looper until a value
        // arrives.
        waitFor(() -> viewModel.getChannels().getValue() != null);
        List<ChannelItemModel> channels = viewModel.getChannels().getValue();
        assertEquals(1, channels.size());
        assertEquals("hot", channels.get(0).getChannelId());
        assertEquals("热门", channels.get(0).getName());

        viewModel.loadPageData("hot", 1);
        waitFor(() -> viewModel.getPageLiveData("hot").getValue() != null);
        List<ShortPlaySeries> page = viewModel.getPageLiveData("hot").getValue();
        // Page one returns two of the three sections.
        assertEquals(2, page.size());
        assertEquals("热播榜", page.get(0).getTitle());
        assertEquals("重生之路", page.get(0).getShortPlays().get(0).getTitle());

        viewModel.loadPageData("hot", 2);
        // Page two appends to the same LiveData list instead of replacing it, so the size grows
        // from 2 to 3 and index 2 holds the third section.
        waitFor(() -> viewModel.getPageLiveData("hot").getValue().size() == 3);
        assertEquals("长夜", viewModel.getPageLiveData("hot").getValue().get(2).getShortPlays().get(0).getTitle());
    }

    @Test
    public void theLibrarysShortPlayChannelShowsTheStoreAndAPlayOpensItsEpisodes() throws Exception {
        // The channel list is fetched with the choice channel preferred, and the library is built
        // only once SHORTPLAY01 sits at position 3.
        ChannelManager.getInstance().setPreferChannel("choice");
        ChannelManager.getInstance().fetchChannelData(null);
        waitFor(() -> ChannelManager.getInstance().getChannelPosition("SHORTPLAY01") == 3);
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        BookLibraryFragment library = new BookLibraryFragment();
        host.getCoverFragmentManager().startFragment(library);
        // The decor view is laid out before any view in it is searched or clicked.
        Pages.layout(host.getWindow().getDecorView());

        findText(library.getView(), "短剧").performClick();
        ViewGroup root = (ViewGroup) host.findViewById(android.R.id.content);
        // The tab switch and the store's data load both finish on later looper turns, so the test
        // waits for the child fragment and the first play's title together.
        waitFor(() -> library.getCurChildFragment() instanceof ContentTabFragment && findText(root, "重生之路") != null);
        assertNotNull(findText(root, "归来"));

        findText(root, "追剧").performClick();
        // The follow click is confirmed on the server first, then by the button's changed label.
        waitFor(() -> VideoPart.current().isCollected(1));
        assertNotNull(findText(root, "已追剧"));

        ((View) findText(root, "重生之路").getParent().getParent()).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ShortPlayActivity.class.getName(), started.getComponent().getClassName());
        // Opening a play also records a tracked click event in ThirdPartyTracker.TRACKED.
        assertTrue(ThirdPartyTracker.TRACKED.toString().contains("trackEvent[click_duanju_content"));
        View play = Robolectric.buildActivity(ShortPlayActivity.class, started).setup().get().findViewById(android.R.id.content);
        // Episodes load after the activity is set up, so the test waits until the scene view
        // exists and its adapter has items.
        waitFor(() -> find(play, ShortVideoSceneView.class) != null
                && !find(play, ShortVideoSceneView.class).getPageView().getMAdapter().getItems().isEmpty());
        ShortPlayDetailResponsePage.EpisodeItem first = (ShortPlayDetailResponsePage.EpisodeItem)
                find(play, ShortVideoSceneView.class).getPageView().getMAdapter().getItems().get(0);
        assertEquals("重生之路", first.getPlayName());
        assertEquals(1, first.getOrder());
    }
}
