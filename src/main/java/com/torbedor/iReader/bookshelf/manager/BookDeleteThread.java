/*
 * Deletes the books currently selected in ShelfEditManager on a background thread and reports
 * progress through a Handler: 201 at the start, 204 after each book and 202 at the end. While
 * holding the DBAdapter singleton's lock, it removes every book's shelf row inside one
 * transaction. It may also delete local files and chapter cache, and it collects each book's
 * folder class so empty folders can be dropped before the commit. After the transaction ends,
 * covers are reloaded and the collected server book ids may be posted.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Handler;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.search.SearchDataManager;
import com.torbedor.iReader.bookshelf.ui.ShelfEditManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Map;

public class BookDeleteThread extends Thread {

    private final Handler mHandler;
    private final boolean mDeleteFiles;
    private final boolean mNotifyServer;
    /**
     * Volatile so that a cancel() call from another thread is seen by the loop in run() without
     * further locking.
     */
    private volatile boolean mCancelled;

    public BookDeleteThread(Handler handler, boolean deleteFiles, boolean notifyServer) {
        mHandler = handler;
        mDeleteFiles = deleteFiles;
        mNotifyServer = notifyServer;
    }

    /**
     * The flag is reset before start(), and a Thread can be started only once, so a second
     * execute() on the same instance throws IllegalThreadStateException.
     */
    public void execute() {
        mCancelled = false;
        start();
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessage(201);
        ArrayList<String> classes = new ArrayList<>();
        StringBuilder bookIds = new StringBuilder();
        // Locking the singleton keeps other code that synchronizes on the same instance from
        // running database work in the middle of this transaction.
        synchronized (DBAdapter.getInstance()) {
            DBAdapter.getInstance().beginTransaction();
            try {
                for (Map.Entry<Long, BookItemHolder> entry : ShelfEditManager.getInstance().getSelectedBooks().entrySet()) {
                    // Cancellation is checked only between books. Books already handled stay
                    // deleted because the code after the loop still commits.
                    if (mCancelled) {
                        break;
                    }
                    // Removing any pending 204 before this book's 204 is sent keeps at most one
                    // progress message from this thread waiting in the queue.
                    mHandler.removeMessages(204);
                    long id = entry.getKey();
                    BookItemHolder holder = entry.getValue();
                    String className = DBAdapter.getInstance().queryShelfItemClassById(id);
                    // Each class name is collected once, so deleteFolderIfIsEmpty receives no
                    // duplicates even when several books share a folder.
                    if (className != null && !classes.contains(className)) {
                        classes.add(className);
                    }
                    DBAdapter.getInstance().deleteBook(id);
                    if (holder != null) {
                        SearchDataManager.getInstance().removeBook(holder.bookPath);
                        // File deletion needs the deleteFiles flag and a real path. The literal
                        // marker Net_Book_Path is excluded, so no file delete is attempted for it.
                        if (mDeleteFiles && holder.bookPath != null && !"Net_Book_Path".equals(holder.bookPath)) {
                            FILE.delete(holder.bookPath);
                            FILE.delete(holder.coverPath);
                            FILE.delete(PATH.getBookCachePathNamePostfix(holder.bookPath));
                        }
                        if (holder.bookId > 0) {
                            // Builds a comma-separated list without a leading comma. For example,
                            // server ids 12 and then 34 give "12,34".
                            bookIds.append(bookIds.length() > 0 ? "," : "").append(holder.bookId);
                            if (mDeleteFiles) {
                                FILE.clearChapCache(holder.bookId);
                            }
                        }
                    }
                    mHandler.sendEmptyMessage(204);
                }
                // Runs after the loop, so a cancelled run still checks the folders of the books it
                // did remove.
                DBAdapter.getInstance().deleteFolderIfIsEmpty(classes);
                DBAdapter.getInstance().setTransactionSuccessful();
            } finally {
                // Ends the transaction even when an exception skipped setTransactionSuccessful, in
                // which case it ends without being marked successful.
                DBAdapter.getInstance().endTransaction();
            }
        }
        BookCoverManager.getInstance().reload();
        // The server is told only when asked and when at least one book had a positive id. The
        // empty listener ignores the reply.
        if (mNotifyServer && bookIds.length() > 0) {
            PluginRely.postUrlString(false, PluginRely.appendURLParam(URL.URL_CHANGE_UPDATE_NOTIFY), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int msgType, Object data, Object... objects) {
                }
            }, null, "bookId=" + bookIds + "&set=0");
        }
        // Sent after the notify request is posted, on both completed and cancelled runs.
        mHandler.sendEmptyMessage(202);
    }
}
