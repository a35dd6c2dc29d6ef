/*
 * Collects app and device facts for other code: fixed channel and version strings, a device id
 * copied from DeviceInfor, a coarse network class, the phone call state and whether this launch is
 * the first, an upgrade or a repeat. getNetType maps the active connection to -1 (none), 1
 * (other), 2 (mobile) or 3 (Wi-Fi or Ethernet), and getNetworkType, getNetState and
 * getNetworkState all return its result. getStartState reads and rewrites a private preference
 * once per process and caches its answer. getDeviceInfo joins these values into one query string.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Device {

    public static final String APP_PLATFORM = "android";
    public static final String APP_UPDATE_VERSION = "80002056";
    public static final String CHANNEL_ID = "801010";
    public static String channelId = CHANNEL_ID;
    public static String channel = CHANNEL_ID;
    public static final String P2 = CHANNEL_ID;

    private static final int NET_TYPE_NONE = -1;
    private static final int NET_TYPE_OTHER = 1;
    private static final int NET_TYPE_MOBILE = 2;
    private static final int NET_TYPE_WIFI = 3;

    /**
     * Stays empty until loadDeviceInfo copies the Android ID into both this field and id.
     */
    public static String DEVICE_ID = "";
    public static String id = "";

    private static final int START_STATE_UNKNOWN = -2;
    /**
     * Starts at the -2 sentinel so getStartState can tell it has not computed a result yet; after
     * the first call it holds -1, 0 or 1.
     */
    private static int sStartState = START_STATE_UNKNOWN;

    public static void loadDeviceInfo() {
        String androidId = DeviceInfor.getAndroidId();
        DEVICE_ID = androidId;
        id = androidId;
    }

    public static String getP2() {
        return P2;
    }

    public static String getPackageId() {
        return APP.getPackageName();
    }

    /**
     * Prefers the NetworkCapabilities of the active network and falls back to NetworkInfo only
     * when the capabilities are null. Returns -1 when there is no app context or no
     * ConnectivityManager.
     */
    public static int getNetType() {
        Context context = APP.getAppContext();
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NET_TYPE_NONE;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            // Without network capabilities, the active network info decides
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NET_TYPE_NONE;
            }
            // Ethernet is put in the Wi-Fi class here too, so both branches classify Ethernet the
            // same way.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return NET_TYPE_WIFI;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? NET_TYPE_MOBILE : NET_TYPE_OTHER;
        }
        // The order of the checks matters: a network that reports both Wi-Fi and cellular
        // transports is classed as Wi-Fi.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NET_TYPE_WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NET_TYPE_MOBILE;
        }
        return NET_TYPE_OTHER;
    }

    public static int getNetworkType() {
        return getNetType();
    }

    public static int getNetState() {
        return getNetType();
    }

    public static int getNetworkState() {
        return getNetType();
    }

    /**
     * Falls back to CALL_STATE_IDLE when the service is missing or the phone-state permission is
     * refused, so no SecurityException reaches the caller.
     */
    public static int getCallState() {
        try {
            TelephonyManager manager = (TelephonyManager) APP.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? TelephonyManager.CALL_STATE_IDLE : manager.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    /**
     * Synchronized and cached, so the stored version is compared only once per process. Example:
     * no stored value gives -1, a stored value that differs gives 1, and a matching value gives 0.
     * Because the first call then stores APP_UPDATE_VERSION, the next process start with the same
     * build gets 0.
     */
    public static synchronized int getStartState() {
        if (sStartState == START_STATE_UNKNOWN) {
            SharedPreferences sp = APP.getAppContext().getSharedPreferences("DeviceStart", Context.MODE_PRIVATE);
            String last = sp.getString("version", null);
            if (last == null) {
                sStartState = -1;
            } else if (!last.equals(APP_UPDATE_VERSION)) {
                sStartState = 1;
            } else {
                sStartState = 0;
            }
            // apply persists asynchronously; the cached field keeps this process's answer stable
            // whatever the write timing.
            sp.edit().putString("version", APP_UPDATE_VERSION).apply();
        }
        return sStartState;
    }

    public static String getDeviceInfo() {
        // Brand and model are joined by a space and percent-encoded because they may contain
        // spaces or symbols; the other values are numbers or fixed strings and are appended raw,
        // giving a shape like model=Brand%20Model&os=34&channel=...&net=3.
        return "model=" + android.net.Uri.encode(Build.BRAND + " " + Build.MODEL)
                + "&os=" + Build.VERSION.SDK_INT
                + "&channel=" + CHANNEL_ID
                + "&version=" + APP_UPDATE_VERSION
                + "&net=" + getNetType();
    }
}
