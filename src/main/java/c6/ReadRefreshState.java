/*
 * Holds one process-wide refresh flag. It is volatile, so a value written on one thread is seen by
 * reads on other threads.
 */
package c6;

public class ReadRefreshState {

    private static final ReadRefreshState INSTANCE = new ReadRefreshState();

    private volatile boolean mNeedRefresh;

    public static ReadRefreshState getInstance() {
        return INSTANCE;
    }

    public boolean needRefresh() {
        return mNeedRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }
}
