package plugins;

import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginManager;

/**
 * 一个插件的版本信息：装了的版本，和有没有比它新的
 */
public class PluginBase extends AbsPlugin {

    public PluginBase(String pluginId) {
        super(pluginId);
    }

    /**
     * 装了的版本，没装时为 0
     */
    public double getCurrVersion() {
        return PluginManager.isInstall(mPluginId) ? PluginManager.getInstalledVersion(mPluginId) : 0;
    }

    public boolean hasUpdate(double newestVersion) {
        return isInstall(0, false) && getCurrVersion() < newestVersion;
    }
}
