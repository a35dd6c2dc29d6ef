/*
 * Base of module proxies: each names its module id, receives that module's binder through
 * setBinder and holds it in mBinder.
 */
package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.IBinder;

public abstract class Proxy<T extends IBinder> {

    protected T mBinder;

    public abstract String getModuleId();

    public void setBinder(T binder) {
        mBinder = binder;
    }

    public Bundle transact(Bundle bundle, Callback callback) {
        return null;
    }
}
