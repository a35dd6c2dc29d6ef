// Stand-in for the telrono ad SDK's version helper.
package com.telrono.advlib.__remote__.core.support.utils;

import com.telrono.advlib.__remote__.__bootstrap__.LibInit;

public class VersionUtil {
    public static String getClientVersion() {
        return LibInit.aisdk_lib_version;
    }

    public static long toVersionCode(String version) {
        long code = 0;
        if (version != null) {
            for (String part : version.split("\\.")) {
                try {
                    code = code * 1000 + Long.parseLong(part.trim());
                } catch (NumberFormatException e) {
                    code = code * 1000;
                }
            }
        }
        return code;
    }
}
