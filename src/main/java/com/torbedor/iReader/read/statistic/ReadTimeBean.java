/*
 * Holds read times in three fields and derives today's time and a running total from them.
 */
package com.torbedor.iReader.read.statistic;

public class ReadTimeBean {

    private final int mTodayReadTime;
    private final int mCurReadTime;
    private final int mPendingReadTime;

    public ReadTimeBean(int todayReadTime, int totalReadTime, int curReadTime, int pendingReadTime) {
        mTodayReadTime = todayReadTime;
        mCurReadTime = curReadTime;
        mPendingReadTime = pendingReadTime;
    }

    public int getTodayReadTime() {
        // A negative stored value is reported as 0.
        return Math.max(mTodayReadTime, 0);
    }

    public int getCurReadTime() {
        return mCurReadTime;
    }

    public int getCurReadTotalTime() {
        // Adds the clamped today time to the pending time. Today -5 with pending 30 gives 0 + 30 =
        // 30.
        return getTodayReadTime() + mPendingReadTime;
    }
}
