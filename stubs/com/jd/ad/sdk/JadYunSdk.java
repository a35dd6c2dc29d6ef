// Stand-in for the JD ad SDK entry; keeps its config and privacy controller.
package com.jd.ad.sdk;

import android.app.Application;

import com.jd.ad.sdk.widget.JadCustomController;

public class JadYunSdk {
    private static JadYunSdkConfig sConfig;
    private static JadCustomController sController;

    public static void init(Application application, JadYunSdkConfig config) {
        sConfig = config;
    }

    public static void setCustomController(JadCustomController controller) {
        sController = controller;
    }
}
