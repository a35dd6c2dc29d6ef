package com.torbedor.iReader.read.ui.chap;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * How the chapter list of a book shows: the book and the colours of the reading theme.
 */
public class ChapterViewConfig {

    public int readFontColor;
    public int secondFontColor;
    public int dividerColor;
    private final BookItem mBook;

    public ChapterViewConfig(BookItem book, int readFontColor, int secondFontColor, int dividerColor) {
        mBook = book;
        this.readFontColor = readFontColor;
        this.secondFontColor = secondFontColor;
        this.dividerColor = dividerColor;
    }

    public BookItem getBook() {
        return mBook;
    }
}
