package com.torbedor.iReader.online.ui.booklist.detail;

/**
 * The book list detail page's flag: set when a list shown there changed, so that my book lists
 * reload when they come back.
 */
public class BookListDetailFragment {
    public static boolean sNeedRefresh = false;
}
