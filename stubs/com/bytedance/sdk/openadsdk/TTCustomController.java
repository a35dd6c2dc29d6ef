// Stand-in for the Pangle (bytedance open ad) SDK's privacy controller that the app overrides.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean alist() {
        return true;
    }

    public TTLocation getTTLocation() {
        return null;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }
}
