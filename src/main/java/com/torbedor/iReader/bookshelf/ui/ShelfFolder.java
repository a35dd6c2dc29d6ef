package com.torbedor.iReader.bookshelf.ui;

/**
 * 书架上的一个文件夹；id、name、folderName 都是它的分类名
 */
public class ShelfFolder {

    public String id;
    public String name;
    public String folderName;
    /**
     * 书架条目类型（文件夹为 2）
     */
    public int type;

    public ShelfFolder(String className, int type) {
        this.id = className;
        this.name = className;
        this.folderName = className;
        this.type = type;
    }
}
