/*
 * Describes a shelf folder; the constructor sets id, name and folderName all to the same given
 * class name and stores type apart.
 */
package com.torbedor.iReader.bookshelf.ui;

public class ShelfFolder {

    public String id;
    public String name;
    public String folderName;
    public int type;

    public ShelfFolder(String className, int type) {
        this.id = className;
        this.name = className;
        this.folderName = className;
        this.type = type;
    }
}
