package filelist;

import com.torbedor.iReader.bookshelf.item.FileItem;

/**
 * Hears each file a directory scan finds, with the count found so far.
 */
public interface FileItemListener {
    void onItemScanned(FileItem item, int position);
}
