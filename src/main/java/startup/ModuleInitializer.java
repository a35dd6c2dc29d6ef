/*
 * Starts the app's modules at launch and keeps a registry of them by id, along with the current
 * page and plug-in id. init must run first. It registers and attaches four modules, runs the app
 * initializer, sets up push, then starts the alarm looper with its tick listener. getModule
 * returns null for an unknown id or before init has run.
 */
package startup;

import android.app.Application;

import com.torbedor.app.init.AppInitializer;

import com.torbedor.iReader.module.driver.account.AccountModule;
import com.torbedor.iReader.module.driver.ad.AdModule;
import com.torbedor.iReader.module.driver.main.MainModule;
import com.torbedor.iReader.module.driver.net.NetModule;
import com.torbedor.iReader.module.idriver.IModule;

import alarm.AlarmLooper;
import alarm.AlarmTickListener;
import app.support.PushHelper;
import privacy.PrivacyPolicy;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModuleInitializer {

    /**
     * LinkedHashMap keeps registration order, and registering an id again replaces the earlier
     * module.
     */
    private static final Map<String, IModule> sModules = new LinkedHashMap<>();

    /**
     * Both page fields start as empty strings, so the getters return "" rather than null before
     * any page is set.
     */
    private static String sCurrentPage = "";
    private static String sCurrentPluginId = "";

    public static void init(Application application) {
        register("account", new AccountModule());
        register("main", new MainModule());
        register("net", new NetModule());
        // The ad plug-in isn't shipped: its stand-in serves AdProxy.
        register("pluginwebdiff_ad", new AdModule());
        AppInitializer.INSTANCE.init(application);
        // Push registers only once the privacy policy is agreed.
        PushHelper.preInit(application);
        if (PrivacyPolicy.allowPushStart()) {
            PushHelper.init(application);
        }
        AlarmLooper.getInstance().addListener(new AlarmTickListener());
        AlarmLooper.getInstance().start();
    }

    /**
     * Each module is attached as soon as it is stored, under the class lock that getModule also
     * takes.
     */
    private static synchronized void register(String moduleId, IModule module) {
        sModules.put(moduleId, module);
        module.attach();
    }

    public static synchronized IModule getModule(String moduleId) {
        return sModules.get(moduleId);
    }

    /**
     * Page and plug-in id are always set as a pair, overwriting both earlier values.
     */
    public static void setCurrentPage(String pageName, String pluginId) {
        sCurrentPage = pageName;
        sCurrentPluginId = pluginId;
    }

    public static String getCurrentPage() {
        return sCurrentPage;
    }

    public static String getCurrentPluginId() {
        return sCurrentPluginId;
    }
}
