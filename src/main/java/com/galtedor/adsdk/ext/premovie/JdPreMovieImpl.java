/*
 * Loads one feed ad through the Jad SDK for a pre-movie slot and binds it to the caller's
 * container view. Cached, shown, clicked and error events are forwarded to a
 * PreMovieExtAdListener. getAd stores the context and listener in fields, initialises the SDK,
 * sizes the slot from the screen width and requests ads. The callback builds a single
 * PreMovieExtAdData from the first item and reports it with onADCached. Only then does it register
 * the container for visibility and click events. Every error path reports 102006 or the SDK's own
 * code, and it stops before any view is registered.
 */
package com.galtedor.adsdk.ext.premovie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jd.ad.sdk.JadNative;
import com.jd.ad.sdk.JadYunSdk;
import com.jd.ad.sdk.JadYunSdkConfig;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;
import com.jd.ad.sdk.model.error.JadErrorBuilder;
import com.jd.ad.sdk.widget.JadCustomController;
import com.galtedor.adsdk.ext.base.SdkParams;
import com.galtedor.adsdk.ext.comm.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class JdPreMovieImpl {
    public static final String TAG = "PREMOVIE_JD";
    private Context mContext;
    private PreMovieExtAdListener mListener;
    /**
     * Converts pixels to dp, rounding half up. For example, 1080 px at density 3.0 gives 360.
     */
    private static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Needs params.getContext() to be an Activity whose application context is an Application,
     * since the casts below are unchecked. When SystemUtil.isJdAAROk() is false it reports 102006
     * and loads nothing.
     */
    public void getAd(final SdkParams params, PreMovieExtAdListener listener) {
        mContext = params.getContext();
        mListener = listener;
        if (SystemUtil.isJdAAROk()) {
            final Context appContext = mContext.getApplicationContext();
            JadYunSdkConfig config = new JadYunSdkConfig.Builder().setAppId(params.getAppId()).setEnableLog(true).build();
            JadYunSdk.init((Application) appContext, config);
                // The SDK gets the OAID from this controller, which returns the value held in
                // params.
                JadYunSdk.setCustomController(new JadCustomController() {
                    @Override
                    public String getOaid() {
                        return params.getOaid();
                    }
                });

                // Slot width comes from the full display width in dp minus 20, not from the
                // container size. For example, 1080 px at density 3.0 gives 360 - 20 = 340, and
                // the height is 340 * 9 / 16 = 191.
                WindowManager wm = (WindowManager) appContext
                        .getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int w = px2dip(appContext, dm.widthPixels) - 20;
                int h = w * 9 / 16;
                JadNativeSlot slot = new JadNativeSlot.Builder()
                        .setPlacementId(params.getPosId())
                        .setImageSize(w, h)
                        .build();

                    JadNative.getInstance().loadFeedAd((Activity) mContext, slot, new JadNativeAdCallback() {
                        @Override
                        public void nativeAdDidLoad(final JadNativeAd jadNativeAd) {
                            // A null ad, a null or empty list, or a null first item goes to
                            // nativeAdDidFail with an error built with code 102006.
                            if (jadNativeAd != null && jadNativeAd.getDataList() != null && !jadNativeAd.getDataList().isEmpty() && jadNativeAd.getDataList().get(0) != null) {
                                int size = params.getAdCount();
                                if (size == 0) {
                                    size = 1;
                                }
                                if (jadNativeAd.getDataList().size() < size) {
                                    size = jadNativeAd.getDataList().size();
                                }
                                // Only the first returned item is turned into an ad.
                                int i = 0;
                                JadMaterialData tmp = jadNativeAd.getDataList().get(i);
                                PreMovieExtAdData adData = new PreMovieExtAdData(mContext);
                                adData.setMute(params.isMute());
                                adData.setTitle(tmp.getAdTitle());
                                // The fixed fallback title is set when the ad's title is null or
                                // empty, and it is in place before the keyword check.
                                if (TextUtils.isEmpty(tmp.getAdTitle())) {
                                    adData.setTitle("赞助商");
                                }
                                adData.setDescription(tmp.getAdDescription());
                                // Banned keywords are comma-separated and matched as substrings of
                                // the title or the description. Unlike the feed loader, a match
                                // here fails the whole request with 102006, because there is only
                                // one ad.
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
                                // The icon is always the same fixed logo. The image is the
                                // material's first image, if it has one.
                                adData.setIconUrl("http://static.adsdk.example/static/jd_logo_256.png");
                                if (tmp.getAdImages() != null && !tmp.getAdImages().isEmpty()) {
                                    adData.setImageUrl(tmp.getAdImages().get(0));
                                }
                                // setInteractType, setUpType, setNativeType and setAction get the
                                // same fixed values as in the feed loader.
                                adData.setInteractType(0);
                                adData.setUpType(12);
                                adData.setNativeType(0);
                                adData.setAction("查看详情");
                                adData.setJdNativeData(jadNativeAd);
                                // onADCached fires before the view is registered, so the listener
                                // has the data before any show or click event can arrive.
                                if (mListener != null) {
                                    mListener.onADCached(adData);
                                }
                                // The container is passed both as the ad's view and as the only
                                // entry in the view list. The SDK therefore tracks the caller's
                                // container directly.
                                List<View> viewList = new ArrayList<>();
                                viewList.add(params.getViewContainer());
                                jadNativeAd.registerNativeView((Activity) mContext, params.getViewContainer(), viewList, null, new JadNativeAdInteractionListener() {
                                    @Override
                                    public void nativeAdBecomeVisible(JadNativeAd jadNativeAd) {
                                        if (mListener != null) {
                                            mListener.onADShow();
                                        }
                                    }

                                    @Override
                                    public void nativeAdDidClick(JadNativeAd jadNativeAd, View view) {
                                        if (mListener != null) {
                                            mListener.onADClick();
                                        }
                                    }

                                    // Close events are not forwarded to the listener.
                                    @Override
                                    public void nativeAdDidClose(JadNativeAd jadNativeAd, View view) {

                                    }
                                });
                            } else {
                                nativeAdDidFail(jadNativeAd, JadErrorBuilder.buildError(102006, "load ad is empty"));
                            }
                        }

                        @Override
                        public void nativeAdDidFail(JadNativeAd jadNativeAd, JadError jadError) {
                            // Forwards the SDK's error code. The same method also handles the
                            // empty-load error built in nativeAdDidLoad.
                            if (mListener != null) {
                                mListener.onADError(jadError.getCode());
                            }
                        }
                    });
            } else {
                if (mListener != null) {
                    // The SDK library check failed, so no request is made and 102006 is reported
                    // at once.
                    mListener.onADError(102006);
                }
            }

        }
}
