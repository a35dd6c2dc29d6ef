/*
 * Exposes NetBinder through the module interface; only getBinder does work, while the lifecycle
 * hooks are empty and the lookups return null.
 */
package com.torbedor.iReader.module.driver.net;

import com.torbedor.iReader.module.idriver.IModule;

import java.util.ArrayList;

import net.NetBinder;

public class NetModule implements IModule<NetBinder> {
    @Override
    public NetBinder getBinder() {
        return new NetBinder();
    }

    @Override
    public String getEnterName(String uri) {
        return null;
    }

    @Override
    public void attach() {

    }

    @Override
    public void dettach() {

    }

    @Override
    public ArrayList<String> dependency() {
        // This is null rather than an empty list, so iterating the result directly throws
        // NullPointerException.
        return null;
    }
}
