package filelist;

import com.torbedor.iReader.bookshelf.item.FileItem;

/**
 * 文件节点
 */
public class FileEntry {
    /**
     * 是否已经选择标识
     */
    public boolean  selected;
    /**
     * 文件
     */
    public FileItem item;
}
