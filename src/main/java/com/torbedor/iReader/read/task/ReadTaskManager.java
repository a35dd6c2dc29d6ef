/*
 * Process-wide singleton holding named ReadGoldTask entries in a concurrent map. getTask returns
 * null for a null name, since ConcurrentHashMap rejects null keys.
 */
package com.torbedor.iReader.read.task;

import java.util.concurrent.ConcurrentHashMap;

public class ReadTaskManager {

    private static final ReadTaskManager sInstance = new ReadTaskManager();

    private final ConcurrentHashMap<String, ReadGoldTask> mTasks = new ConcurrentHashMap<>();

    public static ReadTaskManager getInstance() {
        return sInstance;
    }

    public ReadGoldTask getTask(String name) {
        return name == null ? null : mTasks.get(name);
    }
}
