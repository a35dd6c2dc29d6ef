package session;

public class ReadSession {

    private static final ReadSession INSTANCE = new ReadSession();

    private long mStartTime;
    private int mPageCount;

    public static ReadSession getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        mStartTime = System.currentTimeMillis();
        mPageCount = 0;
    }

    public synchronized void onPageTurned() {
        if (mStartTime == 0) {
            start();
        }
        mPageCount++;
    }

    public synchronized int getPageCount() {
        return mPageCount;
    }

    public synchronized long getDuration() {
        return mStartTime == 0 ? 0 : System.currentTimeMillis() - mStartTime;
    }

    public synchronized void reset() {
        mStartTime = 0;
        mPageCount = 0;
    }
}
