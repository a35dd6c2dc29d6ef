package com.torbedor.iReader.bookshelf.ui;

/**
 * 书架库（shelfitem 表）的一行：书或文件夹在书架上的位置
 */
public class ShelfItem {
    /**
     * 书在 booklist 表的行号；文件夹为 -1
     */
    public long shelfItemId = -1;
    /**
     * 1 书，2 文件夹，3 文件夹里的书
     */
    public int shelfItemType;
    public int shelfItemOrder;
    public int shelfItemOrderInFolder = -1;
    /**
     * 所在的文件夹（分类）名
     */
    public String shelfItemClass;
}
