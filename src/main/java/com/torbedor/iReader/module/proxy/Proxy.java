package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.IBinder;

/**
 * Base of the module proxies. ProxyFactory binds mBinder to the module registered under
 * getModuleId(); with no module installed mBinder stays null and every call does nothing.
 */
public abstract class Proxy<T extends IBinder> {

    protected T mBinder;

    public abstract String getModuleId();

    public void setBinder(T binder) {
        mBinder = binder;
    }

    public boolean isBind() {
        return mBinder != null;
    }

    /**
     * Commands go to the module in a bundle under "transact_command"; the module answers in the
     * returned bundle or later through the callback. Null when no module is bound.
     */
    public Bundle transact(Bundle bundle, Callback callback) {
        return null;
    }
}
