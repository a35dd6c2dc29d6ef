/*
 * Holds process-wide identity setup. init stores the application context, the host callback and
 * the debug and main-process flags in static fields. It then restores the cached IMEI and, on API
 * 22 and up, restores the OAID and loads its library. The IMEI and attribution helpers read the
 * context and flags from here, so init must run before them; until then getApplication returns
 * null and isMainProcess reports true.
 */
package com.torbedor.iReader.app.identity;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.iReader.tools.LOG;

/**
 * 入口
 */
public class IdentityInitHelper {
    public static final String TAG_MSG_REPORT = "Identity-";


    private static Context application;
    private static boolean debug;

    private static boolean mainProcess = true;

    public interface IdentityCallback {
        boolean isAgreePrivacy(); // 是否同意隐私政策
        void captureMessage(String msg);
        void captureException(Throwable e);
        boolean isNetValid(); // 网络是否可用
        boolean isAllowNetConnect(); //是否允许联网
        boolean forbidLoadOaidSo();  //是否禁止加载oaid so库
    }

    private static IdentityCallback identityCallback;

    public static Context getApplication() {
        return application;
    }

    public static IdentityCallback getIdentityCallback() {
        return identityCallback;
    }

    public static void init(@NonNull Application application, boolean debug, boolean mainProcess, @NonNull IdentityCallback identityCallback) {
        // The annotations are not enforced at run time, so nulls are rejected here before any
        // field is set.
        if (application == null || identityCallback == null) {
            throw new IllegalArgumentException(TAG_MSG_REPORT + "参数不能为null!!");
        }

        IdentityInitHelper.application = application;
        IdentityInitHelper.identityCallback = identityCallback;
        IdentityInitHelper.debug = debug;
        IdentityInitHelper.mainProcess = mainProcess;

        IMEIHelper.restoreIMEI();
        // Below API 22 the OAID steps are skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            OAIDHelper.restoreOAID();
            OAIDHelper.loadLibrary();
        }

        LOG.I(TAG_MSG_REPORT, "初始化完成");
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isMainProcess() {
        return mainProcess;
    }
}
