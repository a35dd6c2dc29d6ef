package com.torbedor.iReader.task.gold.task;

/**
 * 金币任务的进度回调；默认只记下最近一次的状态
 */
public class GoldTaskListener {

    public int lastState;

    /**
     * @param state 0 停止，1 进行中，2 暂停
     */
    public void onStateChanged(BaseGoldTask task, int state) {
        lastState = state;
    }
}
