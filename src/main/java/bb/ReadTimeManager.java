/*
 * Eager singleton whose onPageResume hook is empty.
 */
package bb;

public class ReadTimeManager {
    private static final ReadTimeManager sInstance = new ReadTimeManager();

    public static ReadTimeManager getInstance() {
        return sInstance;
    }

    public void onPageResume() {
    }
}
