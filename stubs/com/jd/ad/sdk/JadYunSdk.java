// Stand-in for the JD ad SDK entry.
package com.jd.ad.sdk;

import android.app.Application;

import com.jd.ad.sdk.widget.JadCustomController;

public class JadYunSdk {
    public static void init(Application application, JadYunSdkConfig config) {
    }

    public static void setCustomController(JadCustomController controller) {
    }
}
