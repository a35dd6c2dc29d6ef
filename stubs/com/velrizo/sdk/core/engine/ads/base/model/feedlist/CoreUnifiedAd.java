// Stand-in for the velrizo ad SDK core's feed ad.
package com.velrizo.sdk.core.engine.ads.base.model.feedlist;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.sdk.ad.video.UnifiedAdVideoView;
import com.velrizo.sdk.core.engine.ads.base.model.CoreAdError;
import com.velrizo.sdk.core.internal.ads.base.common.video.VideoAdListener;

import java.util.List;
import java.util.Map;

public interface CoreUnifiedAd {

    interface NativeAdListener {
        void onAdExposed();

        void onAdClicked();

        void onAdError(CoreAdError error);
    }

    View bindAdToView(Context context, View container, FrameLayout.LayoutParams avatarViewParams, List<View> clickableViews,
                      View sonserLogoView, View clickableView, NativeAdListener listener);

    View bindAdToView(Context context, View container, FrameLayout.LayoutParams avatarViewParams, List<View> clickableViews,
                      View sonserLogoView, NativeAdListener listener);

    void bindMediaAdToView(UnifiedAdVideoView view, VideoAdListener listener);

    void destroy();

    void pauseVideo();

    void resumeVideo();

    void startVideo();

    void stopVideo();

    int getAdPatternType();

    double getAppPrice();

    int getAppScore();

    int getAppStatus();

    String getDesc();

    long getDownloadCount();

    Map<String, Object> getExtraData();

    String getIconUrl();

    String getImageUrl();

    List<String> getImageUrlList();

    int getPictureHeight();

    int getPictureWidth();

    int getProgress();

    String getTitle();

    int getViceoDuration();

    int getVideoCurrentPosition();

    boolean isAppAd();

    boolean isVideoAd();

    void resume();

    void setVideoMute(boolean mute);
}
