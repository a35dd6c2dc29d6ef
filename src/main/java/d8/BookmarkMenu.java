/*
 * Wraps a PluginBase for a dictionary plugin and exposes its install state, its version, a held
 * IDict and a static builder for search URLs.
 */
package d8;

import android.net.Uri;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import plugins.PluginBase;

public class BookmarkMenu extends PluginBase {

    private PluginRely.IDict mDict;

    public BookmarkMenu(String pluginId) {
        super(pluginId);
    }

    /**
     * A null word becomes an empty query. Any other word is percent-encoded by Uri.encode before
     * it is appended.
     */
    public static String buildSearchUrl(String word) {
        return URL.URL_BASE + "/dict/search?q=" + Uri.encode(word == null ? "" : word);
    }

    public void init() {
        if (!isInstall(0, true)) {
            mDict = null;
        }
    }

    public PluginRely.IDict getDict() {
        return mDict;
    }

    public BookmarkMenu getMeta() {
        return this;
    }

    public double getVersion() {
        return getCurrVersion();
    }

    /**
     * The plugin counts as valid only when the install check passes and the current version is
     * above zero.
     */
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
