// Stand-in for the velrizo ad SDK's GDT feed ad: one loaded GDT ad as a core feed ad. Its texts
// and images come from the GDT ad data; binding it makes the clickable views report clicks. It has
// no video.
package com.velrizo.sdk.gdt.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.velrizo.sdk.ad.video.UnifiedAdVideoView;
import com.velrizo.sdk.core.engine.ads.base.model.feedlist.CoreUnifiedAd;
import com.velrizo.sdk.core.internal.ads.base.common.video.VideoAdListener;
import com.velrizo.sdk.endpoint.AdConfig;
import com.velrizo.sdk.endpoint.AdSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtNativeAd implements CoreUnifiedAd {
    protected final NativeUnifiedADData data;
    protected final HashMap<String, Object> extras;

    public GdtNativeAd(NativeUnifiedADData data, NativeUnifiedAD nativeAd, AdSession session, AdConfig config,
                       HashMap<String, Object> extras, int bizType) {
        this.data = data;
        this.extras = extras;
    }

    @Override
    public View bindAdToView(Context context, View container, FrameLayout.LayoutParams avatarViewParams,
                             List<View> clickableViews, View sonserLogoView, View clickableView, NativeAdListener listener) {
        List<View> views = new ArrayList<>();
        if (clickableViews != null) {
            views.addAll(clickableViews);
        }
        if (clickableView != null) {
            views.add(clickableView);
        }
        return bindAdToView(context, container, avatarViewParams, views, sonserLogoView, listener);
    }

    @Override
    public View bindAdToView(Context context, View container, FrameLayout.LayoutParams avatarViewParams,
                             List<View> clickableViews, View sonserLogoView, final NativeAdListener listener) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked();
                    }
                });
            }
        }
        return container;
    }

    @Override
    public void bindMediaAdToView(UnifiedAdVideoView view, VideoAdListener listener) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public int getAdPatternType() {
        return 1;
    }

    @Override
    public double getAppPrice() {
        return 0;
    }

    @Override
    public int getAppScore() {
        return 0;
    }

    @Override
    public int getAppStatus() {
        return 0;
    }

    @Override
    public String getDesc() {
        return data.getDesc();
    }

    @Override
    public long getDownloadCount() {
        return 0;
    }

    @Override
    public Map<String, Object> getExtraData() {
        return extras;
    }

    @Override
    public String getIconUrl() {
        return data.getIconUrl();
    }

    @Override
    public String getImageUrl() {
        return data.getImgUrl();
    }

    @Override
    public List<String> getImageUrlList() {
        List<String> urls = new ArrayList<>();
        if (data.getImgUrl() != null && !data.getImgUrl().isEmpty()) {
            urls.add(data.getImgUrl());
        }
        return urls;
    }

    @Override
    public int getPictureHeight() {
        return 0;
    }

    @Override
    public int getPictureWidth() {
        return 0;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public String getTitle() {
        return data.getTitle();
    }

    @Override
    public int getViceoDuration() {
        return 0;
    }

    @Override
    public int getVideoCurrentPosition() {
        return 0;
    }

    @Override
    public boolean isAppAd() {
        return false;
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public void resume() {
    }

    @Override
    public void setVideoMute(boolean mute) {
    }
}
