// Stand-in for the galtedor ad SDK's splash listener, which its core implements.
package com.galtedor.adsdk.ext.splash;

public interface SplashExtAdListener {
    void onADLoaded(long expireTimestamp, int floorPrice, int finalPrice, int bidType);

    void onADPresent(int floorPrice, int finalPrice, int bidType);

    void onADClicked(int floorPrice, int finalPrice, int bidType);

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onADError(int code);
}
