/*
 * Navigation shortcuts to the bookshelf, a cloud fragment page and a book-list activity.
 */
package e3;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import e8.BookOpener;

public class ShelfNavigator {
    private static final String ACTIVITY_MY_BOOK_LIST = "com.torbedor.iReader.online.ui.booklist.ActivityMyBookList";

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing bookshelf instance in the task and
        // closes the activities above it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static void openMyBooks(Activity activity) {
        BookOpener.open(activity, BookOpener.getFragmentUrl("CloudFragment"), null);
    }

    public static void openMyBookList(Activity activity) {
        Intent intent = new Intent();
        // The target is named by a class-name string, so a missing class fails only when
        // startActivity runs.
        intent.setClassName(activity, ACTIVITY_MY_BOOK_LIST);
        activity.startActivity(intent);
    }
}
