package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * An entry of a book list's detail: a book, known by its id.
 */
public class AbsBeanDetail {
    public String mBookId;
}
