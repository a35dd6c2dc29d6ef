/*
 * A shared instance that refreshes the bookshelf: it reloads covers, notifies BookShelf of a
 * change when forced, and messages the current screen's handler.
 */
package refresh;

import android.content.Context;
import android.os.Handler;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;

import app.misc.BookShelf;

public class ShelfRefresher {

    public static final int MSG_SHELF_REFRESH = 10111;

    private static final ShelfRefresher sInstance = new ShelfRefresher();

    public static ShelfRefresher getInstance() {
        return sInstance;
    }

    public void refresh(Context context, boolean force) {
        BookCoverManager.getInstance().reload();
        if (force) {
            BookShelf.getInstance().notifyShelfChanged();
        }
        // With no current handler the refresh message is skipped, but covers have still been
        // reloaded.
        Handler handler = APP.getCurrHandler();
        if (handler != null) {
            handler.sendEmptyMessage(MSG_SHELF_REFRESH);
        }
    }
}
