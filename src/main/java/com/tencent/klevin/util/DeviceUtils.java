/*
 * Static helpers read device, locale, screen, location and identity facts from the Android
 * framework, and some return values of the sspservice protocol types Geo, LocationType and
 * DeviceType. Most methods query a Context's resources or a system service afresh on every call.
 * The only shared state is the pair of volatile flags that memoise isAllScreenDevice, so its first
 * answer is reused for the life of the process. Location data goes from LocationManager through
 * string2int into a caller-supplied Geo.a builder. Identifier lookups choose between the telephony
 * device id and ANDROID_ID based on API level and permission.
 */
package com.tencent.klevin.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.tencent.protocol.sspservice.DeviceType;
import com.tencent.protocol.sspservice.Geo;
import com.tencent.protocol.sspservice.LocationType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    public static final String TAG = "KLEINSDK_DeviceUtils";
    /**
     * Set by the first isAllScreenDevice call before the screen is measured; once true, later
     * calls return mIsAllScreenDevice without measuring again.
     */
    public static volatile boolean mHasCheckAllScreen = false;
    /**
     * Cached result of the aspect-ratio test, meaningful only once mHasCheckAllScreen is true.
     */
    public static volatile boolean mIsAllScreenDevice = false;

    /**
     * 判断手机是否横竖屏
     *
     * @param mContext 上下文
     * @return horizontal
     */
    public static String isOrientation(Context mContext) {
        Configuration mConfiguration = mContext.getResources().getConfiguration();
        int ori = mConfiguration.orientation;
        // Only ORIENTATION_LANDSCAPE maps to horizontal; portrait and undefined orientations both
        // return vertical.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return "horizontal";
        }

        return "vertical";
    }

    /**
     * 判断是手机还是平板
     *
     * @param context 上下文
     * @return pad表示是平板，否则为手机
     */
    public static String isPad(Context context) {
        // Masks the size bits of screenLayout, so LARGE and XLARGE size classes count as pad,
        // while SMALL, NORMAL and UNDEFINED report phone. getDeviceType uses the same test.
        boolean isPad = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isPad ? "pad" : "phone";
    }

    /**
     * 判断是否模拟器
     *
     * @return 是否模拟器
     */
    public static boolean isVM() {
        try {
            // Any one product, fingerprint, manufacturer or model match marks an emulator. Because
            // && binds tighter than ||, the last BRAND and DEVICE checks count only when both
            // contain generic.
            return "google_sdk".equals(Build.PRODUCT)
                    || "sdk_google_phone_x86".equals(Build.PRODUCT)
                    || "sdk".equals(Build.PRODUCT)
                    || "sdk_x86".equals(Build.PRODUCT)
                    || "vbox86p".equals(Build.PRODUCT)
                    || Build.FINGERPRINT.contains("generic")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.BRAND.contains("generic")
                    && Build.DEVICE.contains("generic");
        } catch (Exception e) {
            return false; //出现异常时认为非模拟器
        }
    }

    public static boolean isX86() {
        String name = Build.CPU_ABI;
        // Returns false only when CPU_ABI contains arm; an x86 ABI, a null ABI or any other value
        // all yield true.
        if (name != null && name.toLowerCase().contains("arm")) {
            return false;
        }
        if (name != null && name.toLowerCase().contains("x86")) {
            return true;
        }
        return true;
    }

    public static float getById(Context context, int id) {
        // getDimension converts the resource to pixels using the current display metrics, so the
        // value depends on density.
        float temp = context.getResources().getDimension(id);
        return temp;
    }

    public static String getOS() {
        String result = "android";
        return result;
    }

    public static String getOSVersion() {
        String result = "";
        result = Build.VERSION.RELEASE;
        return result;
    }

    public static String getDeviceManufacturer() {
        String result = "";
        result = Build.MANUFACTURER;
        return result;
    }

    public static String getDeviceBrand() {
        String result = "";
        result = Build.BRAND;
        return result;
    }

    public static String getSystemModel() {
        String rst = "";
        rst = Build.MODEL;
        return rst;
    }

    public static String getCPUABI() {
        String proceser = Build.CPU_ABI;
        String proceser2 = "none";
        // CPU_ABI2 is read by reflection and stays none if the lookup fails. The two ABIs are
        // joined with no separator, e.g. armeabi-v7a and armeabi give armeabi-v7aarmeabi.
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                Field f = Build.class.getDeclaredField("CPU_ABI2");
                proceser2 = (String) f.get(null);
            } catch (Exception e) {
                // 读取失败时保持为 none
            }
        }
        String result = proceser + proceser2;
        return result;
    }

    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        return lang;
    }

    public static String getSystemCountry() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country;
    }

    public static String getLanguage2LoadAd() {
        String lanleFinal = "";
        // zh with country CN gives zh, zh with any other country (e.g. TW) gives tc, any English
        // locale gives en, and everything else gives unknown. getLanguageToReport keeps the same
        // rules but falls back to other.
        if (DeviceUtils.getSystemLanguage().toLowerCase().equals("zh")) {
            if (DeviceUtils.getSystemCountry().toLowerCase().equals("cn")) {
                lanleFinal = "zh";
            } else {
                lanleFinal = "tc";
            }
        } else if (DeviceUtils.getSystemLanguage().toLowerCase().equals("en")) {
            lanleFinal = "en";
        } else {
            lanleFinal = "unknown";
        }
        return lanleFinal;
    }

    public static String getLanguageToReport() {
        String languageToReport = "";
        if (DeviceUtils.getSystemLanguage().toLowerCase().equals("zh")) {
            if (DeviceUtils.getSystemCountry().toLowerCase().equals("cn")) {
                languageToReport = "zh";
            } else {
                languageToReport = "tc";
            }
        } else if (DeviceUtils.getSystemLanguage().toLowerCase().equals("en")) {
            languageToReport = "en";
        } else {
            languageToReport = "other";
        }
        return languageToReport;
    }

    public static String getSDKVersionCode(Context mContext) {
        // Returns a fixed version string; the context argument is not read.
        return "1.3.1.9";
    }

    public static int dip2px(Context context, float dip) {
        float scale = DeviceUtils.getScreenDensity(context);
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dip at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dip * scale + 0.5f);
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static LocationType string2int(String string) {
        // passive maps to USER_PROVIDED, network to IP, gps to GPS_LOCATION, and any other
        // provider name, such as fused, to LOCATION_UNKNOWN. A null string makes the switch throw
        // NullPointerException.
        switch (string) {
            case LocationManager.PASSIVE_PROVIDER:
                return LocationType.USER_PROVIDED;
            case LocationManager.NETWORK_PROVIDER:
                return LocationType.IP;
            case LocationManager.GPS_PROVIDER:
                return LocationType.GPS_LOCATION;
            default:
                break;
        }
        return LocationType.LOCATION_UNKNOWN;
    }

    public static void handleGeo(Context context, Geo.a builder) {
        try {
            android.location.LocationManager locationManager = (android.location.LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and only for their last cached fix. No new request
            // is made, so the result can be stale. Providers with no fix are skipped, and the fix
            // with the smallest accuracy radius wins.
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    continue;
                }
                if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
            // Country and language always come from the default locale, not from the fix. With no
            // fix at all, each field still gets an empty value, using the LocationType for value
            // 0.
            if (bestLocation != null) {
                builder.a = bestLocation.getLatitude();
                builder.b = bestLocation.getLongitude();
                builder.c = string2int(bestLocation.getProvider());
                builder.d = Locale.getDefault().getISO3Country();
                builder.e = Locale.getDefault().getISO3Language();
            } else {
                builder.a = 0.0;
                builder.b = 0.0;
                builder.c = LocationType.fromValue(0);
                builder.d = "";
                builder.e = "";
            }
            builder.f = "";
        } catch (Exception e) {
            Log.e(TAG, "handleGeo err:" + e.getMessage());
        }
    }

    public static int[] getScreenSize(Context mContext) {
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Only an Activity's display yields real metrics that include system bars. Other contexts
        // use resource metrics, so the two paths can report different sizes on the same device.
        if (mContext instanceof Activity) {
            Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            display.getRealMetrics(realDisplayMetrics);
        } else {
            realDisplayMetrics = mContext.getResources().getDisplayMetrics();
        }
        int realScreenWidth = realDisplayMetrics.widthPixels; //屏幕的真实宽度
        int realScreenHeight = realDisplayMetrics.heightPixels; //屏幕的真实高度
        return new int[]{realScreenWidth, realScreenHeight};
    }

    public static boolean hasVirtualBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is called by reflection, so a lookup or invoke failure lands in the
            // catch and yields false. Any difference between the real size and the app-visible
            // size counts as a bar, e.g. real 1080x2340 against shown 1080x2214 gives vH 126 and
            // true.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            int realHeight = displayMetrics.heightPixels;
            int realWidth = displayMetrics.widthPixels;
            int showHeight = windowManager.getDefaultDisplay().getHeight();
            int showWidth = windowManager.getDefaultDisplay().getWidth();
            int vH = realHeight - showHeight;
            int vW = realWidth - showWidth;
            return (vH != 0 || vW != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getNaturalWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        int rotation = display.getRotation();
        int width, height;
        display.getRealSize(point);
        width = point.x;
        height = point.y;
        // At 90 or 270 degrees the real size has its axes swapped, so y is the width in the
        // device's unrotated orientation. getNaturalHeight mirrors this.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return height;
        } else {
            return width;
        }
    }

    public static int getNaturalHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        int rotation = display.getRotation();
        int width, height;
        display.getRealSize(point);
        width = point.x;
        height = point.y;
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return width;
        } else {
            return height;
        }
    }

    /**
     * Real size in the current rotation, so width and height swap when the device turns, unlike
     * getNaturalWidth.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);

        return point.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);

        return point.y;
    }

    public static int getDeviceType(Context context) {
        boolean isTab = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return isTab ? DeviceType.TABLET.getValue() : DeviceType.PHONE.getValue();
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getIMEI(Context context) {
        String deviceId = "";
        // From Android Q on, and whenever READ_PHONE_STATE is not granted, the result is an empty
        // string. A null telephony id also leaves it empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return deviceId;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return deviceId;
        }
        if (tm.getDeviceId() != null) {
            deviceId = tm.getDeviceId();
        }
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String deviceId = "";

        // Gated like getIMEI, but both gates and a null telephony id fall back to ANDROID_ID
        // instead of an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getAndroidID(context);
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return getAndroidID(context);
        }

        if (tm.getDeviceId() != null) {
            deviceId = tm.getDeviceId();
        } else {
            deviceId = getAndroidID(context);
        }
        return deviceId;
    }

    public static boolean isAllScreenDevice(Context context) {
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }

        // The flag is set before measuring, so the early returns below also cache false for the
        // rest of the process.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;

        // Android版本低于5.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return mIsAllScreenDevice;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager) {
            return mIsAllScreenDevice;
        }

        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);

        float width, height;
        // Orders the sides so the ratio is long over short whatever the rotation. For example,
        // 1080x2340 gives about 2.17 and passes the test, while 1080x1920 gives about 1.78 and
        // does not.
        if (point.x < point.y) {
            width = point.x;
            height = point.y;
        } else {
            width = point.y;
            height = point.x;
        }

        if (height / width >= 1.97f) {
            mIsAllScreenDevice = true;
        }

        return mIsAllScreenDevice;
    }

    public static boolean isSmallScreen(Context context) {
        // Both natural sides must fall below the limits, so a narrow but tall screen such as
        // 600x1400 is not small.
        return getNaturalWidth(context) < 720 && getNaturalHeight(context) < 1280;
    }

    public static RunningAppProcessInfo currentProcessName(Context context) {
        // Scans running processes for this pid. If none matches, or there is no ActivityManager,
        // it returns a placeholder named Empty with pid -1 instead of null.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            for (RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess;
                }
            }
        }
        return new RunningAppProcessInfo("Empty", -1, null);
    }
}
