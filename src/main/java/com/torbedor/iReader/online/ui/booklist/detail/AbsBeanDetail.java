/*
 * Base bean holding the book id that book-list entries inherit.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

public class AbsBeanDetail {
    public String mBookId;
}
