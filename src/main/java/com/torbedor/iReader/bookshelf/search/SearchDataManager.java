package com.torbedor.iReader.bookshelf.search;

import java.util.concurrent.ConcurrentHashMap;

public class SearchDataManager {

    private static final SearchDataManager sInstance = new SearchDataManager();

    private final ConcurrentHashMap<String, String> mBooks = new ConcurrentHashMap<>();

    public static SearchDataManager getInstance() {
        return sInstance;
    }

    public void removeBook(String path) {
        if (path != null) {
            mBooks.remove(path);
        }
    }
}
