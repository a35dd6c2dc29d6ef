package com.torbedor.iReader.module.proxy;

import com.torbedor.iReader.module.idriver.IBinder;

/**
 * Proxy of the common plug-in ("pluginwebdiff_common"); its commands go by transact, which does
 * nothing while that plug-in is not installed.
 */
public class CommonProxy extends Proxy<IBinder> {

    @Override
    public String getModuleId() {
        return "pluginwebdiff_common";
    }
}
