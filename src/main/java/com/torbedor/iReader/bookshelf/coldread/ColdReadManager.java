package com.torbedor.iReader.bookshelf.coldread;

import com.torbedor.iReader.app.APP;

/**
 * 冷启动后的“继续阅读”提示：本次启动还没出过、也没被关掉时才出
 */
public class ColdReadManager {

    private static volatile boolean sEnabled = true;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean shouldShowContinueRead() {
        return sEnabled && !APP.isContinueReadHasShow;
    }
}
