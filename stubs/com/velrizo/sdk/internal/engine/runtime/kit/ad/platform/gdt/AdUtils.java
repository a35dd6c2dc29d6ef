// Stand-in for the velrizo ad SDK's GDT helper: starts the GDT SDK with the app id.
package com.velrizo.sdk.internal.engine.runtime.kit.ad.platform.gdt;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;

public class AdUtils {
    public static void init(Context context, String appId) {
        GDTADManager.getInstance().initWith(context, appId);
    }

    public static void setAppId(Context context, String appId) {
        init(context, appId);
    }
}
