/*
 * Starts the optional parts of the ad SDK on the host app's Context: OAID lookup through OaidUtil,
 * CrashReport crash reporting and the app name list helper. After that the host can push an app
 * name list or an OAID. init should run before the other calls. Each of its three steps sits in
 * its own try block, so a missing dependency or a failure in one step does not stop the rest.
 */
package com.galtedor.adsdk;

import android.content.Context;

import com.galtedor.adsdk.comm.AppVersionUtil;
import com.galtedor.adsdk.extra.AppNameListHelper;
import com.galtedor.adsdk.oaid.OaidUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class GaltedorSDK {

    private static String TAG = "adsdk";

    public static String getVersion() {
        return "2.3.11";
    }

    public static void init(Context context) {
        try {
            // Class.forName probes for the identifier library classes first. If any of them is
            // absent, the ClassNotFoundException jumps to the empty catch and OaidUtil is never
            // initialised.
            Class.forName("com.bun.miitmdid.core.MainMdidSdk");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            OaidUtil.getInstance().init(context);
        } catch (Exception e) {
        }
        try {
            Class.forName("com.tencent.bugly.crashreport.CrashReport");
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // The reported version joins name, code and SDK version. For example, version name 1.0
            // and version code 5 give 1.0_5;sdk_2.3.11.
            strategy.setAppVersion(AppVersionUtil.getVersionName(context) + "_" + AppVersionUtil.getVersionCode(context) + ";sdk_" + getVersion());
            CrashReport.initCrashReport(context,"YOUR_BUGLY_APP_ID", false,strategy);
        } catch (Exception ignore) {
        }
        try {
            AppNameListHelper.init(context);
            AppNameListHelper.init(context, "galtedor", 0);
        } catch (Exception e) {
        }
    }
    public static void setAppNameList(Context context, List<String> nameList) {
        try {
            // Any exception from the helper is swallowed, so the caller gets no signal that the
            // list was not stored.
            AppNameListHelper.setAppNameList(context, nameList);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other public calls this one has no try block, so any exception from OaidUtil
     * reaches the caller.
     */
    public static void setOAID(Context context, String oaid) {
        OaidUtil.getInstance().setOaid(context, oaid);
    }

}
