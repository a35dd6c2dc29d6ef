/*
 * Callback for each FileItem a scan finds, with its position in the results so far.
 */
package filelist;

import com.torbedor.iReader.bookshelf.item.FileItem;

public interface FileItemListener {
    void onItemScanned(FileItem item, int position);
}
