/*
 * Builds intents that start reader screens for a book. The full openBook copies every argument
 * into extras for Activity_BookBrowser_TXT. The BookItem overloads pass through openBookAtChapter
 * into it with fixed defaults: not online, not from web, zero open position and offset, and null
 * source, cloud JSON and extra. The Activity overload starts a reader class the caller chooses and
 * passes only the path and the open type.
 */
package reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

public class BookNavigator {

    // chapterId: the server's id of the chapter to open at, counting from 1 (0 or less: none)
    public static void openBook(String bookPath, int bookId, int chapterId, boolean onlineRead, boolean cache,
                                boolean fromWeb, boolean startShelf, boolean openFlag, int openPosition,
                                int openOffset, String openSource, int openType, String cloudJson, String openExtra) {
        // Prefers the current activity so the reader joins its task, and falls back to the
        // application context when no activity is current.
        Context context = APP.getCurrActivity() != null ? APP.getCurrActivity() : IreaderApplication.getInstance();
        Intent intent = new Intent(context, Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_ID, String.valueOf(bookId));
        // Stored as a zero-based index, so chapterId 5 becomes 4 and the -1 from
        // openBook(BookItem, boolean) becomes -2.
        intent.putExtra(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, chapterId - 1);
        // This method only ever raises the static jump flag; with a chapterId of 0 or less it
        // leaves the flag as it was.
        if (chapterId > 0) {
            Activity_BookBrowser_TXT.sCanJumpChapter = true;
        }
        intent.putExtra(Activity_BookBrowser_TXT.KEY_ONLINE_BOOK, onlineRead);
        intent.putExtra("isCache", cache);
        intent.putExtra("FromWeb", fromWeb);
        intent.putExtra("startShelef", startShelf);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_FLAG, openFlag);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_POSITION, openPosition);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_OFFSET, openOffset);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_SOURCE, openSource);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_TYPE, openType);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_CLOUD_JSON, cloudJson);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_EXTRA, openExtra);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the application fallback above.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBook(BookItem book, boolean cache) {
        openBookAtChapter(book, -1, cache);
    }

    public static void openBookAtChapter(BookItem book, int chapterId) {
        openBookAtChapter(book, chapterId, false);
    }

    private static void openBookAtChapter(BookItem book, int chapterId, boolean cache) {
        openBook(book.mFile, book.mBookID, chapterId, false, cache, false, false, false, 0, 0, null, 0, null, null);
    }

    public static void openBook(Activity activity, String bookPath, int openType, Class<?> readerClass) {
        Intent intent = new Intent(activity, readerClass);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_OPEN_TYPE, openType);
        activity.startActivity(intent);
    }
}
