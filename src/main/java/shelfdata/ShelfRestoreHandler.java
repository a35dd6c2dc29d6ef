/*
 * Single instance that, on restore, has the BookShelf fire its shelf-changed notice.
 */
package shelfdata;

import app.misc.BookShelf;

public class ShelfRestoreHandler {

    private static final ShelfRestoreHandler sInstance = new ShelfRestoreHandler();

    public static ShelfRestoreHandler getInstance() {
        return sInstance;
    }

    public void onRestored() {
        BookShelf.getInstance().notifyShelfChanged();
    }
}
