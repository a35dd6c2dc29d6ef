package app.task2;

import java.util.HashMap;

/**
 * Lifecycle of a managed task: start, pause or cancel it, query isRunning, and call release to
 * free its resources.
 */
public interface Task {
    /**
     * 启动
     */
    void start();
    /**
     * 暂停
     */
    void pause();
    /**
     * 取消
     */
    void cancel();
    /**
     * 当前是否在运行
     * @return true is running
     */
    boolean isRunning();

    /**
     * 释放资源
     */
    void release();

    /**
     * 设置进度
     * @param progress 进度
     * @param max max
     */
    void setProgress(int progress, int max);

    /**
     * Keys and values for these maps are defined by each implementation.
     */
    void setParams(HashMap<String, String> params);
    void setExtras(HashMap<String, Object> extras);
    Object getValue(String key);
}
