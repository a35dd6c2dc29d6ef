// Stand-in for the Pangle (bytedance open ad) SDK entry; init answers success at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdManager sAdManager;

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        sAdManager = new TTAdManager();
        if (callback != null) {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }


}
