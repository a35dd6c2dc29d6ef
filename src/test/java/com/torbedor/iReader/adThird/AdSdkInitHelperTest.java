/*
 * Calls APP.initDJAdSDK with the caller name MainTabFragment and checks that the static
 * initialized flag is set on all five ad SDK initializers, and that AdSdkInitHelper no longer
 * waits for a visible page to start them.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.app.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ad.manager.BaiduAdInitializer;
import ad.manager.GdtAdInitializer;
import ad.manager.KlevinAdInitializer;
import ad.manager.KuaiShouAdInitializer;
import ad.manager.TtAdInitializer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkInitHelperTest {

    @Test
    public void adSdksStartWhenTheMainTabBecomesVisible() {
        // What MainTabFragment does once the app is up and a tab shows.
        APP.initDJAdSDK("MainTabFragment");
        assertTrue(TtAdInitializer.initialized);
        assertTrue(GdtAdInitializer.initialized);
        assertTrue(KuaiShouAdInitializer.initialized);
        assertTrue(BaiduAdInitializer.initialized);
        assertTrue(KlevinAdInitializer.initialized);
        // After starting the SDKs the helper's init-on-visible flag is false, so it does not start
        // them again later.
        assertFalse(AdSdkInitHelper.INSTANCE.isInitOnVisible());
    }
}
