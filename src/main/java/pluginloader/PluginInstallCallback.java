/*
 * Callbacks for loading a plug-in: start, end, then loaded with its entry class, or not installed.
 */
package pluginloader;

public interface PluginInstallCallback {

    void onNeedUpdate();

    void onLoadStart();

    void onLoadEnd();

    void onLoaded(Class<?> playerClass);

    void onNeedDownload();

    void onNotInstalled();
}
