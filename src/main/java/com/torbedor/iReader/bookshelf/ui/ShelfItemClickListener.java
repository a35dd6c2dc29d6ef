package com.torbedor.iReader.bookshelf.ui;

/**
 * 点了书架上的一格（书或文件夹）；type 0x00 是书架，0x01 是文件夹里
 */
public interface ShelfItemClickListener {
    void onItemClick(int type, BookImageView view);
}
