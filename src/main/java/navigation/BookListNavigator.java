/*
 * Opens book-list screens with a left push transition. open, openBookList and navigate all reach
 * openDetail, which starts the detail screen for a result under REQUEST_DETAIL. openReplenishList
 * starts the comment screen without waiting for a result.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

public class BookListNavigator {

    public static final int REQUEST_DETAIL = 4353;

    public static void openDetail(Activity activity, String bookListId) {
        Intent intent = new Intent(activity, ActivityDetailEdit.class);
        intent.putExtra("bookListId", bookListId);
        // The result comes back to this activity's onActivityResult with request code
        // REQUEST_DETAIL.
        activity.startActivityForResult(intent, REQUEST_DETAIL);
        // Placed right after the start call, which is where Android's pending-transition override
        // applies.
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void open(Activity activity, String bookListId) {
        openDetail(activity, bookListId);
    }

    public static void openBookList(Activity activity, String bookListId) {
        openDetail(activity, bookListId);
    }

    public static void navigate(Activity activity, String bookListId) {
        openDetail(activity, bookListId);
    }

    public static void openReplenishList(Activity activity, int total, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent(activity, ActivityComment.class);
        // Passes the id, the name and the canAdd string as extras under those same keys.
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }
}
