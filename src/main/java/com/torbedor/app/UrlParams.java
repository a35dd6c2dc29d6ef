package com.torbedor.app;

/**
 * 通用 URL 参数里不属于宿主与设备的部分
 */
public class UrlParams {

    /**
     * No value of p29 is set in this build, so it goes out empty.
     */
    public static String getP29() {
        return "";
    }
}
