/*
 * Loads a native ad through KsAdSDK for a pre-movie slot and fills a PreMovieExtAdData from the
 * first result. It binds the caller's container for show and click events, which go to a
 * PreMovieExtAdListener. getAd stores the context and listener in fields, initialises the SDK with
 * the app id and name, builds a scene from the position id and requested count, and then loads.
 * The callback either reports onADCached and then registers the container, or reports onADError
 * with 102006. Every failure path uses that one code, including SDK errors, whose own code is
 * dropped.
 */
package com.galtedor.adsdk.ext.premovie;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.galtedor.adsdk.ext.base.SdkParams;
import com.galtedor.adsdk.ext.comm.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class KsPreMovieImpl {
    public static final String TAG = "PREMOVIE_KS";
    private Context mContext;
    private PreMovieExtAdListener mListener;

    /**
     * Reports 102006 and loads nothing when SystemUtil.isKsAAROk() is false. Unlike the Jad
     * loaders, no Activity or Application cast is made here.
     */
    public void getAd(final SdkParams params, final PreMovieExtAdListener listener) {
        mContext = params.getContext();
        mListener = listener;
        if (SystemUtil.isKsAAROk()) {
                KsAdSDK.init(mContext.getApplicationContext(), new SdkConfig.Builder()
                        .appId(params.getAppId())
                        .appName(params.getAppName())
                        .build());

                // Every L is removed from the position id before it is parsed, so 12345L becomes
                // 12345. Any other non-digit text makes Long.valueOf throw NumberFormatException,
                // which nothing in this method catches.
                KsScene scene = new KsScene.Builder(Long.valueOf(params.getPosId().replace("L",""))).build();
                // The requested count is capped at 5. Any smaller value, including zero or a
                // negative number, is passed on unchanged.
                if (params.getAdCount() > 5) {
                    scene.setAdNum(5);
                } else {
                    scene.setAdNum(params.getAdCount());
                }
                KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        if (mListener != null) {
                            mListener.onADError(102006);
                        }
                    }

                    @Override
                    public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                        // An ad is built only from a non-empty list while a listener is set.
                        // Otherwise control falls through to the 102006 report at the end of this
                        // callback.
                        if (list != null && !list.isEmpty()) {
                            if (mListener != null) {
                                KsNativeAd tmp = list.get(0);
                                PreMovieExtAdData adData = new PreMovieExtAdData(mContext);
                                adData.setMute(params.isMute());
                                // The title comes from the advertised app name. The fixed fallback
                                // title is used when that name is null or empty, and it is set
                                // before the keyword check.
                                adData.setTitle(tmp.getAppName());
                                if (TextUtils.isEmpty(tmp.getAppName())) {
                                    adData.setTitle("赞助商");
                                }
                                adData.setDescription(tmp.getAdDescription());
                                // Comma-separated banned keywords are matched as substrings of the
                                // title or the description. A match fails the request with 102006
                                // before any listener is attached to the ad.
                                if (params.getBanKeyWord() != null && params.getBanKeyWord().length() > 0) {
                                    String banKeyWordStr = params.getBanKeyWord();
                                    String[] banArray = banKeyWordStr.split(",");
                                    boolean have = false;
                                    for (int j = 0; j < banArray.length; j++) {
                                        if ((adData.getTitle() != null && adData.getTitle().contains(banArray[j]))
                                                || (adData.getDescription() != null && adData.getDescription().contains(banArray[j]))) {
                                            have = true;
                                            break;
                                        }
                                    }
                                    if (have) {
                                        if (mListener != null) {
                                            mListener.onADError(102006);
                                        }
                                        return;
                                    }
                                }
                                // Icon and action text come from the ad. The icon is replaced by a
                                // fixed logo a few steps below when the ad's icon URL is empty.
                                adData.setIconUrl(tmp.getAppIconUrl());
                                adData.setAction(tmp.getActionDescription());
                                if (tmp.getImageList() != null && !tmp.getImageList().isEmpty()) {
                                    KsImage image = tmp.getImageList().get(0);
                                    // Only the first image is used, and only when KsImage reports
                                    // it as valid. Otherwise the image URL is never set.
                                    if (image != null && image.isValid()) {
                                        adData.setImageUrl(image.getImageUrl());
                                    }
                                }
                                if (TextUtils.isEmpty(tmp.getAppIconUrl())) {
                                    adData.setIconUrl("http://static.adsdk.example/static/logo_256.png");
                                }
                                // Interaction type 1 is kept, and every other value becomes 0.
                                if (tmp.getInteractionType() == 1) {
                                    adData.setInteractType(1);
                                } else {
                                    adData.setInteractType(0);
                                }
                                // Material type 1 gets upType 9 and a duration equal to
                                // getVideoDuration times 1000, so a video duration of 5 gives
                                // 5000. Any other material type gets upType 8 and a fixed 15000.
                                if (tmp.getMaterialType() == 1) {
                                    adData.setKsData(tmp);
                                    adData.setDuration(tmp.getVideoDuration()*1000);
                                    adData.setUpType(9);
                                } else {
                                    adData.setUpType(8);
                                    adData.setDuration(15000);
                                }
                                // The ad is stored on the data object in both branches, so it is
                                // set whatever the material type.
                                adData.setKsData(tmp);
                                // The video play and download listeners have empty bodies, so none
                                // of these events reaches the PreMovieExtAdListener.
                                tmp.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                                    @Override
                                    public void onVideoPlayStart() {
                                    }

                                    public void onVideoPlayPause() {
                                    }

                                    public void onVideoPlayResume() {
                                    }

                                    @Override
                                    public void onVideoPlayComplete() {
                                    }

                                    @Override
                                    public void onVideoPlayError(int i, int i1) {
                                    }

                                    public void onVideoPlayReady() {
                                    }
                                });
                                tmp.setDownloadListener(new KsAppDownloadListener() {
                                    @Override
                                    public void onIdle() {
                                    }

                                    @Override
                                    public void onDownloadStarted() {
                                    }

                                    @Override
                                    public void onProgressUpdate(int i) {
                                    }

                                    @Override
                                    public void onDownloadFinished() {
                                    }

                                    @Override
                                    public void onDownloadFailed() {
                                    }

                                    @Override
                                    public void onInstalled() {
                                    }
                                });
                                // onADCached runs before registerViewForInteraction, so the
                                // listener has the data before any show or click arrives.
                                if (mListener != null) {
                                    mListener.onADCached(adData);
                                }
                                // The container is both the view passed for interaction and the
                                // only clickable view in the list.
                                List<View> clickViewList = new ArrayList<>();
                                clickViewList.add(params.getViewContainer());
                                // Show and click events are forwarded only when the SDK passes a
                                // non-null ad and a listener is still set.
                                tmp.registerViewForInteraction(params.getViewContainer(), clickViewList, new KsNativeAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                                        if (ksNativeAd != null && mListener != null) {
                                            mListener.onADClick();
                                        }
                                    }

                                    @Override
                                    public void onAdShow(KsNativeAd ksNativeAd) {
                                        if (ksNativeAd != null && mListener != null) {
                                            mListener.onADShow();
                                        }
                                    }

                                    @Override
                                    public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                                        return false;
                                    }

                                    @Override
                                    public void onDownloadTipsDialogShow() {
                                    }

                                    @Override
                                    public void onDownloadTipsDialogDismiss() {
                                    }
                                });
                                // Returning here after a successful bind skips the 102006 report
                                // below.
                                return;
                            }
                        }
                        // This is reached for a null or empty list, or when no listener was set.
                        // In the no-listener case the null check makes it do nothing.
                        if (mListener != null) {
                            mListener.onADError(102006);
                        }
                    }
                });
        } else {
            if (mListener != null) {
                // The SDK library check failed, so the request is never made and 102006 is
                // reported right away.
                mListener.onADError(102006);
            }
        }

        }
}
