/*
 * Callback for a long press on a shelf item, given the item type and the BookImageView that was
 * pressed.
 */
package com.torbedor.iReader.bookshelf.ui;

public interface ShelfItemLongClickListener {
    void onItemLongClick(int type, BookImageView view);
}
