package session;

public class ReadSession {

    private static final ReadSession INSTANCE = new ReadSession();

    private long mStartTime;
    private int mPageCount;

    public static ReadSession getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        mStartTime = 0;
        mPageCount = 0;
    }
}
