/*
 * Robolectric tests for the short-play detail page in ShortPlayActivity, served by the VideoPart
 * test server with a 40-episode play 7 and a 6-episode play 8. open() starts the page through
 * ShortPlayDetailFragment.start from a throwaway host activity and builds ShortPlayActivity from
 * the queued intent. It waits for the adapter to fill, then keeps the controller and page view for
 * the tests. The tests cover the first page of episodes and the episode picker, loading more near
 * the end, and playback following the lifecycle with saved progress and history. They also cover
 * following a play, ad items placed between episodes, and recreation.
 */
package com.torbedor.app.vod.scene;

import static com.torbedor.app.vod.scene.VideoTestSupport.waitFor;
import static com.torbedor.iReader.ui.fragment.Pages.find;
import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.bytedance.playerkit.player.utils.ProgressRecorder;
import com.qq.e.ads.PortraitADActivity;
import com.torbedor.ad.api.AdProxy;
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage;
import com.torbedor.app.vod.scene.ui.guanyue.ShortPlayActivity;
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdShowState;
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.reward.RewardSelfView;
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoPageView;
import com.torbedor.app.vod.scene.ui.video.scene.shortvideo.ShortVideoSceneView;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import readhistory.ReadHistoryDatabase;

import server.VideoPart;

@RunWith(RobolectricTestRunner.class)
public class ShortPlayDetailTest {

    /**
     * Set by open(), so tests can pause, resume or recreate the activity.
     */
    private ActivityController<ShortPlayActivity> controller;
    /**
     * The scene's pager view, set by open(); its adapter can mix episode items with ad items.
     */
    private ShortVideoPageView pageView;

    @Before
    public void setUp() throws Exception {
        Pages.startServer();
        // Play 7 has 40 episodes and play 8 has 6; these counts drive the paging and ad-position
        // checks.
        VideoPart.current().addPlay(7, "长夜", 40);
        VideoPart.current().addPlay(8, "归来", 6);
    }

    private void open(int playId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShortPlayDetailFragment.start(host, playId);
        // start() only queues an intent on the host, so the activity is built from it by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(ShortPlayActivity.class, intent).setup();
        View root = controller.get().findViewById(android.R.id.content);
        // Episodes load after setup, so the page view is taken only once its adapter holds items.
        waitFor(() -> {
            ShortVideoSceneView scene = find(root, ShortVideoSceneView.class);
            return scene != null && !scene.getPageView().getMAdapter().getItems().isEmpty();
        });
        pageView = find(root, ShortVideoSceneView.class).getPageView();
    }

    /**
     * Keeps only episode items, since ad items can sit between them in the adapter.
     */
    private List<ShortPlayDetailResponsePage.EpisodeItem> episodes() {
        List<ShortPlayDetailResponsePage.EpisodeItem> episodes = new ArrayList<>();
        for (Object item : pageView.getMAdapter().getItems()) {
            if (item instanceof ShortPlayDetailResponsePage.EpisodeItem) {
                episodes.add((ShortPlayDetailResponsePage.EpisodeItem) item);
            }
        }
        return episodes;
    }

    @Test
    public void thePlayPageShowsItsEpisodesAndTheirList() throws Exception {
        open(7);
        List<Object> items = pageView.getMAdapter().getItems();
        // The first load holds 30 of play 7's 40 episodes.
        assertEquals(30, items.size());
        ShortPlayDetailResponsePage.EpisodeItem first = (ShortPlayDetailResponsePage.EpisodeItem) items.get(0);
        assertEquals(1, first.getOrder());
        assertEquals("长夜", first.getPlayName());
        ViewGroup root = (ViewGroup) controller.get().findViewById(android.R.id.content);
        // The picker label shows the full episode count and appears on a later looper turn.
        waitFor(() -> findText(root, "选集 · 共40集") != null);

        findText(root, "选集 · 共40集").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        GridView grid = find(dialog.getWindow().getDecorView(), GridView.class);
        // The dialog's grid lists all 40 episodes, although the pager holds only 30 so far.
        assertEquals(40, grid.getCount());
    }

    @Test
    public void swipingNearTheEndLoadsTheNextEpisodes() throws Exception {
        open(7);
        assertEquals(30, pageView.getMAdapter().getItems().size());
        // Moving to index 29, the last loaded item, triggers loading the rest: 30 + 10 = 40
        // episodes.
        pageView.swipeToSpecifiedVideo(29, false);
        waitFor(() -> episodes().size() == 40);
        assertEquals(40, episodes().get(39).getOrder());
    }

