// Stand-in for the galtedor ad SDK's reward video listener, which its core implements.
package com.galtedor.adsdk.ext.video;

public interface RewardVideoExtAdListener {
    void onADCached(int floorPrice, int finalPrice, int bidType);

    void onADShow(int floorPrice, int finalPrice, int bidType);

    void onADClick(int floorPrice, int finalPrice, int bidType);

    void onReward();

    void onVideoComplete();

    void onADClose();

    void onADError(int code);
}
