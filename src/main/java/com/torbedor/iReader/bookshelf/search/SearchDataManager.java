package com.torbedor.iReader.bookshelf.search;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SearchDataManager {

    private static final SearchDataManager sInstance = new SearchDataManager();

    private final ConcurrentHashMap<String, String> mBooks = new ConcurrentHashMap<>();

    public static SearchDataManager getInstance() {
        return sInstance;
    }

    public void addBook(String path, String name) {
        if (path != null && name != null) {
            mBooks.put(path, name);
        }
    }

    public void removeBook(String path) {
        if (path != null) {
            mBooks.remove(path);
        }
    }

    public Set<String> getPaths() {
        return mBooks.keySet();
    }
}
