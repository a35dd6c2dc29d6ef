/*
 * Binds a Download to a BookItem2, taking the book's URL, file path and size, without overwriting
 * an existing file.
 */
package com.torbedor.iReader.core.download;

import app.book.BookItem2;

public class CloudDownload extends Download {

    private final BookItem2 mBook;

    public CloudDownload(BookItem2 book) {
        mBook = book;
        init(book.downUrl, book.getFilePath(), book.downTotalSize, false);
    }

    public BookItem2 getBook() {
        return mBook;
    }
}
