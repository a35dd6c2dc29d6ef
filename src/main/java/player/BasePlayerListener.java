package player;

import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * 播放器状态的监听者：默认什么也不做，子类只重写关心的回调
 */
public class BasePlayerListener {

    public void cancel(int bookId, int chapterId) {
    }

    public void onMediaError(int bookId, int chapterId, Exception e) {
    }

    public void onPlayerStateChanged(ChapterBean bean, String message, int state) {
    }
}
