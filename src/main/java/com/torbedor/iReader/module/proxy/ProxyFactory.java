/*
 * Caches one proxy per class: the first request creates it, binds it to its module's binder and
 * stores it.
 */
package com.torbedor.iReader.module.proxy;

import com.torbedor.iReader.module.idriver.IBinder;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;

import startup.ModuleInitializer;

public class ProxyFactory {

    private static final HashMap<Class, Proxy> sProxies = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T extends Proxy> T createProxy(Class<T> cls) {
        Proxy proxy = sProxies.get(cls);
        if (proxy == null) {
            try {
                proxy = cls.newInstance();
            } catch (Exception e) {
                LOG.e(e);
                // A failed creation is not cached, so the next call tries again; creation needs a
                // public no-argument constructor.
                return null;
            }
            IModule module = ModuleInitializer.getModule(proxy.getModuleId());
            // With no module found the proxy is still cached without a binder, and stays so until
            // removeProxy drops it.
            if (module != null) {
                proxy.setBinder((IBinder) module.getBinder());
            }
            sProxies.put(cls, proxy);
        }
        return (T) proxy;
    }

    public static synchronized void removeProxy(Class<? extends Proxy> cls) {
        sProxies.remove(cls);
    }
}
