/*
 * Runs a one-time background check that reloads the book shelf when it reports needing a reload.
 */
package warmup;

import android.content.Context;

import app.misc.BookShelf;
import thread.ThreadPoolHelper;

public class WarmupManager {

    private static final WarmupManager sInstance = new WarmupManager();

    private boolean mInited;

    public static WarmupManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        // The synchronized flag makes every later call, from any thread, return without queuing
        // more work.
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
