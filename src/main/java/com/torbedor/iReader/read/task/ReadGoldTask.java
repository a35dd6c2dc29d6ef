/*
 * Completes only when needSeconds is positive and readSeconds reaches it.
 */
package com.torbedor.iReader.read.task;

public class ReadGoldTask {

    public int needSeconds;
    public int readSeconds;

    public boolean isCompleted() {
        return needSeconds > 0 && readSeconds >= needSeconds;
    }
}
