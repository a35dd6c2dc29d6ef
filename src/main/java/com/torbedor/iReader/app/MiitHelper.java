/*
 * Starts identity collection and the OAID lookup, then records the outcome for other code.
 * InitEntry gives IdentityInitHelper a callback that answers privacy-consent and network questions
 * and forwards messages and errors to logging and crash reporting. It then registers an updater
 * with OAIDHelper, which writes sErrCode and passes a successful OAID to the listener set through
 * setOaidListener; getErrCode exposes that code.
 */
package com.torbedor.iReader.app;

import android.support.annotation.NonNull;

import com.torbedor.iReader.app.identity.IdentityInitHelper;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;

public class MiitHelper {

    private static final String TAG = "MiitHelper";

    public interface OaidListener {
        void oaid(@NonNull String oaid);
    }

    private static volatile OaidListener sOaidListener;
    /**
     * Stays -1 until OAIDHelper reports: success sets it to 0 and failure stores the reported
     * code. DeviceInfor.isGettingOAID uses -1 to mean the lookup is still pending.
     */
    private static volatile int sErrCode = -1;

    public static void InitEntry() {
        IreaderApplication application = IreaderApplication.getInstance();
        // The third argument is true only when the recorded process name equals the package name,
        // that is, in the app's main process.
        IdentityInitHelper.init(application, false,
                application.getPackageName().equals(IreaderApplication.mProcessName),
                new IdentityInitHelper.IdentityCallback() {
                    @Override
                    public boolean isAgreePrivacy() {
                        return PluginRely.isAllowPrivacyAndAgreement();
                    }

                    @Override
                    public void captureMessage(String msg) {
                        LOG.I(TAG, msg);
                    }

                    @Override
                    public void captureException(Throwable e) {
                        CrashHandler.throwCustomCrash(e);
                    }

                    @Override
                    public boolean isNetValid() {
                        return NetworkUtil.isNetworkAvailable();
                    }

                    @Override
                    public boolean isAllowNetConnect() {
                        return PluginRely.isAllowPrivacyAndAgreement();
                    }

                    @Override
                    public boolean forbidLoadOaidSo() {
                        return false;
                    }
                });
        OAIDHelper.initOAID(new OAIDHelper.OAIDUpdater() {
            @Override
            public void onOAIDSuccess(String oaid) {
                sErrCode = 0;
                // Copied to a local so that a concurrent setOaidListener(null) between the check
                // and the call cannot cause a null dereference.
                OaidListener listener = sOaidListener;
                if (listener != null) {
                    listener.oaid(oaid);
                }
            }

            @Override
            public void onOAIDFail(int code, String message) {
                // Failures are not passed to the listener; callers read getErrCode instead.
                sErrCode = code;
            }
        });
    }

    public static void setOaidListener(OaidListener listener) {
        sOaidListener = listener;
    }

    public static int getErrCode() {
        return sErrCode;
    }
}
