package com.torbedor.iReader.thirdplatform.push;

/**
 * OPPO 推送：书城页是否已经显示过（推送打开的页面要等书城显示后再开）
 */
public class OPPOPushAgent {
    public static boolean isBookLibraryShown;
}
