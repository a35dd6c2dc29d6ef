/*
 * Builder-style helper that installs a downloaded apk or, when the apk's package is already
 * present, launches it instead. Callers create one with newInstance, set the context, apk path and
 * ad object through chained setters, and then call install. The install path checks that the file
 * exists, reports the install start through AdEventReporter, builds an intent with InstallIntents
 * and starts it. The launch path resolves the package's launch intent and reports the launch
 * before starting it.
 */
package com.telrono.advlib.__remote__.framework.DownloadManUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telrono.advlib.__remote__.core.AdEventReporter;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.qma.qm.PackageUtils;
import com.telrono.advlib.__remote__.utils.report.ExceptionReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import installer.InstallIntents;

public class InstallMan {
    /**
     * Mode codes sent as the FromType extra. installDefault passes installType, which starts at
     * MODE_NONE (0).
     */
    public static final int MODE_MANUAL = 4;
    public static final int MODE_NONE = 0;
    public static final int MODE_ROOT = 3;
    public static final int MODE_SILENT = 2;
    public static final int MODE_SYSTEM = 1;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdsObject adsObject;
    private List<InstallManAttr> attrs = new ArrayList();
    private String apkPath;
    private Context context;
    private int installType = 0;
    private String packageName;

    public enum InstallManAttr {
        FROM_DOWNLOADED_APK
    }

    private InstallMan() {
    }

    public static InstallMan newInstance() {
        return new InstallMan();
    }

    public InstallMan setPackageName(@NonNull String str) {
        this.packageName = str;
        return this;
    }

    public String getApkPath() {
        return this.apkPath;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean installDefault() {
        return performInstall(this.installType);
    }

    // Launches the app if the apk's package is already installed, otherwise starts installation.
    public boolean install() {
        if (PackageUtils.isApkInstalled(this.context, this.apkPath)) {
            return launchApp();
        }
        return installDefault();
    }

    public boolean launchApp() {
        // Returns false without a context or path. It also returns false when the package has no
        // launch intent, and in that case no launch event is reported.
        if (this.context == null || TextUtils.isEmpty(this.apkPath)) {
            return false;
        }
        Context context2 = this.context;
        Intent intent = PackageUtils.getLaunchIntent(context2, PackageUtils.getApkPackageName(context2, this.apkPath));
        if (intent == null) {
            return false;
        }
        // The event is reported before startActivity, so it is sent even if starting the activity
        // then fails.
        AdEventReporter.onAppLaunch(this.context, this.adsObject);
        this.context.startActivity(intent);
        return true;
    }

    public void addAttr(InstallManAttr installManAttr) {
        this.attrs.add(installManAttr);
    }

    public boolean performInstall(int i) {
        // Any exception, including a null context or a null apk path, is reported and turned into
        // false rather than thrown.
        try {
            Intent buildInstallIntent = buildInstallIntent(i);
            if (buildInstallIntent == null) {
                return false;
            }
            this.context.startActivity(buildInstallIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionReporter.report(this, "exp_InstallMan_performInstall", e);
            return false;
        }
    }

    public InstallMan setContext(@NonNull Context context2) {
        this.context = context2;
        return this;
    }

    public InstallMan setAdsObject(@NonNull AdsObject adsObject2) {
        this.adsObject = adsObject2;
        return this;
    }

    public InstallMan setApkPath(@NonNull String str) {
        this.apkPath = str;
        return this;
    }

    public Intent buildInstallIntent(int i) {
        // A missing file returns null before anything is reported, so no install-start event goes
        // out. A null apkPath throws NullPointerException here when this method is called
        // directly.
        if (!new File(this.apkPath).exists()) {
            return null;
        }
        AdEventReporter.onInstallStart(this.adsObject);
        Intent intent = new InstallIntents.Builder().setup(this.context, this.adsObject, null, this.apkPath).build();
        // The mode number travels as FromType; for example, installDefault sends 0.
        intent.putExtra("FromType", i);
        return intent;
    }

    public AdsObject getAdsObject() {
        return this.adsObject;
    }
}
