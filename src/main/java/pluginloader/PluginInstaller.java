/*
 * Treats a plug-in as installed when its entry class, looked up by plug-in id in a fixed table,
 * loads by name, and falls back to PluginBase otherwise. getCurrVersion reads a static VERSION
 * field from that class. load reports start and end, then either the class or not installed.
 */
package pluginloader;

import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import plugins.PluginBase;

public class PluginInstaller extends PluginBase {

    private static final Map<String, String> ENTRY_CLASSES = new HashMap<>();

    static {
        ENTRY_CLASSES.put("plugin_tts", "com.torbedor.iReader.plugin.tts.TtsPlayer");
    }

    public PluginInstaller(String pluginId) {
        super(pluginId);
    }

    private Class<?> findEntryClass() {
        String name = ENTRY_CLASSES.get(mPluginId);
        if (name == null) {
            return null;
        }
        try {
            // On success Class.forName also initialises the class.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public double getCurrVersion() {
        Class<?> entry = findEntryClass();
        if (entry != null) {
            try {
                // getDouble(null) reads a static field; a missing field, or one that can't be read
                // as a double, falls back to PluginBase's version.
                return entry.getField("VERSION").getDouble(null);
            } catch (Exception e) {
                LOG.I("PluginInstaller", "no VERSION in " + entry.getName());
            }
        }
        return super.getCurrVersion();
    }

    @Override
    public boolean isInstall(double version, boolean checkLoaded) {
        return findEntryClass() != null || super.isInstall(version, checkLoaded);
    }

    public void load(PlatForm platform, PluginInstallCallback callback) {
        callback.onLoadStart();
        Class<?> entry = findEntryClass();
        // onLoadEnd comes before the outcome callback, even when no class is found.
        callback.onLoadEnd();
        if (entry == null) {
            LOG.I("PluginInstaller", "not installed: " + mPluginId);
            callback.onNotInstalled();
        } else {
            callback.onLoaded(entry);
        }
    }
}
