/*
 * Callback for a tap on a shelf item, given the item type and the BookImageView that was tapped.
 */
package com.torbedor.iReader.bookshelf.ui;

public interface ShelfItemClickListener {
    void onItemClick(int type, BookImageView view);
}
