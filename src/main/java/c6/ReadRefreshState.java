package c6;

/**
 * Set when something the reader shows changed while it was away (a purchase, a setting): the reader
 * refreshes its page when it comes back.
 */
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
