// Stand-in for the velrizo ad SDK's public feed video listener.
package com.velrizo.sdk.ad.video;

import com.velrizo.sdk.ad.AdError;

public interface UnifiedAdVideoListener {
    void onVideoError(AdError error);

    void onVideoPause();

    void onVideoResume();

    void onVideoStop();

    void onVideoClicked();

    void onVideoReady();

    void onVideoStart();

    void onVideoInit();

    void onVideoLoading();

    void onVideoLoaded(int videoDuration);

    void onVideoCompleted();
}
