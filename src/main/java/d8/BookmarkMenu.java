package d8;

import android.net.Uri;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import plugins.PluginBase;

/**
 * The dictionary plug-in (plugin_dict2) as the reader's word lookup uses it: whether it is
 * installed and valid, whether a newer version is out, and its dictionary once loaded.
 */
public class BookmarkMenu extends PluginBase {

    private PluginRely.IDict mDict;

    public BookmarkMenu(String pluginId) {
        super(pluginId);
    }

    /**
     * The address of the dictionary's web search for a word.
     */
    public static String buildSearchUrl(String word) {
        return URL.URL_BASE + "/dict/search?q=" + Uri.encode(word == null ? "" : word);
    }

    /**
     * Loads the dictionary of the installed plug-in; without the plug-in there is none.
     */
    public void init() {
        if (!isInstall(0, true)) {
            mDict = null;
        }
    }

    public PluginRely.IDict getDict() {
        return mDict;
    }

    /**
     * The plug-in itself, for its version.
     */
    public BookmarkMenu getMeta() {
        return this;
    }

    public double getVersion() {
        return getCurrVersion();
    }

    public boolean isPluginValid() {
        return isInstall(0, false) && getCurrVersion() > 0;
    }

    public boolean needUpdate(double newestVersion) {
        return hasUpdate(newestVersion);
    }

    public void destroy() {
        mDict = null;
    }
}
