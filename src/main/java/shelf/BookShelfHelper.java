package shelf;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import c5.BookOfflineHelper;

/**
 * Puts a book the server serves on the user's shelf by its id.
 */
public class BookShelfHelper {

    /**
     * byUser: the user asked for it (reported); else the app did.
     */
    public static void addToShelf(int bookId, boolean byUser) {
        BookOfflineHelper.insert(String.valueOf(bookId), 1, 1);
        BEvent.event("add_shelf", byUser ? "user" : "app");
    }
}
