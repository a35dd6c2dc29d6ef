package updatenotify;

import com.torbedor.iReader.DB.SPHelper;

public class UpdateNotifyStore {

    private static final String KEY = "update_notify_";

    public static void setUpdateNotify(String bookId, boolean on) {
        SPHelper.getInstance().setBoolean(KEY + bookId, on);
    }
}
