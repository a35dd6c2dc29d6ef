/*
 * Stores a book id for voice auto-play in temporary preferences and reports whether a named plugin
 * is installed.
 */
package app.misc;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginManager;

public class VoiceBookManager {

    public static final String KEY_AUTO_PLAY_BOOK = "voice_auto_play_book";

    private static final VoiceBookManager sInstance = new VoiceBookManager();

    public static VoiceBookManager getInstance() {
        return sInstance;
    }

    public boolean saveBook(String bookId) {
        // Null or empty ids are rejected before anything is written, so the stored value stays as
        // it was.
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        SPHelperTemp.getInstance().setString(KEY_AUTO_PLAY_BOOK, bookId);
        // The result reflects only the plugin check; a non-empty id has already been saved.
        return PluginManager.isInstall("pluginwebdiff_bookstore");
    }
}
