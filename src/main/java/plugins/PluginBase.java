/*
 * A version of 0 means not installed. hasUpdate is true only when the plug-in is installed and its
 * version is below newestVersion; for example, 1.2 against 1.3 gives true.
 */
package plugins;

import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginManager;

public class PluginBase extends AbsPlugin {

    public PluginBase(String pluginId) {
        super(pluginId);
    }

    public double getCurrVersion() {
        return PluginManager.isInstall(mPluginId) ? PluginManager.getInstalledVersion(mPluginId) : 0;
    }

    public boolean hasUpdate(double newestVersion) {
        return isInstall(0, false) && getCurrVersion() < newestVersion;
    }
}
