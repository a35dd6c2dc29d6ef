/*
 * Runs the same search as FileScanTask but for image extensions, and marks its MSG_START with flag
 * 1 instead of 0 so the handler can tell the two apart.
 */
package filescan;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import filelist.FileExtensionFilter;

import java.util.ArrayList;

public class ImageScanTask extends FileScanTask {

    public ImageScanTask(ArrayList<FileItem> known, Handler handler) {
        super(known, handler, FileExtensionFilter.imageExtensions);
    }

    @Override
    protected int startFlag() {
        return 1;
    }
}
