package com.torbedor.iReader.plugin;

/**
 * A plug-in of the app by its id: an APK that PluginManager installs into the plug-in folder and
 * loads at run time.
 */
public class AbsPlugin {

    public final String mPluginId;

    public AbsPlugin(String pluginId) {
        mPluginId = pluginId;
    }

    /** Whether the plug-in is installed, at version or later when version is above 0. */
    public boolean isInstall(double version, boolean checkLoaded) {
        if (!PluginManager.isInstall(mPluginId)) return false;
        if (version > 0 && PluginManager.getInstalledVersion(mPluginId) < version) return false;
        return !checkLoaded || PluginManager.isLoaded(mPluginId);
    }
}
