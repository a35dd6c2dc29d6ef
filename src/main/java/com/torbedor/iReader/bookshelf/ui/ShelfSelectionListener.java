package com.torbedor.iReader.bookshelf.ui;

/**
 * 书格按位置选中、取消选中（编辑状态下框选时用）
 */
public interface ShelfSelectionListener {
    boolean isPositionSelected(int position);

    void setPositionSelected(int position, boolean selected);

    boolean isSelectable(int position);

    int getItemCount();
}
