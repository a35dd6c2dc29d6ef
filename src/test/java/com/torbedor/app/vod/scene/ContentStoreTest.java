package com.torbedor.app.vod.scene;

import static com.torbedor.app.vod.scene.VideoTestSupport.waitFor;
import static com.torbedor.iReader.ui.fragment.Pages.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.torbedor.app.contentstore.view.adpter.ContentStoreVPAdapter;
import com.torbedor.app.contentstore.view.delegate.single.SingleImplBinder;
import com.torbedor.app.contentstore.view.delegate.single.SingleItemBlock;
import com.torbedor.app.vod.scene.ui.guanyue.ShortPlayActivity;
import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentEventBlock;
import com.torbedor.app.vod.scene.ui.guanyue.contentstore.ContentTabViewModel;
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ShortPlayDetailFragment;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.ui.fragment.Pages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kotlin.Unit;
import model.ChannelItemModel;
import model.ShortPlaySeries;
import server.VideoPart;

@RunWith(RobolectricTestRunner.class)
public class ContentStoreTest {

    private ContentTabViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        Pages.startServer();
        VideoPart part = VideoPart.current();
        part.addPlay(1, "重生之路", 20);
        part.addPlay(2, "归来", 30);
        part.addPlay(3, "长夜", 12);
        part.addChannel("hot", "热门");
        part.addSection("hot", "热播榜", "single", 1);
        part.addSection("hot", "新剧", "single", 2);
        part.addSection("hot", "完结", "single", 3);
        viewModel = new ContentTabViewModel();
    }

    @Test
    public void theTabsAndTheChannelsPagesLoadFromTheServer() throws Exception {
        viewModel.loadTabData();
        waitFor(() -> viewModel.getChannels().getValue() != null);
        List<ChannelItemModel> channels = viewModel.getChannels().getValue();
        assertEquals(1, channels.size());
        assertEquals("hot", channels.get(0).getChannelId());
        assertEquals("热门", channels.get(0).getName());

        viewModel.loadPageData("hot", 1);
        waitFor(() -> viewModel.getPageLiveData("hot").getValue() != null);
        List<ShortPlaySeries> page = viewModel.getPageLiveData("hot").getValue();
        assertEquals(2, page.size());
        assertEquals("热播榜", page.get(0).getTitle());
        assertEquals("重生之路", page.get(0).getShortPlays().get(0).getTitle());

        viewModel.loadPageData("hot", 2);
        waitFor(() -> viewModel.getPageLiveData("hot").getValue().size() == 3);
        assertEquals("长夜", viewModel.getPageLiveData("hot").getValue().get(2).getShortPlays().get(0).getTitle());
    }

    @Test
    public void aStorePageShowsItsPlaysAndOpensOneAndFollowsOne() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        viewModel.loadTabData();
        waitFor(() -> viewModel.getChannels().getValue() != null);
        ContentStoreVPAdapter adapter = new ContentStoreVPAdapter(activity, activity, activity.getSupportFragmentManager(),
                activity.getLifecycle(), manager -> Unit.INSTANCE,
                view -> {
                    view.getAdapter().register(ShortPlaySeries.class, new SingleImplBinder(
                            manager -> {
                                manager.addBlock(new ContentEventBlock(viewModel, "store", "热门", "hot"));
                                return Unit.INSTANCE;
                            },
                            SingleItemBlock::new));
                    return Unit.INSTANCE;
                },
                recyclerView -> Unit.INSTANCE, refreshLayout -> Unit.INSTANCE);
        adapter.contentDataSource = viewModel;
        adapter.navDataSource = viewModel;
        adapter.list = viewModel.getChannels().getValue();
        ViewPager2 pager = new ViewPager2(activity);
        pager.setId(android.R.id.list);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pager,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.setAdapter(adapter);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        waitFor(() -> findText(root, "重生之路") != null);
        assertNotNull(findText(root, "归来"));

        findText(root, "追剧").performClick();
        waitFor(() -> VideoPart.current().isCollected(1));
        assertNotNull(findText(root, "已追剧"));

        ((android.view.View) findText(root, "重生之路").getParent().getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShortPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(ShortPlayDetailFragment.ARG_PLAY_ID, 0));
        assertTrue(ThirdPartyTracker.TRACKED.toString().contains("trackEvent[click_duanju_content"));
    }
}
