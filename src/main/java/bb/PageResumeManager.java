/*
 * Eager singleton whose synchronized onPageResume does nothing.
 */
package bb;

public class PageResumeManager {
    private static final PageResumeManager sInstance = new PageResumeManager();

    public static PageResumeManager getInstance() {
        return sInstance;
    }

    public synchronized void onPageResume() {
    }
}
