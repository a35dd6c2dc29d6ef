/*
 * Holds a thread-safe set of book id strings. A null id counts as absent and is never removed.
 */
package com.torbedor.iReader.bookshelf.manager;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FolderBookManager {

    private static final FolderBookManager sInstance = new FolderBookManager();

    /**
     * Backed by ConcurrentHashMap, so calls from different threads need no extra lock.
     */
    private final Set<String> mBooks = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static FolderBookManager getInstance() {
        return sInstance;
    }

    public boolean removeBook(String bookId) {
        return bookId != null && mBooks.remove(bookId);
    }

    public boolean contains(String bookId) {
        return bookId != null && mBooks.contains(bookId);
    }
}
