/*
 * An eagerly created singleton offering read-task hooks that take a ReadDuration and start or
 * pause signals; their bodies here are empty.
 */
package com.torbedor.iReader.task.read;

import com.torbedor.iReader.task.ReadDuration;

public class ReadTaskProgressNotifier {

    private static final ReadTaskProgressNotifier sInstance = new ReadTaskProgressNotifier();

    public static ReadTaskProgressNotifier getInstance() {
        return sInstance;
    }

    public void setReadTaskReadDuration(ReadDuration readDuration) {
    }

    public void startReadTask() {
    }

    public void pauseReadTask() {
    }
}
