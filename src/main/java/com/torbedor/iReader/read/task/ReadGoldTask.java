package com.torbedor.iReader.read.task;

/**
 * 一个阅读金币任务：任务号、需要阅读的秒数与已读秒数
 */
public class ReadGoldTask {

    public String taskId;
    public int needSeconds;
    public int readSeconds;

    public ReadGoldTask(String taskId, int needSeconds) {
        this.taskId = taskId;
        this.needSeconds = needSeconds;
    }

    public boolean isCompleted() {
        return needSeconds > 0 && readSeconds >= needSeconds;
    }
}
