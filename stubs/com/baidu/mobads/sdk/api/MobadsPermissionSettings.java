// Stand-in for the Baidu mobads SDK's permission switches.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {

    public static void setPermissionReadDeviceID(boolean allow) {
    }

    public static void setPermissionAppList(boolean allow) {
    }
}
