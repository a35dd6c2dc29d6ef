// Stand-in for the Tencent GDT ad SDK's global settings.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    public static void setAgreePrivacyStrategy(boolean agree) {
    }

}
