package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The shelf screen's main page: its bottom tabs switch the page shown; a page laid over it goes
 * away on back and the main page runs again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest {

    @Before
    public void pickedPreferencesBefore() {
        // The reading-preference picker was already gone through.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        // The quick-click guard keeps the last click time of an earlier test.
        Util.resetLastClickTime();
    }

    @Test
    public void aTabSwitchesThePageShown() {
        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        ShadowLooper.idleMainLooper();
        MainTabFragment main = activity.mMainTabFragment;
        assertNotNull(main);
        int before = MainTabConfig.currentTabIndex;
        int target = before == 0 ? 4 : 0;
        BaseFragment shown = main.getFragment(before);

        activity.mMainTabFrameLayout.getTabAt(target).performClick();

        assertEquals(target, MainTabConfig.currentTabIndex);
        assertEquals(MainTabConfig.getMainTabs().get(target).type, MainTabConfig.currentTabType);
        BaseFragment now = main.getCurrentItemFragment();
        assertNotNull(now);
        assertSame(now, main.getFragment(target));
        assertEquals(View.VISIBLE, now.getView().getVisibility());
        assertEquals(View.GONE, shown.getView().getVisibility());
    }

    @Test
    public void backTakesACoveringPageAway() {
        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        CoverFragmentManager manager = activity.getCoverFragmentManager();
        assertSame(activity.mMainTabFragment, manager.getTopFragment());

        MessageFragment messages = new MessageFragment();
        manager.startFragment(messages);
        assertSame(messages, manager.getTopFragment());
        assertTrue(manager.isCoverViewShow());
        assertTrue(messages.mIsOnResume);
        assertFalse(activity.mMainTabFragment.mIsOnResume);

        assertTrue(manager.onBackPress());
        assertSame(activity.mMainTabFragment, manager.getTopFragment());
        assertFalse(manager.isCoverViewShow());
        assertTrue(activity.mMainTabFragment.mIsOnResume);
    }
}
