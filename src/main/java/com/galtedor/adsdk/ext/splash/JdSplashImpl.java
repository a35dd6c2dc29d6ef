/*
 * Loads one splash ad through JadNative and shows it in a view inflated from a layout. getAd must
 * run first: it stores the context, listener and params that the other methods read, initializes
 * the JadYunSdk, sizes the slot from the container and requests the ad. When the load callback
 * fires it keeps the ad and, for splash type 0, attaches the view at once; otherwise showAd
 * attaches it later into a given container. inflateSplashView binds the image, click and skip
 * views to the ad and turns its events into listener calls, with close routed through the
 * main-thread handler and the image fetched by DownloadImageTask.
 */
package com.galtedor.adsdk.ext.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.ad.sdk.JadNative;
import com.jd.ad.sdk.JadYunSdk;
import com.jd.ad.sdk.JadYunSdkConfig;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.core.an.JadSplashNativeAdInteractionListener;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;
import com.jd.ad.sdk.widget.JadCustomController;
import com.galtedor.adsdk.ext.R;
import com.galtedor.adsdk.ext.base.SdkParams;
import com.galtedor.adsdk.ext.comm.SystemUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class JdSplashImpl {

    public static final String TAG = "SPI";

    private JadNativeAd mJdNativeAd;

    private Context mContext;

    private SplashExtAdListener mListener;
    private SdkParams mSdkParams;

    /**
     * Runs on the main looper so the dismiss callback reaches the listener on the UI thread;
     * message 1 calls onADDismissed, while 0 and any other value do nothing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    if (mListener != null) {
                        mListener.onADDismissed();
                    }
                    break;
            }
        }

    };

    /**
     * Builds and registers the ad view; it reads mSdkParams and casts mContext to Activity, so
     * getAd must have stored an Activity context first. With a null ad the layout is still
     * returned, but nothing is registered or downloaded.
     */
    private View inflateSplashView(JadNativeAd ad) {
        ViewGroup bindView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.mh_ext_jd_splash_view, null);

        // 2.设置元素视图 Element View
        ImageView imageView = bindView.findViewById(R.id.mh_jd_splash_iv);

        // These checks guard the data list, its first entry and that entry's image list; no image
        // is downloaded when any of them is missing or empty.
        if (ad != null && ad.getDataList() != null && !ad.getDataList().isEmpty() && ad.getDataList().get(0) != null
                && ad.getDataList().get(0).getAdImages() != null && !ad.getDataList().get(0).getAdImages().isEmpty()) {
            // Only the first image URL of the first data entry is fetched, and each call starts a
            // new single-thread executor for it.
            new DownloadImageTask(imageView).executeOnExecutor(Executors.newSingleThreadExecutor(), ad.getDataList().get(0).getAdImages().get(0));
        }
        View skipIv = bindView.findViewById(R.id.mh_jd_skip_view);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(imageView);
        // skip view
        List<View> skipViews = new ArrayList<>();
        // A caller-supplied skip view replaces the layout's own, which is hidden so that only one
        // skip control shows.
        if (mSdkParams.getSkipView() != null) {
            skipIv.setVisibility(View.GONE);
            skipViews.add(mSdkParams.getSkipView());
        } else {
            skipViews.add(skipIv);
        }

        // 3.创建广告交互监听器
        JadSplashNativeAdInteractionListener interactionListener = new JadSplashNativeAdInteractionListener() {
            @Override
            public void nativeAdBecomeVisible(JadNativeAd jadNativeAd) {
                if (mListener != null) {
                    mListener.onADPresent(0, 0, 0);
                }
            }

            @Override
            public void nativeAdDidClick(JadNativeAd jadNativeAd, View view) {
                if (mListener != null) {
                    mListener.onADClicked(0, 0, 0);
                }
            }

            @Override
            public void nativeAdDidClose(JadNativeAd jadNativeAd, View view) {
                // Dismissal is posted as message 1 with a 200 ms delay rather than called here, so
                // the listener hears it later on the main thread.
                mHandler.sendEmptyMessageDelayed(1, 200);
            }

            @Override
            public void nativeAdForSplashCountdown(JadNativeAd jadNativeAd, int remainTime) {
                if (mListener != null) {
                    // The remaining count is multiplied by 1000 before it is passed on, so 3
                    // becomes 3000.
                    mListener.onADTick(remainTime * 1000);
                }
            }
        };
        if (ad != null)
            ad.registerNativeView((Activity) mContext, bindView, clickViews, skipViews, interactionListener);

        return bindView;
    }

    /**
     * Divides by screen density and rounds half up; at density 3.0, 1080 px gives 1080/3 + 0.5 =
     * 360.5, cast to 360.
     */
    private static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Stores the inputs that inflateSplashView, showAd and the callbacks read later, then either
     * requests an ad or reports error 102006 at once when SystemUtil.isJdAAROk is false.
     */
    public void getAd(final SdkParams params, final SplashExtAdListener listener) {
        mContext = params.getContext();
        mListener = listener;
        mSdkParams = params;

        if (SystemUtil.isJdAAROk()) {
            JadYunSdkConfig config = new JadYunSdkConfig.Builder()
                    .setAppId(params.getAppId())
                    .setEnableLog(true)
                    .build();
            JadYunSdk.init((Application) mContext.getApplicationContext(), config);
            // The controller hands the OAID from params to the SDK whenever the SDK asks for it.
            JadYunSdk.setCustomController(new JadCustomController() {
                @Override
                public String getOaid() {
                    return params.getOaid();
                }
            });

            int widthInDp = px2dip(mContext, mSdkParams.getViewContainer().getWidth());
            int heightInDp = px2dip(mContext, mSdkParams.getViewContainer().getHeight());

            // A container not yet laid out reports zero size; then 1080 by 1920 px converted to dp
            // is used instead, which is 360 by 640 at density 3.0.
            if (widthInDp == 0 || heightInDp == 0) {
                widthInDp = px2dip(mContext, 1080);
                heightInDp = px2dip(mContext, 1920);
            }

            // 1. 初始化 JadNativeSlot 用于后续的 JadNative 广告请求
            JadNativeSlot slot = new JadNativeSlot.Builder()
                    .setPlacementId(params.getPosId())
                    .setImageSize(widthInDp, heightInDp)
                    .setSkipTime(5)
                    .build();
            // 2. 发起广告请求之 JadNative
            JadNative.getInstance().loadSplashAd((Activity) mContext, slot, new JadNativeAdCallback() {
                @Override
                public void nativeAdDidFail(JadNativeAd jadNativeAd, JadError jadError) {
                    // 广告加载失败
                    String errMsg = "kbg error: " + jadError;
                    if (mListener != null) {
                        mListener.onADError(jadError.getCode());
                    }
                }

                @Override
                public void nativeAdDidLoad(final JadNativeAd jadNativeAd) {
                    // 广告请求成功
                    mJdNativeAd = jadNativeAd;
                    if (mListener != null) {
                        // The expiry given to onADLoaded is the current elapsedRealtime plus
                        // 30*60*1000 = 1,800,000 ms, which is 30 minutes after load.
                        mListener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000, 0, 0, 0);
                    }
                    // Splash type 0 shows the ad in the params container right after load; any
                    // other type waits for showAd.
                    if (mSdkParams.getSplashType() == 0) {
                        // 获取并设置广告视图，用于展示广告
                        View bindView = inflateSplashView(jadNativeAd);
                        mSdkParams.getViewContainer().removeAllViews();
                        mSdkParams.getViewContainer().addView(bindView);
                    }

                }
            });


        } else {
            if (listener != null) {
                listener.onADError(102006);
            }
        }
    }

    /**
     * Attaches the loaded ad to the given container, replacing its children; with no ad loaded yet
     * or a null container it reports 102006 instead.
     */
    public void showAd(ViewGroup container) {

        if (mJdNativeAd == null) {
            if (mListener != null) {
                mListener.onADError(102006);
            }
            return;
        }

        if (container == null) {
            if (mListener != null) {
                mListener.onADError(102006);
            }
        } else {
            // 获取并设置广告视图，用于展示广告
            View bindView = inflateSplashView(mJdNativeAd);
            container.removeAllViews();
            container.addView(bindView);
        }

    }


    /**
     * Downloads one bitmap from a URL off the main thread and sets it on the image view once done.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        public ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                mIcon11 = BitmapFactory.decodeStream(new URL(urldisplay).openStream());
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
