// Stand-in for the velrizo ad SDK core's feed video listener.
package com.velrizo.sdk.core.internal.ads.base.common.video;

import com.velrizo.sdk.core.engine.ads.base.model.CoreAdError;

public interface VideoAdListener {
    void onVideoError(CoreAdError error);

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
