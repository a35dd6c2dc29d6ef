package bb;

/**
 * Counts the pages the user came back to in this run, and when the last one was.
 */
public class PageResumeManager {
    private static final PageResumeManager sInstance = new PageResumeManager();

    public int mResumeCount;
    public long mLastResumeTime;

    public static PageResumeManager getInstance() {
        return sInstance;
    }

    public synchronized void onPageResume() {
        mResumeCount++;
        mLastResumeTime = System.currentTimeMillis();
    }
}
