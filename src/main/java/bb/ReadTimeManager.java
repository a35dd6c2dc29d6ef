package bb;

/**
 * When the user last came back to a page outside the reader; the reader's reading time pauses
 * while such a page shows.
 */
public class ReadTimeManager {
    private static final ReadTimeManager sInstance = new ReadTimeManager();

    public long mLastPageResumeTime;

    public static ReadTimeManager getInstance() {
        return sInstance;
    }

    public void onPageResume() {
        mLastPageResumeTime = System.currentTimeMillis();
    }
}
