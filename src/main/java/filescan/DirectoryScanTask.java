/*
 * Lists one directory, optionally with its subdirectories, for files whose extensions match the
 * given types. scan runs on the worker thread from BaseScanTask, collects FileItems through list,
 * sorts them and stores them in results. It then sends MSG_PATH with the directory, followed by
 * MSG_DIRECTORY_DONE with the count and the list. A listener, if set, hears of each item as it is
 * found.
 */
package filescan;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import filelist.FileExtensionFilter;
import filelist.FileItemListener;

import java.io.File;
import java.util.ArrayList;

public class DirectoryScanTask extends BaseScanTask {

    private final String mDir;
    private final String[] mTypes;
    /**
     * When false, directories that pass the filter come back as items themselves instead of being
     * entered.
     */
    private final boolean mRecursed;
    private FileItemListener mListener;

    public DirectoryScanTask(String dir, Handler handler, String[] types, boolean isRecursed) {
        super(handler);
        mDir = dir;
        mTypes = types;
        mRecursed = isRecursed;
    }

    public void setFileItemListener(FileItemListener listener) {
        mListener = listener;
    }

    @Override
    protected void scan() {
        ArrayList<FileItem> items = new ArrayList<>();
        list(new File(mDir), new FileExtensionFilter(upperCase(mTypes), true), items);
        // A cancelled scan ends here with no sort and no messages, and results stays empty.
        if (mCancelled) {
            return;
        }
        sort(items);
        results.addAll(items);
        send(MSG_PATH, 0, mDir);
        send(MSG_DIRECTORY_DONE, items.size(), items);
    }

    /**
     * Which entries appear depends on FileExtensionFilter. A directory that cannot be read gives
     * null from listFiles and is skipped, and hidden entries are skipped too.
     */
    private void list(File dir, FileExtensionFilter filter, ArrayList<FileItem> into) {
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (mCancelled) {
                return;
            }
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                if (mRecursed) {
                    list(file, filter, into);
                    continue;
                }
            }
            FileItem item = new FileItem(file);
            into.add(item);
            if (mListener != null) {
                // The listener runs on the scan thread and gets the count so far, which is 1 for
                // the first item.
                mListener.onItemScanned(item, into.size());
            }
        }
    }

    /**
     * Upper-cases the types for the filter; null gives an empty array.
     */
    static String[] upperCase(String[] types) {
        if (types == null) {
            return new String[0];
        }
        String[] upper = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            upper[i] = types[i].toUpperCase();
        }
        return upper;
    }
}
