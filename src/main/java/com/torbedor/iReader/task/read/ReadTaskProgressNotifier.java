package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDuration;

public class ReadTaskProgressNotifier {

    private static final ReadTaskProgressNotifier sInstance = new ReadTaskProgressNotifier();

    private ReadDuration mReadDuration;
    private volatile boolean mRunning;

    public static ReadTaskProgressNotifier getInstance() {
        return sInstance;
    }

    public void setReadTaskReadDuration(ReadDuration readDuration) {
        mReadDuration = readDuration;
    }

    public void startReadTask() {
        mRunning = true;
    }

    public void pauseReadTask() {
        mRunning = false;
    }
}
