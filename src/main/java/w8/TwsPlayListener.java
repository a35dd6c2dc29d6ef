/*
 * Forwards player events from the BufferingEndTrace hooks to a TWSManager. A finished task load
 * becomes a chapter switch, prepared media becomes a chapter seek, and state changes are passed on
 * with the chapter's ids in a Bundle. cancel tells the manager the player closed.
 */
package w8;

import android.os.Bundle;

import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.BufferingEndTrace;

public class TwsPlayListener extends BufferingEndTrace {

    private final TWSManager manager;

    public TwsPlayListener(TWSManager manager) {
        this.manager = manager;
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean chapter, String audioId) {
        manager.onChapterSwitch(chapter);
    }

    @Override
    public void onMediaParepared(ChapterBean chapter, int position) {
        manager.onChapterSeek(chapter);
    }

    @Override
    public void onPlayerStateChanged(ChapterBean chapter, String audioId, int state) {
        // With a null chapter the bundle goes out empty, but the state is still reported.
        Bundle info = new Bundle();
        if (chapter != null) {
            info.putInt("mBookId", chapter.mBookId);
            info.putInt("mChapterId", chapter.mChapterId);
        }
        manager.onPlayStateChanged(info, state);
    }

    @Override
    public void cancel(int bookId, int chapterId) {
        manager.onPlayerClosed();
    }
}
