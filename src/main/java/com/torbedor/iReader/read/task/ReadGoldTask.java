package com.torbedor.iReader.read.task;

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
