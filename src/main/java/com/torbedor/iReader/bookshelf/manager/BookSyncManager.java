/*
 * Tracks cloud shelf books that are missing from the local shelf. refresh() fetches the ids when
 * online and logged in, keeping only positive ids not already on the shelf. startSync() takes and
 * clears that list, then adds each book. The list is guarded by this instance's monitor, while the
 * two flags are volatile for lock-free reads.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookSyncManager {

    private static final BookSyncManager sInstance = new BookSyncManager();

    private final List<Integer> mUnsynced = new ArrayList<>();
    private volatile boolean mSyncing;
    private volatile boolean mTipsDismissed;

    public static BookSyncManager getInstance() {
        return sInstance;
    }

    public synchronized int getUnsyncedCount() {
        // Once the tips are dismissed this reports 0 even if ids remain, and no method here sets
        // the flag back.
        return mTipsDismissed ? 0 : mUnsynced.size();
    }

    public boolean isSyncing() {
        return mSyncing;
    }

    public void onSyncTipsDismissed() {
        mTipsDismissed = true;
    }

    public void refresh() {
        if (PluginRely.getNetType() == -1 || !PluginRely.isLoginSuccess()) {
            return;
        }
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_BASE + "/cloud/shelf/unsynced"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                if (msgType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONArray ids = json.optJSONArray("body");
                    if (json.optInt("code", -1) != 0 || ids == null) {
                        return;
                    }
                    // The list is rebuilt under the same lock that getUnsyncedCount and startSync
                    // use, so neither sees it half filled.
                    synchronized (BookSyncManager.this) {
                        mUnsynced.clear();
                        for (int i = 0; i < ids.length(); i++) {
                            int bookId = ids.optInt(i);
                            // For example, ids [5, 0, 7] with 7 already on the shelf leave [5].
                            if (bookId > 0 && !PluginRely.isExistInBookshelf(bookId)) {
                                mUnsynced.add(bookId);
                            }
                        }
                    }
                } catch (Exception e) {
                    // No tip when the list cannot be read
                }
            }
        }, null);
    }

    public void startSync(boolean showToast) {
        List<Integer> books;
        synchronized (this) {
            // Copying and clearing under one lock lets the slow adds run without holding it. Two
            // concurrent calls cannot both take the same ids.
            books = new ArrayList<>(mUnsynced);
            mUnsynced.clear();
        }
        // True only while the loop runs on the calling thread.
        mSyncing = true;
        for (int bookId : books) {
            PluginRely.addToBookShelf(bookId, false);
        }
        mSyncing = false;
        // The count is the number of ids attempted, so three ids give a toast containing 3.
        if (showToast && !books.isEmpty()) {
            APP.showToast("已同步" + books.size() + "本书");
        }
    }
}
