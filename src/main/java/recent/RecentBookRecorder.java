/*
 * A shared instance that saves the latest book row id under recent_book_id in preferences,
 * replacing the previous value.
 */
package recent;

import com.torbedor.iReader.DB.SPHelper;

public class RecentBookRecorder {

    private static final RecentBookRecorder INSTANCE = new RecentBookRecorder();

    public static RecentBookRecorder getInstance() {
        return INSTANCE;
    }

    public void recordBook(long bookRowId) {
        SPHelper.getInstance().setLong("recent_book_id", bookRowId);
    }
}
