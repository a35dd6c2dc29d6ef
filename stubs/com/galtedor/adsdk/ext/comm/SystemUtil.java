// Stand-in for the galtedor ad SDK's check that an ad network's library is in the app.
package com.galtedor.adsdk.ext.comm;

public class SystemUtil {

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isKsAAROk() {
        return hasClass("com.kwad.sdk.api.KsAdSDK");
    }

    public static boolean isJdAAROk() {
        return hasClass("com.jd.ad.sdk.JadYunSdk");
    }
}
