package bb;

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
