// Stand-in for the ad plug-in's scene API (com.torbedor.ad.api): the plug-in and its ad SDKs are
// not here. An ad position of the play page answers as the plug-in would with ads configured: after
// every fifth episode a reward video, after every third a feed ad; a load answers at once through
// the position's callback with the command to insert the ad, and its views are plain pages with the
// word for "ad". A reward video command is kept (the SDK's video screen is not here).
package com.torbedor.ad.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.module.idriver.Callback;

import java.util.ArrayList;
import java.util.List;

public final class AdProxy {

    public static final List<String> COMMANDS = new ArrayList<>();

    private AdProxy() {
    }

    public static IAdPosManager getAdPosManager(Activity activity, String position, Bundle extras, Callback callback) {
        return new PosManager(callback);
    }

    public static Bundle transact(Bundle bundle, Callback callback) {
        COMMANDS.add(bundle == null ? null : bundle.getString("transact_command"));
        return null;
    }

    private static final class PosManager implements IAdPosManager {

        private final Callback mCallback;
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        PosManager(Callback callback) {
            mCallback = callback;
        }

        @Override
        public Bundle transact(Bundle bundle, Callback callback) {
            if (bundle == null || !"command_middle_ad_try_insert".equals(bundle.getString("transact_command"))) {
                return null;
            }
            Bundle reply = new Bundle();
            int order = (int) bundle.getFloat("ad_start_in_position", 0f);
            int result = 0;
            if (bundle.getInt("item_type", -1) == 0 && order > 0) {
                result = order % 5 == 0 ? 2 : order % 3 == 0 ? 1 : 0;
            }
            reply.putInt("command_middle_ad_try_insert", result);
            return reply;
        }

        @Override
        public void loadAd(Activity activity, Bundle params) {
            final boolean reward = params != null && params.getBoolean("isRewardVideo", false);
            mHandler.post(() -> {
                if (mCallback == null) {
                    return;
                }
                Bundle reply = new Bundle();
                reply.putString("transact_command", "command_middle_ad_insert");
                reply.putBoolean("COMMAND_MIDDLE_AD_TYPE_REWARD", reward);
                reply.putBoolean("isSelect", false);
                reply.putInt("order", -1);
                mCallback.onReply(reply);
            });
        }

        @Override
        public View getAdView(Activity activity, Bundle params) {
            TextView view = new TextView(activity);
            view.setText("广告");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.DKGRAY);
            return view;
        }

        @Override
        public void onAdShow(Activity activity, Bundle params) {
        }

        @Override
        public void onAdHide(Activity activity, Bundle params) {
        }

        @Override
        public void onAdResume(Activity activity, Bundle params) {
        }

        @Override
        public void onAdDismiss(Activity activity, Bundle params) {
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
