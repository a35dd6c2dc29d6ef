/*
 * Reloads book covers on a new background thread and refuses to start a second reload while one
 * runs. MSG_REFRESH_FINISH is sent to the given handler when the reload ends, even if it fails.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Handler;

public class ShelfRefreshManager {

    public static final int MSG_REFRESH_FINISH = 10113;

    private static final ShelfRefreshManager sInstance = new ShelfRefreshManager();

    private volatile boolean mRefreshing;

    public static ShelfRefreshManager getInstance() {
        return sInstance;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void refresh(final Handler handler) {
        // A call during a refresh returns at once, and its handler never receives the finish
        // message.
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BookCoverManager.getInstance().reload();
                } finally {
                    mRefreshing = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_REFRESH_FINISH);
                    }
                }
            }
        }).start();
    }
}
