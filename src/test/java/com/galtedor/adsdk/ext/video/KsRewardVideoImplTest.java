/*
 * Checks that KsRewardVideoImpl loads a reward video in getAd and forwards the ad's lifecycle to
 * the caller's listener. Every callback appends one word to a shared list, so the order of calls
 * can be compared as the list's text. After getAd only cached has fired. Showing the ad then runs
 * show, reward, complete and close in that order, with no click or error.
 */
package com.galtedor.adsdk.ext.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galtedor.adsdk.ext.base.SdkParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KsRewardVideoImplTest {

    @Test
    public void rewardVideoPreloadsAndItsRewardReachesTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        SdkParams params = new SdkParams();
        params.context = activity;
        params.appId = "ks_app";
        params.posId = "123L";
        KsRewardVideoImpl impl = new KsRewardVideoImpl();
        impl.getAd(params, new RewardVideoExtAdListener() {
            public void onADCached(int floorPrice, int finalPrice, int bidType) { events.add("cached"); }
            public void onADShow(int floorPrice, int finalPrice, int bidType) { events.add("show"); }
            public void onADClick(int floorPrice, int finalPrice, int bidType) { events.add("click"); }
            public void onReward() { events.add("reward"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onADClose() { events.add("close"); }
            public void onADError(int code) { events.add("error " + code); }
        });
        // Checked right away, without idling any looper, so caching has to be reported before
        // getAd returns.
        assertEquals("[cached]", events.toString());
        impl.showKSVideoAd(activity);
        assertEquals("[cached, show, reward, complete, close]", events.toString());
    }
}
