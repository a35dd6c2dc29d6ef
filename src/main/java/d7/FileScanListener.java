/*
 * Declares the callbacks a file scan reports through: its start, each file found with a count, and
 * the final item list.
 */
package d7;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;

public class FileScanListener {

    public interface ScanCallback {
        void onScanStart(boolean isScanning);

        void onScanFinished(ArrayList<FileItem> items, boolean isRoot);

        void onFileFound(FileItem item, int count);
    }
}
