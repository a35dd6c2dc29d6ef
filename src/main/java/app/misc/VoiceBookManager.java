package app.misc;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginManager;

/**
 * 打开书时要接着播放的听书版本：记下书号，播放器插件装好时才能播
 */
public class VoiceBookManager {

    public static final String KEY_AUTO_PLAY_BOOK = "voice_auto_play_book";

    private static final VoiceBookManager sInstance = new VoiceBookManager();

    public static VoiceBookManager getInstance() {
        return sInstance;
    }

    /**
     * 记下要播放的书，返回能否马上播放
     */
    public boolean saveBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        SPHelperTemp.getInstance().setString(KEY_AUTO_PLAY_BOOK, bookId);
        return PluginManager.isInstall("pluginwebdiff_bookstore");
    }
}
