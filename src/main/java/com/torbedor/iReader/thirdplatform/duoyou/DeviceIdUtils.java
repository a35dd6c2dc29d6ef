/*
 * Gathers a device's telephony identifiers, its Android ID and a stored OAID into one JSON string.
 * Each single getter asks TelephonyManager or Settings once and returns an empty string when the
 * call throws, including when a method looked up by reflection is absent on this platform.
 * getDeviceIds calls all six telephony getters, drops empty results and duplicates, and numbers
 * the rest from "1". It then writes Android ID under "6" and OAID under "7" when they are
 * non-empty.
 */
package com.torbedor.iReader.thirdplatform.duoyou;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;

import java.lang.reflect.Method;
import java.util.HashSet;

import org.json.JSONObject;

public class DeviceIdUtils {
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * getImei is found by name at run time, so where it does not exist getMethod throws
     * NoSuchMethodException and the catch returns an empty string.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = manager.getClass().getMethod("getImei");
            return (String) method.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * flag goes to the int overload as the SIM slot index; getDeviceIds asks for slots 0 and 1.
     */
    public static String getDeviceId(Context context, int flag) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = manager.getClass().getMethod("getDeviceId", int.class);
            return (String) method.invoke(manager, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getImei(Context context, int flag) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = manager.getClass().getMethod("getImei", int.class);
            return (String) method.invoke(manager, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A thrown exception yields an empty string, which getDeviceIds treats the same as null
     * through TextUtils.isEmpty.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceIds(Context context) {
        try {
            String deviceId0 = getDeviceId(context, 0);
            String deviceId1 = getDeviceId(context, 1);
            String imei0 = getImei(context, 0);
            String imei1 = getImei(context, 1);
            String defaultDeviceId = getDeviceId(context);
            String defaultImei = getImei(context);
            // A value returned by several getters, for example the same IMEI from getImei() and
            // getImei(0), is kept only once.
            HashSet<String> set = new HashSet<>();
            if (!TextUtils.isEmpty(deviceId0)) {
                set.add(deviceId0);
            }
            if (!TextUtils.isEmpty(deviceId1)) {
                set.add(deviceId1);
            }
            if (!TextUtils.isEmpty(imei0)) {
                set.add(imei0);
            }
            if (!TextUtils.isEmpty(imei1)) {
                set.add(imei1);
            }
            if (!TextUtils.isEmpty(defaultDeviceId)) {
                set.add(defaultDeviceId);
            }
            if (!TextUtils.isEmpty(defaultImei)) {
                set.add(defaultImei);
            }
            JSONObject object = new JSONObject();
            // HashSet iteration order is unspecified, so which identifier gets which number can
            // differ between calls; two distinct values get the keys "1" and "2".
            int index = 0;
            for (String value : set) {
                index++;
                object.put(String.valueOf(index), value);
            }

            String androidId = getAndroidId(context);
            if (!TextUtils.isEmpty(androidId)) {
                object.put("6", androidId);
            }
            //7 为oaid，如果有的话
            String oaid = SPHelperTemp.getInstance().getString("sp_key_miithelper_oaid", "");
            // An absent preference entry gives the "" default, so key "7" is left out.
            if (!TextUtils.isEmpty(oaid)) {
                object.put("7", oaid);
            }
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws, so callers get an empty string rather than
        // partial JSON.
        return "";
    }
}