    @Test
    public void theEpisodePlaysPausesWithThePageAndItsProgressIsKept() throws Exception {
        open(7);
        // Waits until the player exists and is playing the first episode.
        waitFor(() -> pageView.controller().player() != null && pageView.controller().player().isPlaying());
        ShortPlayDetailResponsePage.EpisodeItem first = (ShortPlayDetailResponsePage.EpisodeItem) pageView.getMAdapter().getItems().get(0);
        // Advancing the main looper's clock by three seconds lets the player reach at least 3000
        // ms of progress before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        controller.pause();
        assertTrue(pageView.controller().player().isPaused());
        // Progress is stored under the episode id as a string, in milliseconds.
        assertTrue(ProgressRecorder.getProgress(String.valueOf(first.getId())) >= 3000);
        // Pausing also writes a read-history row keyed by the play id, with the episode order as
        // chapIndex and the play name as bookName.
        ReadHistoryModel history = ReadHistoryDatabase.getInstance().queryModel("7");
        assertEquals(1, history.chapIndex);
        assertEquals("长夜", history.bookName);

        // Resuming the activity must restart playback.
        controller.resume();
        waitFor(() -> pageView.controller().player().isPlaying());
    }

    @Test
    public void followingThePlayTellsTheServer() throws Exception {
        open(7);
        ViewGroup root = (ViewGroup) controller.get().findViewById(android.R.id.content);
        waitFor(() -> findText(root, "追剧") != null);
        findText(root, "追剧").performClick();
        // The server records the follow first; the first episode's collect status then reads true.
        waitFor(() -> VideoPart.current().isCollected(7));
        assertTrue(((ShortPlayDetailResponsePage.EpisodeItem) pageView.getMAdapter().getItems().get(0)).getPlayCollect().getStatus());
    }

    @Test
    public void aRewardVideoGoesInAfterTheFifthEpisodeAndClosesWhenThePageIsBack() throws Exception {
        open(8);
        // Clears earlier ad commands so the checks below see only this test's commands.
        AdProxy.COMMANDS.clear();
        pageView.swipeToSpecifiedVideo(4, false);
        // Reaching index 4 of play 8 inserts an ad item, so the list grows past its six episodes.
        waitFor(() -> pageView.getMAdapter().getItems().size() > 6);
        Object ad = pageView.getMAdapter().getItems().get(5);
        assertTrue(ad instanceof AdShowState);
        // The item at index 5, right after the fifth episode, is a reward-video ad state.
        assertTrue(((AdShowState) ad).getRewardVideo());

        pageView.swipeToSpecifiedVideo(5, false);
        // Swiping onto the ad item sends the middle reward video command through AdProxy.
        waitFor(() -> AdProxy.COMMANDS.contains("command_middle_reward_video"));
        // The reward ad activity is built by hand and must contain a RewardSelfView.
        ActivityController<PortraitADActivity> video = Robolectric.buildActivity(PortraitADActivity.class).setup();
        ViewGroup content = (ViewGroup) video.get().findViewById(android.R.id.content);
        assertNotNull(find(content, RewardSelfView.class));

        // The page is paused while the ad activity is torn down and resumed afterwards; on resume
        // the close command is expected.
        controller.pause();
        video.pause().stop().destroy();
        controller.resume();
        waitFor(() -> AdProxy.COMMANDS.contains("command_middle_reward_video_close"));
    }

    @Test
    public void aFeedAdStaysWhileThePageJustPastItShows() throws Exception {
        open(8);
        // After reaching index 2 of play 8, an ad item is expected at index 3.
        pageView.swipeToSpecifiedVideo(2, false);
        waitFor(() -> pageView.getMAdapter().getItems().size() > 6);
        Object ad = pageView.getMAdapter().getItems().get(3);
        assertTrue(ad instanceof AdShowState);

        // Two swipes, each followed by half a second of looper time, move past the ad to pager
        // position 4.
        pageView.swipeToNextVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        pageView.swipeToNextVideo();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The ad item must still be in the list while the page right after it, position 4, is
        // shown.
        assertTrue(pageView.getMAdapter().getItems().contains(ad));
        assertEquals(4, pageView.viewPager().getCurrentItem());
    }

    @Test
    public void aRecreatedPageKeepsOneDetailPage() throws Exception {
        open(7);
        // Recreating restores fragments from saved state; the count must stay at one detail
        // fragment rather than a restored one plus a new one.
        controller.recreate();
        int pages = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShortPlayDetailFragment) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }
}
