package pluginloader;

/**
 * 加载插件的结果
 */
public interface PluginInstallCallback {

    /** 装了的版本太旧，必须更新 */
    void onNeedUpdate();

    void onLoadStart();

    void onLoadEnd();

    /** 加载好了，playerClass 是插件的入口类 */
    void onLoaded(Class<?> playerClass);

    /** 装过但文件不全，要重新下载 */
    void onNeedDownload();

    void onNotInstalled();
}
