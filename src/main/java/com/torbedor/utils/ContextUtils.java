package com.torbedor.utils;

import android.app.Application;

/**
 * 全局的 Application Context，UtilsInit 启动时设置
 */
public class ContextUtils {

    private static volatile Application sContext;

    public static void init(Application application) {
        sContext = application;
    }

    /**
     * null before init.
     */
    public static Application getContext() {
        return sContext;
    }
}
