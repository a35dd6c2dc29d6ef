// Stand-in for the telrono ad SDK's global parameters: the device, app and network values that
// the request beans publish and read.
package com.telrono.advlib.__remote__.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrono.advlib.__remote__.core.proto.response.RcvInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalParams {
    public static boolean useHttp = false;
    public static Map<String, Object> clientConfig;
    public static int networkType;
    public static String packageName = "";
    public static String appVersion = "";
    public static int appVersionCode;
    public static String chromeUserAgent = "";
    public static String androidId = "";
    public static String mac = "";
    public static String imei = "";
    public static String imei2 = "";
    public static String meid = "";
    public static String imsi = "";
    public static String tkid = "";
    public static String tuid = "";
    public static String lifetimeId = "";
    public static int screenHeight;
    public static int screenWidth;
    public static float density;
    public static String bootMark = "";
    public static String updateMark = "";
    public static int iccCount = -1;
    public static Boolean supportInno;
    public static final Map<String, RcvInfo> clkInfoCache = new ConcurrentHashMap<>();

    public static class DeviceIds {
        public static synchronized String getAisdkId(Context context) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("aisdk", Context.MODE_PRIVATE);
            String id = sp.getString("aisdk_id", "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("aisdk_id", id).apply();
            }
            return id;
        }

        // The SDK reads the Wi-Fi name and address only with location permission; none here.
        public static String getSsid(Context context) {
            return "";
        }

        public static String getWifiMac(Context context) {
            return "";
        }
    }
}
