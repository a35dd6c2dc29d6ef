package com.torbedor.iReader.adThird;

import android.content.Context;

import ad.manager.BaiduAdInitializer;
import ad.manager.GdtAdInitializer;
import ad.manager.KlevinAdInitializer;
import ad.manager.KuaiShouAdInitializer;
import ad.manager.TtAdInitializer;

import com.torbedor.iReader.tools.LOG;

/**
 * Initializes the five listed ad SDKs at most once per process through the shared INSTANCE.
 */
public class AdSdkInitHelper {

    public static final AdSdkInitHelper INSTANCE = new AdSdkInitHelper();

    private volatile boolean initialized;

    public boolean isInitOnVisible() {
        // True until init has run to the end.
        return !initialized;
    }

    public synchronized void init(Context context) {
        // The method is synchronized, so concurrent callers wait and then return here. A null
        // context returns without setting the flag, so a later call can still initialize.
        if (initialized || context == null) {
            return;
        }
        LOG.D(LOG.DJ_APM_INIT_AD_SDK, "init ad sdk");
        TtAdInitializer.init(context);
        GdtAdInitializer.init(context);
        KuaiShouAdInitializer.init(context);
        BaiduAdInitializer.init(context);
        KlevinAdInitializer.init(context);
        // Set only after all five initializers return; if one throws, the flag stays false and the
        // next call runs all of them again.
        initialized = true;
    }
}
