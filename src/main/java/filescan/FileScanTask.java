/*
 * Searches the whole book root directory, always recursively, for files of the given types that
 * are not already known. scan sends MSG_START with startFlag, walks the tree through search and
 * sends MSG_PROGRESS for each file examined. It then sorts the new files into results and sends
 * MSG_SEARCH_DONE with their count. Subclasses change the types and the start flag, as
 * ImageScanTask does.
 */
package filescan;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import filelist.FileExtensionFilter;

import ia.BookDirProvider;

import java.io.File;
import java.util.ArrayList;

public class FileScanTask extends BaseScanTask {

    /**
     * A copy of the caller's list, so later changes to that list do not affect the scan;
     * membership is decided by FileItem's equals.
     */
    private final ArrayList<FileItem> mKnown;
    private final String[] mTypes;
    /**
     * Counts every non-hidden file examined, known or not, and is sent as the arg1 of
     * MSG_PROGRESS: three files with one known give progress 1, 2 and 3, and two found files.
     */
    private int mLooked;

    public FileScanTask(ArrayList<FileItem> known, Handler handler) {
        this(known, handler, FileExtensionFilter.documentExtensions);
    }

    protected FileScanTask(ArrayList<FileItem> known, Handler handler, String[] types) {
        super(handler);
        mKnown = known == null ? new ArrayList<FileItem>() : new ArrayList<>(known);
        mTypes = types;
    }

    protected int startFlag() {
        return 0;
    }

    @Override
    protected void scan() {
        send(MSG_START, startFlag(), "");
        ArrayList<FileItem> found = new ArrayList<>();
        search(new File(BookDirProvider.getRootDir()), new FileExtensionFilter(DirectoryScanTask.upperCase(mTypes), true), found);
        if (mCancelled) {
            return;
        }
        sort(found);
        results.addAll(found);
        // The done message carries only the count; the files themselves are in results.
        send(MSG_SEARCH_DONE, found.size(), null);
    }

    private void search(File dir, FileExtensionFilter filter, ArrayList<FileItem> found) {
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
                search(file, filter, found);
                continue;
            }
            FileItem item = new FileItem(file);
            if (!mKnown.contains(item)) {
                found.add(item);
            }
            send(MSG_PROGRESS, ++mLooked, null);
        }
    }
}
