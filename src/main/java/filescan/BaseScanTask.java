package filescan;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A scan of the file system on a thread of its own; it reports to the page through the page's
 * handler and keeps what it found in results. cancel() stops it between two files.
 */
public abstract class BaseScanTask {
    /** A scan's progress text starts (obj the text, arg1 1 for an image search). */
    public static final int MSG_START = 809;
    /** How many files were looked at so far (arg1). */
    public static final int MSG_PROGRESS = 798;
    /** A search over the book root finished: its files are in results. */
    public static final int MSG_SEARCH_DONE = 806;
    /** A directory was read: obj the list of its entries. */
    public static final int MSG_DIRECTORY_DONE = 802;
    /** The directory now shown (obj its path). */
    public static final int MSG_PATH = 807;

    public final ArrayList<FileItem> results = new ArrayList<>();
    protected final Handler mHandler;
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

    /** Sorts by name (1), date (2) or size (3). */
    protected void sort(ArrayList<FileItem> items) {
        if (mSortType == 1) {
            Collections.sort(items, new FileItem.NameComparator());
        } else if (mSortType == 3) {
            Collections.sort(items, new FileItem.SizeComparator());
        } else {
            Collections.sort(items, new FileItem.DateComparator());
        }
    }

    protected void send(int what, int arg1, Object obj) {
        if (!mCancelled) {
            mHandler.sendMessage(mHandler.obtainMessage(what, arg1, 0, obj));
        }
    }
}
