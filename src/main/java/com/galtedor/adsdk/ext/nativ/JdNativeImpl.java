/*
 * Loads feed ads through the Jad SDK and turns them into NativeExtAdData items for a
 * NativeExtAdListener. getAd stores the context and listener in fields, initialises the SDK with
 * the app id and an OAID supplier, sizes the image slot and then requests the feed. The
 * asynchronous callback checks, converts, caps and filters the results. It then reports either
 * onADLoaded with the list or onADError with a code. The callbacks read the mListener field, so a
 * later getAd on the same instance redirects any still-pending callbacks to the newer listener.
 */
package com.galtedor.adsdk.ext.nativ;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jd.ad.sdk.JadNative;
import com.jd.ad.sdk.JadYunSdk;
import com.jd.ad.sdk.JadYunSdkConfig;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;
import com.jd.ad.sdk.model.error.JadErrorBuilder;
import com.jd.ad.sdk.widget.JadCustomController;
import com.galtedor.adsdk.ext.base.SdkParams;
import com.galtedor.adsdk.ext.comm.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class JdNativeImpl {
    public static final String TAG = "NAI";
    private Context mContext;
    private NativeExtAdListener mListener;
    /**
     * Converts physical pixels to density-independent pixels, rounding half up. At density 2.0,
     * 1280 px gives 640.25 and so 640.
     */
    private static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Needs params.getContext() to be an Activity whose application context is an Application,
     * because both casts below are unchecked. When SystemUtil.isJdAAROk() is false it reports
     * error 102006 and loads nothing.
     */
    public void getAd(final SdkParams params, NativeExtAdListener listener) {
        mContext = params.getContext();
        mListener = listener;
        if (SystemUtil.isJdAAROk()) {
            final Context appContext = mContext.getApplicationContext();
            JadYunSdkConfig config = new JadYunSdkConfig.Builder().setAppId(params.getAppId()).setEnableLog(true).build();
            JadYunSdk.init((Application) appContext, config);
                // The SDK asks this controller for the OAID, and the controller reads it from
                // params each time it is asked.
                JadYunSdk.setCustomController(new JadCustomController() {
                    @Override
                    public String getOaid() {
                        return params.getOaid();
                    }
                });

                int w = params.getViewContainerWidth();
                // Height keeps a 16:9 ratio using integer division. Width 320 gives 180, while
                // width 0 or 1 gives height 0 and so triggers the fallback size.
                int h = w * 9 / 16;
                if (w == 0 || h == 0) {
                    // The fallback turns a fixed 1280x720 pixel size into dp for the current
                    // screen density, e.g. 640x360 at density 2.0.
                    w = px2dip(mContext, 1280);
                    h = px2dip(mContext, 720);
                }
                JadNativeSlot slot = new JadNativeSlot.Builder()
                        .setPlacementId(params.getPosId())
                        .setImageSize(w, h)
                        .build();

                    JadNative.getInstance().loadFeedAd((Activity) mContext, slot, new JadNativeAdCallback() {
                        @Override
                        public void nativeAdDidLoad(final JadNativeAd jadNativeAd) {
                                // A null ad, a null or empty data list, or a null first item
                                // counts as an empty load. It is routed to nativeAdDidFail with an
                                // error built with code 102006.
                                if (jadNativeAd != null && jadNativeAd.getDataList() != null && !jadNativeAd.getDataList().isEmpty() && jadNativeAd.getDataList().get(0) != null) {
                                    List<NativeExtAdData> adList = new ArrayList<>();
                                    // A requested count of zero is treated as 1, and any count is
                                    // capped at the number of items returned. Asking for 3 when 2
                                    // came back gives 2.
                                    int size = params.getAdCount();
                                    if (size == 0) {
                                        size = 1;
                                    }
                                    if (jadNativeAd.getDataList().size() < size) {
                                        size = jadNativeAd.getDataList().size();
                                    }
                                    for (int i = 0; i < size; i++) {
                                        JadMaterialData tmp = jadNativeAd.getDataList().get(i);
                                        NativeExtAdData adData = new NativeExtAdData(mContext);
                                        adData.setMute(params.isMute());
                                        adData.setTitle(tmp.getAdTitle());
                                        // The fixed fallback title replaces a null or empty ad
                                        // title, and it is already in place when the keyword check
                                        // below runs.
                                        if (TextUtils.isEmpty(tmp.getAdTitle())) {
                                            adData.setTitle("赞助商");
                                        }
                                        adData.setDescription(tmp.getAdDescription());
                                        // Banned keywords are a comma-separated list, each matched
                                        // as a substring of the title or the description. A match
                                        // drops only this item, so the final list can hold fewer
                                        // entries than size.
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
                                                continue;
                                            }
                                        }
                                        // Every item gets the same fixed icon. Only the first
                                        // image of the material is used, and an item with no
                                        // images never has setImageUrl called.
                                        adData.setIconUrl("http://static.adsdk.example/static/jd_logo_256.png");
                                        if (tmp.getAdImages() != null && !tmp.getAdImages().isEmpty()) {
                                            adData.setImageUrl(tmp.getAdImages().get(0));
                                        }
                                        // setInteractType, setUpType, setNativeType and setAction
                                        // get the same fixed values for every item this loader
                                        // builds.
                                        adData.setInteractType(0);
                                        adData.setUpType(12);
                                        adData.setNativeType(0);
                                        adData.setAction("查看详情");
                                        adData.setJdNativeData(jadNativeAd);
                                        adList.add(adData);
                                    }
                                    // If the keyword filter removed every item, the load is
                                    // reported as error 102006 instead of an empty list.
                                    if (adList.size() <= 0) {
                                        if (mListener != null) {
                                            mListener.onADError(102006);
                                        }
                                        return;
                                    }
                                    if (mListener != null) {
                                        mListener.onADLoaded(adList);
                                    }
                                } else {
                                    nativeAdDidFail(jadNativeAd, JadErrorBuilder.buildError(102006, "load ad is empty"));
                                }

                        }

                        @Override
                        public void nativeAdDidFail(JadNativeAd jadNativeAd, JadError jadError) {
                            if (mListener != null) {
                                mListener.onADError(jadError.getCode());
                            }
                        }
                    });
            } else {
                if (mListener != null) {
                    // The SDK library check failed, so no request was made and the listener gets
                    // 102006 right away.
                    mListener.onADError(102006);
                }
            }

        }
}
