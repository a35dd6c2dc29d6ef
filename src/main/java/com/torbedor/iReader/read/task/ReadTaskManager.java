package com.torbedor.iReader.read.task;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 当前领取的阅读任务，按任务名保存（书架顶部的阅读任务条以 "reading_task" 判断是否有任务）
 */
public class ReadTaskManager {

    private static final ReadTaskManager sInstance = new ReadTaskManager();

    private final ConcurrentHashMap<String, ReadGoldTask> mTasks = new ConcurrentHashMap<>();

    public static ReadTaskManager getInstance() {
        return sInstance;
    }

    public ReadGoldTask getTask(String name) {
        return name == null ? null : mTasks.get(name);
    }

    public void putTask(String name, ReadGoldTask task) {
        if (task == null) {
            mTasks.remove(name);
        } else {
            mTasks.put(name, task);
        }
    }
}
