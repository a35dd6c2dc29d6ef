package player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 听书播放器的监听者登记处：播放器的状态变化经这里转给登记过的页面
 */
public class PluginManager2 {

    private static volatile PluginManager2 sInstance;

    private final List<BasePlayerListener> mListeners = new CopyOnWriteArrayList<>();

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
}
