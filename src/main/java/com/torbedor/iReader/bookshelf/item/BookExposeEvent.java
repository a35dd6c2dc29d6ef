/*
 * A plain record of one book exposure: id, name, source code and list position.
 */
package com.torbedor.iReader.bookshelf.item;

public class BookExposeEvent {
    public int mBookId;
    public String mBookName;
    public int mBookSrc;
    public int mPosition;
}
