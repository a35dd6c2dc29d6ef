/*
 * A stopwatch with stopped, running and paused states whose time adds up across running spans,
 * telling an optional listener about every state change. start registers the task with GoldHelper,
 * which stops the task that was pushed before, so starting one task stops the previous one.
 */
package com.torbedor.iReader.task.gold.task;

import android.os.SystemClock;

public class BaseGoldTask {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;

    protected final String mType;
    protected GoldTaskListener mListener;
    protected int mState = STATE_STOPPED;
    private long mStartTime;
    private long mDuration;

    public BaseGoldTask(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setListener(GoldTaskListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    public long getDuration() {
        // While running, the live span is added: 30000 ms already counted plus 5000 ms since start
        // gives 35000.
        return mState == STATE_RUNNING ? mDuration + SystemClock.elapsedRealtime() - mStartTime : mDuration;
    }

    public void start() {
        if (mState == STATE_RUNNING) {
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        setState(STATE_RUNNING);
        GoldHelper.getInstance().pushTask(this);
    }

    public void pause() {
        if (mState != STATE_RUNNING) {
            return;
        }
        // The running span is added once here, so a later stop from paused adds nothing more.
        mDuration += SystemClock.elapsedRealtime() - mStartTime;
        setState(STATE_PAUSED);
    }

    public void stop() {
        // The duration is not reset on stop, so a later start goes on from the time already
        // counted.
        if (mState == STATE_RUNNING) {
            mDuration += SystemClock.elapsedRealtime() - mStartTime;
        }
        setState(STATE_STOPPED);
    }

    /**
     * The listener is called on every call, including stop when already stopped, so it can receive
     * the same state twice.
     */
    private void setState(int state) {
        mState = state;
        if (mListener != null) {
            mListener.onStateChanged(this, state);
        }
    }
}
