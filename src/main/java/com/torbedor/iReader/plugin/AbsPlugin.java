/*
 * Plugin handle keyed by id whose isInstall asks PluginManager for the APK file, optionally a
 * minimum recorded version, and optionally a created class loader.
 */
package com.torbedor.iReader.plugin;

public class AbsPlugin {

    public final String mPluginId;

    public AbsPlugin(String pluginId) {
        mPluginId = pluginId;
    }

    public boolean isInstall(double version, boolean checkLoaded) {
        if (!PluginManager.isInstall(mPluginId)) return false;
        if (version > 0 && PluginManager.getInstalledVersion(mPluginId) < version) return false;
        return !checkLoaded || PluginManager.isLoaded(mPluginId);
    }
}
