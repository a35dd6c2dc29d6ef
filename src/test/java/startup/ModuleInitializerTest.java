/*
 * Checks that startup registers modules that proxies then find: a proxy for main gets its binder
 * and the account and net modules are present. A book browser proxy, whose module is not
 * installed, answers null.
 */
package startup;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import main.MainBinder;

@RunWith(RobolectricTestRunner.class)
public class ModuleInitializerTest {

    /**
     * Proxy for the main module whose hasBinder exposes the protected mBinder, which createProxy
     * must fill from the module its id names.
     */
    public static class MainProxy extends Proxy<MainBinder> {
        @Override
        public String getModuleId() {
            return "main";
        }

        // the app's proxies check mBinder the same way before they call it
        boolean hasBinder() {
            return mBinder != null;
        }
    }

    @Test
    public void theStartRegistersTheDriversAndAProxyFindsItsModule() {
        MainProxy proxy = ProxyFactory.createProxy(MainProxy.class);

        assertTrue(proxy.hasBinder());
        assertTrue(ModuleInitializer.getModule("account") != null && ModuleInitializer.getModule("net") != null);
    }

    @Test
    public void aProxyWhoseModuleIsNotInstalledAnswersNothing() {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);

        // Without a binder the call must return null, so the null arguments are never used.
        assertNull(proxy.getMessageView(null, null));
    }
}
