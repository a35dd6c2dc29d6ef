package bookitem;

/**
 * 阅读页关闭时交给书架的这本书的信息（消息 1111115），书架按它把书挪到最前并放合书动画
 */
public class ShelfSortInfo {
    public int bookId;
    public String bookName;
    public int bookType;
    public int resourceType;
    public String filePath;
    public String coverPath;
    public boolean isFolder;
    /**
     * 1：书架按阅读时间排序时书挪到了最前
     */
    public int sortType;
    /**
     * 要放合书动画
     */
    public boolean enabled;
}
