/*
 * Keeps up to two device IMEIs in static fields. restoreIMEI first fills them from identity
 * preferences, and initIMEI then refreshes them from TelephonyManager and writes any non-empty
 * result back to those preferences. getIMEI and getIMEI_2 return the current fields, so they give
 * persisted or empty values until initIMEI succeeds.
 */
package com.torbedor.iReader.app.identity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torbedor.iReader.tools.LOG;

public class IMEIHelper {
    public static final String TAG = "Identity-IMEIHelper-";
    // sp key
    private static final String SP_KEY_IMEI = "sp_key_valid_imei";
    private static final String SP_KEY_IMEI_2 = "sp_key_valid_imei_2";

    private static String imei = "";
    private static String imei2 = "";

    public static void restoreIMEI() {
        imei = SPHelperIdentity.getInstance().getString(SP_KEY_IMEI, "");
        LOG.I(TAG, "恢复之前保存的IMEI: " + imei);
        imei2 = SPHelperIdentity.getInstance().getString(SP_KEY_IMEI_2, "");
        LOG.I(TAG, "恢复之前保存的IMEI_2: " + imei2);
    }

    public static String getIMEI() {
        return imei;
    }

    public static String getIMEI_2() {
        return imei2;
    }

    /**
     * Needs IdentityInitHelper.init to have run, both for the restored cache and for the
     * application context; on API 23 to 28 the permission check sits outside any try. On API 29
     * and up, or without READ_PHONE_STATE, it returns the cached value untouched.
     */
    public static String initIMEI() {
        int vx = Build.VERSION.SDK_INT;
        // Android 10
        if (vx >= 29) {
            return imei;
        }
        if (vx >= Build.VERSION_CODES.M) {
            if (IdentityInitHelper.getApplication().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return imei;
            }
        }

        try {
            final TelephonyManager tm = (TelephonyManager) IdentityInitHelper.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // On API 26 and up the slot-based getImei overwrites even a restored value. Below
            // that, the fallbacks run only when a field is still empty, so a cached value is kept.
            if (vx >= Build.VERSION_CODES.O) {
                try {
                    imei = tm.getImei(0);
                    imei2 = tm.getImei(1);
                } catch (Throwable t) {
                }
            }

            // Each lookup has its own try so that one throwing call does not skip the rest. The
            // order is slot 1, then slot 0, then the call without a slot.
            try {
                if (TextUtils.isEmpty(imei2)) {
                    imei2 = tm.getDeviceId(1);
                }
            } catch (Throwable t) {
            }

            try {
                if (TextUtils.isEmpty(imei)) {
                    imei = tm.getDeviceId(0);
                }
            } catch (Throwable t) {
            }

            try {
                if (TextUtils.isEmpty(imei)) {
                    imei = tm.getDeviceId();
                }
            } catch (Throwable t) {
            }

            // A value found only in slot 1 is promoted to the primary IMEI, so imei and imei2 then
            // hold the same value.
            if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(imei2)) {
                imei = imei2;
            }
        } catch (Throwable t) {
            LOG.E(TAG, t.getMessage());
        }

        // Only non-empty values are trimmed and saved, so a failed lookup never clears a stored
        // IMEI.
        if (!TextUtils.isEmpty(imei)) {
            imei = imei.trim();
            SPHelperIdentity.getInstance().setString(SP_KEY_IMEI, imei);
        }

        if (!TextUtils.isEmpty(imei2)) {
            imei2 = imei2.trim();
            SPHelperIdentity.getInstance().setString(SP_KEY_IMEI_2, imei2);
        }

        LOG.D(TAG + "init imei: ", imei);
        LOG.D(TAG + "init imei2: ", imei2);
        return imei;
    }

}
