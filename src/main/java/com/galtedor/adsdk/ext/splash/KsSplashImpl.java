/*
 * Loads one KsAdSDK splash ad and places its view in the container from SdkParams as soon as it
 * loads. getAd stores the context, listener and params, initializes the SDK and requests the ad.
 * The load callback builds the view with an interaction listener that maps show, click, end, skip
 * and show errors onto SplashExtAdListener calls. When SystemUtil.isKsAAROk is false no request is
 * made and 102006 is reported instead.
 */
package com.galtedor.adsdk.ext.splash;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.SdkConfig;
import com.galtedor.adsdk.ext.base.SdkParams;
import com.galtedor.adsdk.ext.comm.SystemUtil;

public class KsSplashImpl {

    public static final String TAG = "SPI";
    private Context mContext;
    private SplashExtAdListener mListener;
    private SdkParams mSdkParams;



    public void getAd(final SdkParams params, final SplashExtAdListener listener) {
        mContext = params.getContext();
        mListener = listener;
        mSdkParams = params;
        if (SystemUtil.isKsAAROk()) {
            KsAdSDK.init(mContext.getApplicationContext(), new SdkConfig.Builder()
                    .appId(params.getAppId())
                    .appName(params.getAppName())
                    .build());
            // Every 'L' in the position id is removed before parsing, so '12345L' becomes 12345;
            // any other non-digit text makes Long.valueOf throw NumberFormatException.
            KsScene scene = new KsScene.Builder(Long.valueOf(params.getPosId().replace("L", ""))).build();
            KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {
                @Override
                public void onError(int errCode, String errMsg) {
                    if (mListener != null) {
                        mListener.onADError(errCode);
                    }
                }

                // The result count is ignored; only the load and error callbacks drive the
                // listener.
                @Override
                public void onRequestResult(int adNumber) {


                }

                @Override
                public void onSplashScreenAdLoad(@NonNull KsSplashScreenAd ksSplashScreenAd) {
                    KsSplashScreenAd.SplashScreenAdInteractionListener interactionListener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            if (mListener != null) {
                                mListener.onADClicked(0,0,0);
                            }
                        }

                        @Override
                        public void onAdShowStart() {
                            if (mListener != null) {
                                mListener.onADPresent(0,0,0);
                            }
                            // The caller's skip view, if one was given, becomes visible only once
                            // the ad starts showing.
                            if (mSdkParams.getSkipView() != null) {
                                mSdkParams.getSkipView().setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAdShowEnd() {
                            if (mListener != null) {
                                mListener.onADDismissed();
                            }
                        }

                        @Override
                        public void onAdShowError(int code, String extra) {
                            if (mListener != null) {
                                mListener.onADError(code);
                            }
                        }

                        // Skipping and the natural end both lead to onADDismissed, so the listener
                        // cannot tell them apart.
                        @Override
                        public void onSkippedAd() {
                            if (mListener != null) {
                                mListener.onADDismissed();
                            }
                        }

                        // The download tips dialog events are not forwarded to the listener.
                        @Override
                        public void onDownloadTipsDialogShow() {

                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {

                        }

                        @Override
                        public void onDownloadTipsDialogCancel() {

                        }
                    };
                    // The view is added before onADLoaded fires, so by the time the listener hears
                    // of the load the container already holds the ad.
                    View splashView = ksSplashScreenAd.getView(mContext, interactionListener);
                    mSdkParams.getViewContainer().removeAllViews();
                    mSdkParams.getViewContainer().addView(splashView);
                    if (mListener != null) {
                        // The expiry is elapsedRealtime plus 30*60*1000 = 1,800,000 ms, which is
                        // 30 minutes after load.
                        mListener.onADLoaded(SystemClock.elapsedRealtime()+30*60*1000,0,0,0);
                    }
                }
            });

        } else {
            if (mListener != null) {
                mListener.onADError(102006);
            }
        }

    }

    /**
     * Always reports false, so callers treat this splash as non-video.
     */
    public boolean isVideo() {
        return false;
    }


}
