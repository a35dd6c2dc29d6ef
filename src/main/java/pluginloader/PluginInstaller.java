package pluginloader;

import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

import plugins.PluginBase;

/**
 * 找到插件的入口类交给调用方。插件的入口类按插件 id 登记在这里，应用里有这个类时插件算是装好了
 * （朗读插件 plugin_tts 的播放器在 stubs/ 里，用系统的 TextToSpeech 朗读）。
 */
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
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * 装了的版本：应用里带着入口类的插件按入口类声明的 VERSION
     */
    @Override
    public double getCurrVersion() {
        Class<?> entry = findEntryClass();
        if (entry != null) {
            try {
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

    /**
     * 加载插件：找到入口类时 onLoaded，否则 onNotInstalled；前后有 onLoadStart、onLoadEnd
     */
    public void load(PlatForm platform, PluginInstallCallback callback) {
        callback.onLoadStart();
        Class<?> entry = findEntryClass();
        callback.onLoadEnd();
        if (entry == null) {
            LOG.I("PluginInstaller", "not installed: " + mPluginId);
            callback.onNotInstalled();
        } else {
            callback.onLoaded(entry);
        }
    }
}
