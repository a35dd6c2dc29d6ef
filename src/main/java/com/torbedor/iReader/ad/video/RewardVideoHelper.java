package com.torbedor.iReader.ad.video;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

import ad.manager.RewardVideoKeys;

/**
 * Singleton that sends a reward video request to the AdProxy from ProxyFactory and reports the
 * reply through OnRewardListener. play copies the caller's extras, adds the action code, position
 * and a false preload flag, and then calls transact. On reply it copies the reply bundle, sets
 * CALLBACK_DISMISS to true and RESULT to the reply's success flag. isCallback reads such boolean
 * flags back.
 */
public class RewardVideoHelper {
    public static final String CALLBACK_DISMISS = "param_video_callback_dismiss";
    public static final String RESULT = "reward_video_result";
    private static final RewardVideoHelper sInstance = new RewardVideoHelper();

    public interface OnRewardListener {
        void onReward(Bundle extra, Object[] args);
    }

    public static RewardVideoHelper getInstance() {
        return sInstance;
    }

    public static boolean isCallback(Bundle extra, String key) {
        // A null bundle or a missing key reads as false.
        return extra != null && extra.getBoolean(key, false);
    }

    public void play(String position, Bundle extras, final OnRewardListener listener) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        // With no proxy available the request is dropped and the listener is never called.
        if (proxy == null) {
            return;
        }
        // Works on a copy, so the caller's bundle is not changed by the keys added below.
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        bundle.putInt(RewardVideoKeys.ACTION, RewardVideoKeys.PRE_LOAD_ACTION_CODE);
        bundle.putString(RewardVideoKeys.POSITION, position);
        bundle.putBoolean(RewardVideoKeys.PRE_LOAD, false);
        proxy.transact(bundle, new Callback() {
            @Override
            public void onReply(Bundle reply, Object... args) {
                if (listener == null) {
                    return;
                }
                // A null reply still reaches the listener, with RESULT false.
                Bundle extra = reply == null ? new Bundle() : new Bundle(reply);
                extra.putBoolean(CALLBACK_DISMISS, true);
                extra.putBoolean(RESULT, reply != null && reply.getBoolean(RewardVideoKeys.SUCCESS, false));
                listener.onReward(extra, args);
            }
        });
    }
}
