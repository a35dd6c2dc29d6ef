// Stand-in for the Umeng common SDK's configuration (com.umeng.commonsdk.UMConfigure): keeps the
// app key and push secret that the push agent registers with.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile String sAppKey;
    private static volatile String sPushSecret;
    private static volatile boolean sInitialized;

    public static void preInit(Context context, String appKey, String channel) {
        sAppKey = appKey;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        sPushSecret = pushSecret;
        sInitialized = true;
    }

    public static boolean isInit() {
        return sInitialized;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static String getPushSecret() {
        return sPushSecret;
    }
}
