/*
 * Loads one KsAdSDK reward video ad and plays it later on request. getAd initializes the SDK,
 * requests ads for the parsed position id and keeps the first one returned, telling the listener
 * it is cached with the floor and final prices from SdkParams. showKSVideoAd then attaches an
 * interaction listener that forwards click, show, completion, reward and close, picks a play
 * config from the orientation and starts playback. showKSVideoAd depends on getAd having stored
 * both the ad and the params.
 */
package com.galtedor.adsdk.ext.video;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.galtedor.adsdk.ext.base.SdkParams;
import com.galtedor.adsdk.ext.comm.SystemUtil;

import java.util.List;

public class KsRewardVideoImpl {

    public static final String TAG = "RVAI";

    private Context mContext;

    private SdkParams mSdkParams;
    private RewardVideoExtAdListener mListener;
    /**
     * Stays null until a non-empty load result arrives; showKSVideoAd returns without any action
     * while it is null.
     */
    private KsRewardVideoAd mKsRewardAd = null;

    public void getAd(SdkParams mSdkParams, RewardVideoExtAdListener listener) {
        this.mContext = mSdkParams.getContext();
        this.mListener = listener;
        this.mSdkParams = mSdkParams;
        if (SystemUtil.isKsAAROk()) {
            KsAdSDK.init(mContext.getApplicationContext(), new SdkConfig.Builder()
                    .appId(mSdkParams.getAppId())
                    .appName(mSdkParams.getAppName())
                    .build());
            // Any 'L' characters are stripped before parsing, so '678L' becomes 678.
            KsScene scene = new KsScene.Builder(Long.valueOf(mSdkParams.getPosId().replace("L", ""))).build();
            KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                @Override
                public void onError(int errCode, String errMsg) {
                    if (mListener != null) {
                        mListener.onADError(errCode);
                    }
                }

                @Override
                public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                    // A null or empty list produces no listener call at all, neither cached nor
                    // error.
                    if (list != null && list.size() > 0) {
                        mKsRewardAd = list.get(0);
                        if (mListener != null) {
                            // Written with KsRewardVideoImpl.this because the method parameter
                            // also named mSdkParams would otherwise be the one used; both hold the
                            // same object here.
                            mListener.onADCached(KsRewardVideoImpl.this.mSdkParams.getFloorPrice(), KsRewardVideoImpl.this.mSdkParams.getFinalPrice(), 0);
                        }
                    }
                }

                @Override
                public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> list) {

                }
            });
        } else {
            if (mListener != null) {
                mListener.onADError(102006);
            }
        }
    }

    public void showKSVideoAd(Context context) {
        if (mKsRewardAd == null) {
            return;
        }
        // Playback needs an Activity; any other context makes the call do nothing, and no error is
        // reported.
        if (context instanceof Activity) {
            KsRewardVideoAd.RewardAdInteractionListener interactionListener = new KsRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (mListener!=null){
                        mListener.onADClick(mSdkParams.getFloorPrice(), mSdkParams.getFinalPrice(), 0);
                    }
                }

                @Override
                public void onPageDismiss() {
                    if (mListener!=null){
                        mListener.onADClose();
                    }
                }

                // Play errors, skip-to-end and step rewards are not forwarded to the listener.
                @Override
                public void onVideoPlayError(int i, int i1) {
                }

                @Override
                public void onVideoPlayEnd() {
                    if (mListener!=null){
                        mListener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    // Show is reported when playback starts, carrying the same floor and final
                    // prices as the cached event.
                    if (mListener!=null){
                        mListener.onADShow(mSdkParams.getFloorPrice(), mSdkParams.getFinalPrice(), 0);
                    }
                }

                @Override
                public void onVideoSkipToEnd(long l) {
                }

                @Override
                public void onRewardVerify() {
                    if (mListener!=null){
                        mListener.onReward();
                    }
                }

                @Override
                public void onRewardStepVerify(int i, int i1) {
                }

                public void onExtraRewardVerify(int i) {
                }
            };
            mKsRewardAd.setRewardAdInteractionListener(interactionListener);
            // Orientation 1 builds a config whose sound follows isMute, 2 builds a landscape
            // config, and any other value leaves config null, so null is passed to
            // showRewardVideoAd.
            KsVideoPlayConfig config=null;
            if (mSdkParams.getOrientation() == 1) {
                config=new KsVideoPlayConfig.Builder().videoSoundEnable(!mSdkParams.isMute()).build();
            } else if (mSdkParams.getOrientation() == 2) {
                config= new KsVideoPlayConfig.Builder().showLandscape(true).build();
            }
           mKsRewardAd.showRewardVideoAd((Activity) context, config);
        }
    }

}
