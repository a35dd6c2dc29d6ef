/*
 * Copies plugin APKs shipped under the assets plugins folder into private storage and creates a
 * class loader for each on demand. An installed plugin is the file
 * filesDir/plugins/<id>/plugin.apk, its version is a float in the plugins SharedPreferences, and
 * being loaded means having an entry in sLoaded. installAssetPluginOnThread installs every shipped
 * APK in the background, and loadDiffPlugin needs that file before it can create the
 * DexClassLoader. Both install and load are synchronized on the class, so they never overlap.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalvik.system.DexClassLoader;

public class PluginManager {

    private static final String TAG = "PluginManager";
    private static final String ASSET_DIR = "plugins";
    private static final String PLUGIN_BOOKSTORE = "pluginweb_bookstore";

    /**
     * Class loaders by plugin id. Entries are only ever added, so a plugin loaded once stays
     * loaded for the life of the process.
     */
    private static final Map<String, ClassLoader> sLoaded = new ConcurrentHashMap<String, ClassLoader>();

    private static Context context() {
        return APP.getAppContext();
    }

    private static SharedPreferences versions() {
        return context().getSharedPreferences("plugins", Context.MODE_PRIVATE);
    }

    private static File apkOf(String pluginId) {
        // Example: pluginweb_search maps to filesDir/plugins/pluginweb_search/plugin.apk.
        return new File(new File(context().getFilesDir(), "plugins/" + pluginId), "plugin.apk");
    }

    public static boolean isInstall(String pluginId) {
        // Installed means only that the file exists; a null id is never installed.
        return pluginId != null && apkOf(pluginId).isFile();
    }

    public static boolean isLoaded(String pluginId) {
        return pluginId != null && sLoaded.containsKey(pluginId);
    }

    public static double getInstalledVersion(String pluginId) {
        // Stored as a float and widened to double. A plugin with no record reads as 0.
        return versions().getFloat(pluginId, 0f);
    }

    public static double getBookStoreVersion() {
        return getInstalledVersion(PLUGIN_BOOKSTORE);
    }

    public static synchronized boolean installAssetPlugin(String pluginId) {
        AssetManager assets = context().getAssets();
        String name = pluginId + ".apk";
        try {
            // Installs only when the assets plugins folder lists <id>.apk; otherwise it just
            // reports whether a copy is already present.
            String[] shipped = assets.list(ASSET_DIR);
            boolean found = false;
            if (shipped != null) {
                for (String s : shipped) {
                    if (name.equals(s)) found = true;
                }
            }
            if (!found) return isInstall(pluginId);
            // The copy targets the plugin's APK path, and the version is recorded as 1 only when
            // FILE.copy returns a non-negative value.
            if (FILE.copy(assets.open(ASSET_DIR + "/" + name), apkOf(pluginId).getAbsolutePath()) >= 0) {
                versions().edit().putFloat(pluginId, 1f).apply();
            }
        } catch (IOException e) {
            // IO errors are logged, not thrown, and the result still reflects whether the file
            // exists.
            LOG.E(TAG, "installAssetPlugin " + pluginId, e);
        }
        return isInstall(pluginId);
    }

    public static void installAssetPluginOnThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] shipped = context().getAssets().list(ASSET_DIR);
                    if (shipped == null) return;
                    for (String name : shipped) {
                        if (name.endsWith(".apk")) {
                            // Cuts the four-character .apk suffix: pluginweb_search.apk becomes
                            // the id pluginweb_search.
                            installAssetPlugin(name.substring(0, name.length() - 4));
                        }
                    }
                } catch (IOException e) {
                    LOG.E(TAG, "installAssetPluginOnThread", e);
                }
            }
        }, "installAssetPlugin").start();
    }

    public static synchronized boolean loadDiffPlugin(String pluginId) {
        // A plugin that is already loaded returns true without touching the file; a missing APK
        // returns false and creates nothing.
        if (isLoaded(pluginId)) return true;
        if (!isInstall(pluginId)) return false;
        File apk = apkOf(pluginId);
        // The optimized dex output goes in a dex folder next to the APK.
        File dex = new File(apk.getParentFile(), "dex");
        dex.mkdirs();
        // The app's own class loader is the parent, so plugin code finds app classes through it;
        // no native library path is given.
        sLoaded.put(pluginId, new DexClassLoader(apk.getAbsolutePath(), dex.getAbsolutePath(), null,
                PluginManager.class.getClassLoader()));
        return true;
    }

    /**
     * Same as loadDiffPlugin.
     */
    public static boolean loadLastVersionDiffPlugin(String pluginId) {
        return loadDiffPlugin(pluginId);
    }

    /**
     * Same as loadDiffPlugin.
     */
    public static boolean preLoadDexFile(String pluginId) {
        return loadDiffPlugin(pluginId);
    }
}
