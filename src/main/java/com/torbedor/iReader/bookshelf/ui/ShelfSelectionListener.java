/*
 * Selection contract over shelf positions: read and set each position's selected flag, test
 * whether it can be selected, and count the items.
 */
package com.torbedor.iReader.bookshelf.ui;

public interface ShelfSelectionListener {
    boolean isPositionSelected(int position);

    void setPositionSelected(int position, boolean selected);

    boolean isSelectable(int position);

    int getItemCount();
}
