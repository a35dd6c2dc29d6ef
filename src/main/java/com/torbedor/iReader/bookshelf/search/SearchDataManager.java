/*
 * Singleton reached through getInstance(). BookDeleteThread calls removeBook with the path of each
 * deleted book.
 */
package com.torbedor.iReader.bookshelf.search;

public class SearchDataManager {

    private static final SearchDataManager sInstance = new SearchDataManager();

    public static SearchDataManager getInstance() {
        return sInstance;
    }

    public void removeBook(String path) {
    }
}
