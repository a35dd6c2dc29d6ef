package com.torbedor.iReader.bookshelf.manager;

import android.os.Handler;

/**
 * 书架下拉刷新：在后台重新读书架库，读完给书架的 handler 发 10113（收起刷新头并刷新书格）
 */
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
