package shelfdata;

import app.misc.BookShelf;

/**
 * 书架备份恢复进了书架库：书架重读
 */
public class ShelfRestoreHandler {

    private static final ShelfRestoreHandler sInstance = new ShelfRestoreHandler();

    public static ShelfRestoreHandler getInstance() {
        return sInstance;
    }

    public void onRestored() {
        BookShelf.getInstance().notifyShelfChanged();
    }
}
