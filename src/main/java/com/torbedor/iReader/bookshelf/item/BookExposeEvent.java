package com.torbedor.iReader.bookshelf.item;

/**
 * 书架上露出的一本书（曝光事件）
 */
public class BookExposeEvent {
    public int mBookId;
    public String mBookName;
    public int mBookSrc;
    public int mPosition;
}
