// Stand-in for the ad plug-in's binder: a reward video (reward_video_action 100) is preloaded or
// played at once and answered through the caller's callback; ad positions hand out plain ad views;
// the splash's warm interval is a fixed setting; a privilege's trial is refused, with the reason.
package com.torbedor.iReader.module.driver.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.module.idriver.ad.IAdBinder;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.ad.ISplashView;

public class AdBinder implements IAdBinder {

    // the least time away from the app before its return shows the splash ad again
    private static final long WARM_INTERVAL_TIME = 30 * 1000L;

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        if (bundle != null && ADConst.GET_WARM_INTERVAL_TIME.equals(bundle.getString(ADConst.COMMAND))) {
            Bundle reply = new Bundle();
            reply.putLong(ADConst.PARAM_RESULT, WARM_INTERVAL_TIME);
            return reply;
        }
        if (bundle != null && ADConst.COMMAND_TRY_USE_PRIVILEGE.equals(bundle.getString(ADConst.COMMAND))) {
            return refusePrivilege(callback);
        }
        if (bundle == null || bundle.getInt("reward_video_action", 0) != 100) {
            return null;
        }
        Bundle reply = new Bundle();
        reply.putString("reward_video_position", bundle.getString("reward_video_position"));
        if (bundle.getBoolean("reward_video_pre_load", false)) {
            reply.putBoolean("reward_video_pre_load", true);
        } else {
            reply.putBoolean("reward_video_success", true);
        }
        if (callback != null) {
            callback.onReply(reply);
        }
        return reply;
    }

    @Override
    public IAdView getAdView(String position, Activity activity, Handler handler) {
        return activity == null ? null : new PluginAdView(activity, position);
    }

    @Override
    public IAdPosManager getAdPosManager(Activity activity, String position, Handler handler, Bundle extras) {
        return new PluginAdPosManager(position);
    }

    @Override
    public ISplashView getSplashView(Activity activity, Handler handler) {
        return null;
    }

    @Override
    public Bundle getPopExitWindowParams() {
        return null;
    }

    @Override
    public void onThemeChange() {
    }

    @Override
    public void reportRewardVideoMonitor(String type, String position, String bookId, String requestId, long duration) {
    }

    @Override
    public void updateShowRewardVideoInterval(int type) {
    }

    // The plug-in's trial of a member's privilege: it grants none, and says why.
    private static Bundle refusePrivilege(Callback callback) {
        Bundle reply = new Bundle();
        reply.putBoolean(ADConst.PARAM_RESULT, false);
        reply.putString(ADConst.PARAM_RESULT_TIP, "该功能为会员特权，开通会员后可用");
        if (callback != null) {
            callback.onReply(reply);
        }
        return reply;
    }
}
