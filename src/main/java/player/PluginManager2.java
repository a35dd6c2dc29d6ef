/*
 * A lazily created singleton that mirrors the player plug-in's state. Its constructor subscribes
 * to PluginRely play-state callbacks. Each callback builds a ChapterBean from the bundle, stores
 * it together with the state, updates the floating view and forwards both to every registered
 * BasePlayerListener. Other code reads the latest chapter and state, or asks for the playing
 * chapter only if it belongs to a given book. One PlayListener is held separately.
 */
package player;

import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import floating.FloatingViewManager;

public class PluginManager2 {

    public static final String PLAYER_PLUGIN = "pluginwebdiff_bookstore";
    public static final int BOOK_TYPE_PLAYER = 3;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile PluginManager2 sInstance;

    /**
     * Copy-on-write lets a callback iterate over the listeners while others are added or removed.
     */
    private final List<BasePlayerListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile int mPlayState;
    private volatile ChapterBean mPlayingChapter;
    private volatile PlayListener mPlayListener;

    private PluginManager2() {
        // The player plug-in tells its state through PluginRely's callbacks: it is kept here and
        // handed on to the listeners registered with this manager and to the play-trend views.
        PluginRely.addPlayStateCallback(new PluginRely.OnPlayStateChangedListener() {
            @Override
            public void onPlayerStateChanged(Bundle info, int state) {
                ChapterBean chapter = new ChapterBean();
                chapter.mBookId = info.getInt("mBookId");
                chapter.mBookName = info.getString("mBookName");
                chapter.mChapterId = info.getInt("mChapterId");
                chapter.mChapterName = info.getString("mChapterName");
                mPlayingChapter = chapter;
                mPlayState = state;
                // Only state 3 turns the floating view's playing flag on; any other value turns it
                // off.
                FloatingViewManager.setPlaying(state == 3);
                for (BasePlayerListener listener : mListeners) {
                    listener.onPlayerStateChanged(chapter, null, state);
                }
            }
        });
    }

    public static PluginManager2 getInstance() {
        if (sInstance == null) {
            synchronized (PluginManager2.class) {
                if (sInstance == null) {
                    sInstance = new PluginManager2();
                }
            }
        }
        return sInstance;
    }

    public void registerListener(BasePlayerListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(BasePlayerListener listener) {
        mListeners.remove(listener);
    }

    public int getBookType(int bookId) {
        // bookId is not used: the result is 3 whenever the player plug-in is installed, else 0.
        return PluginManager.isInstall(PLAYER_PLUGIN) ? BOOK_TYPE_PLAYER : 0;
    }

    public int getPlayState() {
        return mPlayState;
    }

    public void prepare() {
        if (PluginManager.isInstall(PLAYER_PLUGIN)) {
            PluginManager.loadLastVersionDiffPlugin(PLAYER_PLUGIN);
        }
    }

    public ChapterBean getPlayingChapter() {
        return mPlayingChapter;
    }

    public ChapterBean getChapterOfBook(int bookId) {
        // The volatile field is read once, so the null check and the book id test see the same
        // chapter.
        ChapterBean playing = mPlayingChapter;
        return playing != null && playing.mBookId == bookId ? playing : null;
    }

    public PlayListener getPlayListener() {
        return mPlayListener;
    }

    public void setPlayListener(PlayListener listener) {
        mPlayListener = listener;
    }

    public void removePlayListener(PlayListener listener) {
        // The listener is cleared only if it is the one held, so a stale caller can't remove a
        // newer listener.
        if (mPlayListener == listener) {
            mPlayListener = null;
        }
    }

    public void setPlayingFlag(boolean playing) {
    }
}
