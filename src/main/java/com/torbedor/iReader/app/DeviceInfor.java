/*
 * Gathers device identity and hardware facts: screen size and class, build strings, the app
 * version code, Android ID, IMEI and OAID, memory pressure and a base request-parameter map. The
 * Android ID is fetched once and cached, and the encrypted device id uses the IMEI when there is
 * one and the Android ID otherwise. OAID progress comes from MiitHelper, whose error code and
 * listener are read or set through getOAIDErrCode, isGettingOAID and setOAIdsUpdater. The network
 * methods delegate to Device.getNetType.
 */
package com.torbedor.iReader.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.identity.IMEIHelper;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.iReader.tools.Util;

import app.support.IdEncoder;
import app.util.DeviceInfo;

public class DeviceInfor {

    public enum ScreenType {
        PHONE, PAD
    }

    /**
     * Read from Build when the class loads and refreshed by initTelepone; getBaseParams reports
     * these cached values.
     */
    public static String mBrand = Build.BRAND;
    public static String mModelNumber = Build.MODEL;
    public static String mAndroidVersion = Build.VERSION.RELEASE;
    /**
     * Stays PHONE until initTelepone checks the configuration.
     */
    public static ScreenType mScreenType = ScreenType.PHONE;

    /**
     * Cached by getAndroidId; if the lookup returns null it stays null and the next call tries
     * again.
     */
    private static String sAndroidId;

    private static Context context() {
        return APP.getAppContext();
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Uses the app context's current display metrics, in pixels.
     */
    public static int DisplayWidth() {
        return DisplayWidth(context());
    }

    public static int DisplayWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int DisplayHeight() {
        return DisplayHeight(context());
    }

    public static int DisplayHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static void initTelepone(Context context) {
        mBrand = Build.BRAND;
        mModelNumber = Build.MODEL;
        mAndroidVersion = Build.VERSION.RELEASE;
        Configuration configuration = context.getResources().getConfiguration();
        // Classifies the device by smallest width in dp, which does not change with rotation:
        // 600dp or more is PAD, so a 600dp tablet is PAD and a 411dp phone is PHONE.
        mScreenType = configuration.smallestScreenWidthDp >= 600 ? ScreenType.PAD : ScreenType.PHONE;
    }

    public static String getLCDType() {
        // Width, then height, in pixels, for example 1080*2340.
        return DisplayWidth() + "*" + DisplayHeight();
    }

    public static String getRomId() {
        return Build.DISPLAY;
    }

    public static String getApkPackageName() {
        return context().getPackageName();
    }

    /**
     * Returns 0 when the package manager cannot find this package.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static synchronized String getAndroidId() {
        if (sAndroidId == null) {
            sAndroidId = DeviceInfo.getAndroidId(context());
        }
        return sAndroidId;
    }

    public static String getOriginIMEI() {
        String imei = IMEIHelper.getIMEI();
        return imei == null ? "" : imei;
    }

    /**
     * Uses the IMEI, and falls back to the Android ID only when the IMEI is null or empty; the
     * chosen value then goes to IdEncoder.encrypt.
     */
    public static String getEncryptDeviceId() {
        String imei = getOriginIMEI();
        return IdEncoder.encrypt(TextUtils.isEmpty(imei) ? getAndroidId() : imei);
    }

    public static String getOaid() {
        String oaid = OAIDHelper.getOAID();
        return oaid == null ? "" : oaid;
    }

    public static int getOAIDErrCode() {
        return MiitHelper.getErrCode();
    }

    public static boolean isGettingOAID() {
        // True while no OAID is available and MiitHelper's code still equals -1, which is its
        // value before any success or failure has been reported.
        return TextUtils.isEmpty(getOaid()) && getOAIDErrCode() == -1;
    }

    /**
     * The listener is called only on success, and only for results that arrive after it is set.
     */
    public static void setOAIdsUpdater(MiitHelper.OaidListener listener) {
        MiitHelper.setOaidListener(listener);
    }

    /**
     * Delegates to Device.getNetType, as do the two methods below.
     */
    public static int getNetType(Context context) {
        return Device.getNetType();
    }

    public static int getNetTypeImmediately(Context context) {
        return Device.getNetType();
    }

    public static int getNetAndApnType(Context context) {
        return Device.getNetType();
    }

    /**
     * True when the system reports low memory right now or the device is classed as low-RAM; false
     * when no ActivityManager is available.
     */
    public static boolean isLowMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.lowMemory || manager.isLowRamDevice();
    }

    public static int getNavigationBarHeight(Context context) {
        return Util.getNavigationBarHeight(context);
    }

    /**
     * Builds a new map on each call. model and os come from the cached Build fields, while screen
     * uses the passed context's display size, for example screen=1080*2340.
     */
    public static ArrayMap<String, String> getBaseParams(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("channel", Device.CHANNEL_ID);
        params.put("version", Device.APP_UPDATE_VERSION);
        params.put("platform", Device.APP_PLATFORM);
        params.put("model", mBrand + " " + mModelNumber);
        params.put("os", mAndroidVersion);
        params.put("net", String.valueOf(Device.getNetType()));
        params.put("screen", DisplayWidth(context) + "*" + DisplayHeight(context));
        return params;
    }
}
