/*
 * Checks the ad client's splash, feed and banner paths under Robolectric, each loaded through
 * AdClient.loadAd with a request built for one ad type. Every listener call appends a word to a
 * shared events list, so a test can assert the exact order of callbacks as one string. Before each
 * test, setUp builds a fresh activity, sets an empty FrameLayout as its content and initialises
 * the client with that activity.
 */
package com.velrizo.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.sdk.ad.AdClient;
import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.AdType;
import com.velrizo.sdk.ad.banner.BannerAd;
import com.velrizo.sdk.ad.banner.BannerAdListener;
import com.velrizo.sdk.ad.feedlist.UnifiedAd;
import com.velrizo.sdk.ad.feedlist.UnifiedAdListener;
import com.velrizo.sdk.ad.splash.SplashAd;
import com.velrizo.sdk.ad.splash.SplashAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {

    private Activity activity;
    private FrameLayout container;
    /**
     * Starts empty in each test because JUnit makes a new instance for every test method.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Runs before each test, so every load starts with the client initialised on a new
        // activity.
        AdClient.init(activity);
    }

    @Test
    public void splashLoadsAndShowsInItsContainer() {
        AdClient.loadAd(AdClient.makeAdRequestBuilder(activity).setType(AdType.SPLASH).setPlacementId("splash")
                .setSplashAdContainer(container).setSplashAdListener(new SplashAdListener() {
                    public void onAdLoaded(List<SplashAd> ads) { events.add("loaded " + ads.size()); }
                    public void onAdTick(long tick) { events.add("tick"); }
                    public void onAdExposed() { events.add("exposed"); }
                    public void onAdClicked() { events.add("clicked"); }
                    public void onAdDismissed() { events.add("dismissed"); }
                    public void onAdError(AdError error) { events.add("error"); }
                }).build());
        // Asserted right after loadAd returns, so the load must complete inside the call: one
        // splash loaded, exposed and ticked once, with no dismissal or error.
        assertEquals("[loaded 1, exposed, tick]", events.toString());
        // The splash adds exactly one view to the container it was given.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void feedLoadsAndReportsItsExposureOnceShown() {
        final List<UnifiedAd> loaded = new ArrayList<>();
        AdClient.loadAd(AdClient.makeAdRequestBuilder(activity).setType(AdType.INFORMATION_FLOW).setPlacementId("feed")
                .setAdCount(2).setUnifiedAdListener(new UnifiedAdListener() {
                    public void onAdLoaded(List<UnifiedAd> ads) { loaded.addAll(ads); }
                    public void onAdError(AdError error) { events.add("error"); }
                }).build());
        // setAdCount(2) must yield two feed ads, delivered before loadAd returns.
        assertEquals(2, loaded.size());
        UnifiedAd ad = loaded.get(0);
        ad.bindAdToView(activity, container, null, Collections.<View>singletonList(container), null,
                new UnifiedAd.AdEventListener() {
                    public void onAdExposed() { events.add("exposed"); }
                    public void onAdClicked() { events.add("clicked"); }
                    public void onAdError(AdError error) { events.add("error"); }
                });
        // Binding alone reports nothing; exposure waits for show.
        assertEquals("[]", events.toString());
        ad.show();
        // This click counts because the container was passed as the only clickable view when
        // binding.
        container.performClick();
        // The order is checked: exposure from show comes before the click.
        assertEquals("[exposed, clicked]", events.toString());
    }

    @Test
    public void bannerLoadsAndShowsInItsContainer() {
        AdClient.loadAd(AdClient.makeAdRequestBuilder(activity).setType(AdType.BANNER).setPlacementId("banner")
                .setBannerContainer(container).setBannerListener(new BannerAdListener() {
                    public void onAdLoaded(List<BannerAd> ads) { events.add("loaded " + ads.size()); }
                    public void onAdShow() { events.add("show"); }
                    public void onAdClicked() { events.add("clicked"); }
                    public void onAdDismissed() { events.add("dismissed"); }
                    public void onAdExposed() { events.add("exposed"); }
                    public void onAdError(AdError error) { events.add("error"); }
                }).build());
        // Unlike the splash, the banner reports exposure but neither onAdShow nor a tick.
        assertEquals("[loaded 1, exposed]", events.toString());
        assertEquals(1, container.getChildCount());
        // The click goes to the banner's own view, the container's only child; contains is used
        // rather than an exact list.
        container.getChildAt(0).performClick();
        assertTrue(events.contains("clicked"));
    }
}
