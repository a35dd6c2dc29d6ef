package shelf;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import c5.BookOfflineHelper;

public class BookShelfHelper {

    public static void addToShelf(int bookId, boolean byUser) {
        BookOfflineHelper.insert(String.valueOf(bookId), 1, 1);
        BEvent.event("add_shelf", byUser ? "user" : "app");
    }
}
