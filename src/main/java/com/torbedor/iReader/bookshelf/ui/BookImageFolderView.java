package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.book.BookItem2;

public class BookImageFolderView extends BookImageView {

    public static int folderHeightCache = -1;
    public static int folderMeasuredHeightCache = -1;

    public BookImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindBook(BookItem2 book) {
        addBook(book);
    }
}
