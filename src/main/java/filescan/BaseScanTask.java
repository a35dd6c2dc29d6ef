/*
 * Runs a file scan on its own background thread and reports through a Handler. start records the
 * sort order and launches the subclass's scan, which collects FileItems, sorts them with sort,
 * adds them to results and posts the MSG_ codes via send. cancel sets a flag that both the scan
 * loops and send check, so after it no further messages are posted.
 */
package filescan;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseScanTask {
    public static final int MSG_START = 809;
    public static final int MSG_PROGRESS = 798;
    public static final int MSG_SEARCH_DONE = 806;
    public static final int MSG_DIRECTORY_DONE = 802;
    public static final int MSG_PATH = 807;

    /**
     * Subclasses fill this before they send their done message, so a handler reacting to that
     * message finds the items in place.
     */
    public final ArrayList<FileItem> results = new ArrayList<>();
    protected final Handler mHandler;
    /**
     * Written by cancel and read on the scan thread; volatile makes the change visible there.
     */
    protected volatile boolean mCancelled;
    protected int mSortType;

    protected BaseScanTask(Handler handler) {
        mHandler = handler;
    }

    public void start(int sortType) {
        mSortType = sortType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }, getClass().getSimpleName()).start();
    }

    public void cancel() {
        mCancelled = true;
    }

    protected abstract void scan();

    protected void sort(ArrayList<FileItem> items) {
        // 1 sorts by name, 3 by size, and every other value, such as 0 or 2, by date.
        if (mSortType == 1) {
            Collections.sort(items, new FileItem.NameComparator());
        } else if (mSortType == 3) {
            Collections.sort(items, new FileItem.SizeComparator());
        } else {
            Collections.sort(items, new FileItem.DateComparator());
        }
    }

    /**
     * Messages are dropped once the task is cancelled, but a message already queued is still
     * delivered.
     */
    protected void send(int what, int arg1, Object obj) {
        if (!mCancelled) {
            mHandler.sendMessage(mHandler.obtainMessage(what, arg1, 0, obj));
        }
    }
}
