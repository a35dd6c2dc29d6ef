// Stand-in for the JD ad SDK's loader: every load answers with an ad through the callback.
package com.jd.ad.sdk;

import android.app.Activity;

import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;

public class JadNative {

    private static final JadNative INSTANCE = new JadNative();

    public static JadNative getInstance() {
        return INSTANCE;
    }

    public void loadFeedAd(Activity activity, JadNativeSlot slot, JadNativeAdCallback callback) {
        callback.nativeAdDidLoad(new JadNativeAd(1));
    }

    public void loadSplashAd(Activity activity, JadNativeSlot slot, JadNativeAdCallback callback) {
        callback.nativeAdDidLoad(new JadNativeAd(1));
    }
}
