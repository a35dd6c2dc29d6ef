// Stand-in for the Shumei device-risk SDK (com.ishumei.smantifraud.SmAntiFraud): the SDK reads the
// device and answers a device id from its server; here the id is made from the organization and
// app id it was created with and the device's Android id. Before create it answers "".
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class SmAntiFraud {

    private static volatile String sDeviceId = "";

    public static class SmOption {
        private String organization;
        private String appId;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
        }
    }

    public static synchronized boolean create(Context context, SmOption option) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            StringBuilder hex = new StringBuilder("B");
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((option.organization + "|" + option.appId + "|" + androidId).getBytes("UTF-8"));
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            sDeviceId = hex.toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getDeviceId() {
        return sDeviceId;
    }
}
