// Stand-in for the Baidu mobads SDK's permission switches.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {

    private static boolean sReadDeviceID;
    private static boolean sAppList;

    public static void setPermissionReadDeviceID(boolean allow) {
        sReadDeviceID = allow;
    }

    public static void setPermissionAppList(boolean allow) {
        sAppList = allow;
    }
}
