// Stand-in for the velrizo ad SDK's public feed ad interface (the first commit has its wrapper).
package com.velrizo.sdk.ad.feedlist;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.video.UnifiedAdVideoListener;
import com.velrizo.sdk.ad.video.UnifiedAdVideoView;

import java.util.List;
import java.util.Map;

public interface UnifiedAd {

    interface AdEventListener {
        void onAdExposed();

        void onAdClicked();

        void onAdError(AdError error);
    }

    View bindAdToView(Context context, View container, View clickableView, FrameLayout.LayoutParams avatarViewParams,
                      List<View> clickableViews, View sonserLogoView, AdEventListener listener);

    View bindAdToView(Context context, View container, FrameLayout.LayoutParams avatarViewParams,
                      List<View> clickableViews, View sonserLogoView, AdEventListener listener);

    void bindMediaAdToView(UnifiedAdVideoView view, UnifiedAdVideoListener listener);

    void destroy();

    void pauseVideo();

    void resumeVideo();

    void stopVideo();

    void startVideo();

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

    void show();
}
