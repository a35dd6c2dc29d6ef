/*
 * Holds the core library version and the bootstrap version; the private Init logs both versions
 * and stores the bootstrap version in the static field that ICliFactory also writes.
 */
package com.telrono.advlib.__remote__.__bootstrap__;

import util.Logger;

public class LibInit {
    public static String  aisdk_bootstrap_version    = "";
    public static final String aisdk_lib_version = "3.429";

    /**
     * LibInit初始化
     * @param bv bootstrap-version
     */
    private static   void Init(String bv) {
        Logger.info("aisdk_init","ExampleAds SDK (core) version %s loaded from bootstrap %s", aisdk_lib_version, bv);
        aisdk_bootstrap_version = bv;
    }
}
