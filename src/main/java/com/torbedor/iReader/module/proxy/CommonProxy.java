/*
 * Proxy bound to the "pluginwebdiff_common" module, with only the base calls.
 */
package com.torbedor.iReader.module.proxy;

import com.torbedor.iReader.module.idriver.IBinder;

public class CommonProxy extends Proxy<IBinder> {

    @Override
    public String getModuleId() {
        return "pluginwebdiff_common";
    }
}
