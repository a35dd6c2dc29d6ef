/*
 * Bundles a BookContent with three colour ints used for a chapter view. The colours are public and
 * can be changed at any time, while the book is fixed at construction.
 */
package com.torbedor.iReader.read.ui.chap;

import k8.BookContent;

public class ChapterViewConfig {

    public int readFontColor;
    public int secondFontColor;
    public int dividerColor;
    private final BookContent mBook;

    public ChapterViewConfig(BookContent book, int readFontColor, int secondFontColor, int dividerColor) {
        mBook = book;
        this.readFontColor = readFontColor;
        this.secondFontColor = secondFontColor;
        this.dividerColor = dividerColor;
    }

    public BookContent getBook() {
        return mBook;
    }
}
