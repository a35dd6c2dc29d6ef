/*
 * Empty default callbacks for player events: subclasses override only the ones they need, and
 * PluginManager2 calls onPlayerStateChanged.
 */
package player;

import com.torbedor.iReader.voice.entity.ChapterBean;

public class BasePlayerListener {

    public void cancel(int bookId, int chapterId) {
    }

    public void onMediaError(int bookId, int chapterId, Exception e) {
    }

    public void onPlayerStateChanged(ChapterBean bean, String message, int state) {
    }
}
