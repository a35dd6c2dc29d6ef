package com.torbedor.iReader.bookshelf.manager;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 收藏到书架文件夹里的书（按书号）；封面上画收藏角标
 */
public class FolderBookManager {

    private static final FolderBookManager sInstance = new FolderBookManager();

    private final Set<String> mBooks = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static FolderBookManager getInstance() {
        return sInstance;
    }

    public void addBook(String bookId) {
        if (bookId != null) {
            mBooks.add(bookId);
        }
    }

    /**
     * @return 这本书原来在里面
     */
    public boolean removeBook(String bookId) {
        return bookId != null && mBooks.remove(bookId);
    }

    public boolean contains(String bookId) {
        return bookId != null && mBooks.contains(bookId);
    }
}
