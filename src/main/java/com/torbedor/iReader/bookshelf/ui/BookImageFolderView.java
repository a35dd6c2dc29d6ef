package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import app.book.BookItem2;

/**
 * 文件夹格子（文件夹里的书格、“移到文件夹”面板里的文件夹）：与书封相同，另可按书架库的书（BookItem2）加封面。
 * 书架样式变了时，量过的高度缓存置为 -1 重新量
 */
public class BookImageFolderView extends BookImageView {

    public static int folderHeightCache = -1;
    public static int folderMeasuredHeightCache = -1;

    public BookImageFolderView(Context context) {
        super(context);
    }

    public BookImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 把书架库的一本书作为下一个封面
     */
    public void bindBook(BookItem2 book) {
        addBook(book);
    }
}
