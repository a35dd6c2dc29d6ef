package player;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 听书播放器的监听者登记处：播放器的状态变化经这里转给登记过的页面
 */
public class PluginManager2 {

    public static final String PLAYER_PLUGIN = "pluginwebdiff_bookstore";
    public static final int BOOK_TYPE_PLAYER = 3;

    private static volatile PluginManager2 sInstance;

    private final List<BasePlayerListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * The player's state as PlayListener.onPlayerStateChanged gives it (0 stopped, 1 preparing,
     * 2 buffering, 3 playing, 4 paused); stays 0 while the player plug-in is not running.
     */
    private volatile int mPlayState;
    private volatile ChapterBean mPlayingChapter;
    private volatile PlayListener mPlayListener;
    private volatile boolean mPlayingFlag;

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
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(BasePlayerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The type the player plug-in gives an audio book (3: it plays the book); 0 while the plug-in
     * is not installed, when no audio book can be played through it.
     */
    public int getBookType(int bookId) {
        return PluginManager.isInstall(PLAYER_PLUGIN) ? BOOK_TYPE_PLAYER : 0;
    }

    /**
     * The player's state (3: playing).
     */
    public int getPlayState() {
        return mPlayState;
    }

    /**
     * Gets the player plug-in ready (loads its latest version) before a listening page starts it.
     */
    public void prepare() {
        if (PluginManager.isInstall(PLAYER_PLUGIN)) {
            PluginManager.loadLastVersionDiffPlugin(PLAYER_PLUGIN);
        }
    }

    /**
     * The chapter playing, or null.
     */
    public ChapterBean getPlayingChapter() {
        return mPlayingChapter;
    }

    /**
     * The chapter of that book the player holds, or null.
     */
    public ChapterBean getChapterOfBook(int bookId) {
        ChapterBean playing = mPlayingChapter;
        return playing != null && playing.mBookId == bookId ? playing : null;
    }

    /**
     * The one listener a listen-along page sets on the player (TWSManager).
     */
    public PlayListener getPlayListener() {
        return mPlayListener;
    }

    public void setPlayListener(PlayListener listener) {
        mPlayListener = listener;
    }

    public void removePlayListener(PlayListener listener) {
        if (mPlayListener == listener) {
            mPlayListener = null;
        }
    }

    /**
     * Set while a listen-along page plays the book.
     */
    public void setPlayingFlag(boolean playing) {
        mPlayingFlag = playing;
    }
}
