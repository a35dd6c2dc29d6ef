package com.torbedor.iReader.core.download;

import app.book.BookItem2;

/**
 * 云书架上一本书的下载：从它的下载地址下到它在书架上的文件
 */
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
