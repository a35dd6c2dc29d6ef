package warmup;

import android.content.Context;

import app.misc.BookShelf;
import thread.ThreadPoolHelper;

/**
 * 书架出来后，在后台把书架数据先读好，回到书架时不用再等
 */
public class WarmupManager {

    private static final WarmupManager sInstance = new WarmupManager();

    private boolean mInited;

    public static WarmupManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mInited) {
            return;
        }
        mInited = true;
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (BookShelf.getInstance().needsReload()) {
                    BookShelf.getInstance().reloadShelf();
                }
            }
        });
    }
}
