/*
 * Base listener that only records the last state a task reported.
 */
package com.torbedor.iReader.task.gold.task;

public class GoldTaskListener {

    public int lastState;

    public void onStateChanged(BaseGoldTask task, int state) {
        lastState = state;
    }
}
