/*
 * Opens the comment screen for a book list. It passes the id, name and canAdd flag as extras and
 * plays a push-left transition.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

public class BookListShareLauncher {

    /**
     * Request code that the caller's onActivityResult sees when the comment screen returns.
     */
    public static final int REQUEST_COMMENTS = 4355;

    public static void open(Activity activity, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent(activity, ActivityComment.class);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        intent.putExtra("canAdd", canAdd);
        activity.startActivityForResult(intent, REQUEST_COMMENTS);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }
}
