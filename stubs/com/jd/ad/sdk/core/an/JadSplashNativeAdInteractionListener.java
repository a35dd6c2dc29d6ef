// Stand-in for the JD ad SDK's splash interaction listener.
package com.jd.ad.sdk.core.an;

public interface JadSplashNativeAdInteractionListener extends JadNativeAdInteractionListener {
    void nativeAdForSplashCountdown(JadNativeAd ad, int remainTime);
}
