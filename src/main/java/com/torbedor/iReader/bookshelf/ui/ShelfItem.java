/*
 * Plain record of a shelf entry's id, type, order and class; id and in-folder order start at -1
 * until assigned.
 */
package com.torbedor.iReader.bookshelf.ui;

public class ShelfItem {
    public long shelfItemId = -1;
    public int shelfItemType;
    public int shelfItemOrder;
    public int shelfItemOrderInFolder = -1;
    public String shelfItemClass;
}
