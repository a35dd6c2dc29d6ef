package com.torbedor.iReader.read.statistic;

/**
 * 阅读时长的一份快照（秒）：服务器记的今天的时长，本次阅读时长，本次还没上报的时长
 */
public class ReadTimeBean {

    private final int mTodayReadTime;
    private final int mCurReadTime;
    private final int mPendingReadTime;

    /**
     * todayReadTime、totalReadTime（累计时长，这里用不到）为 -1 表示还没从服务器取到
     */
    public ReadTimeBean(int todayReadTime, int totalReadTime, int curReadTime, int pendingReadTime) {
        mTodayReadTime = todayReadTime;
        mCurReadTime = curReadTime;
        mPendingReadTime = pendingReadTime;
    }

    /**
     * 服务器记的今天的阅读时长，没取到时为 0
     */
    public int getTodayReadTime() {
        return Math.max(mTodayReadTime, 0);
    }

    /**
     * 本次阅读的时长
     */
    public int getCurReadTime() {
        return mCurReadTime;
    }

    /**
     * 今天到此刻的阅读时长：服务器记的加上还没上报的
     */
    public int getCurReadTotalTime() {
        return getTodayReadTime() + mPendingReadTime;
    }
}
