/*
 * A plain record of a shelf animation state: a type, two animation flags and the book's id as a
 * string.
 */
package com.torbedor.iReader.bookshelf.item;

public class BookShelfAnimBean {
    public int type;
    public boolean hasAnim;
    public boolean needAnim;
    public String bookId;
}
