/*
 * Holds shelf helpers: a video flag fixed to off, a 25 dp header height converted to pixels, and
 * pinning a book to the launcher. The pinned shortcut opens the text reader on the book's file.
 */
package shelf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

import app.book.BookItem2;

public class BookContent {

    public static boolean isRecVideoEnabled() {
        return false;
    }

    public static int getTopHeight() {
        return Util.dipToPixel2(25);
    }

    public static void joinTable(BookItem2 book) {
        Context context = APP.getAppContext();
        // A book with no file path can't be reopened, so nothing is pinned and no toast is shown.
        if (book == null || TextUtils.isEmpty(book.getFilePath())) {
            return;
        }
        // ShortcutManager exists only from API 26. Below that, manager stays null and the
        // unsupported-launcher toast appears instead.
        ShortcutManager manager = Build.VERSION.SDK_INT >= 26 ? context.getSystemService(ShortcutManager.class) : null;
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            APP.showToast("当前桌面不支持添加快捷方式");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.getFilePath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The label falls back to the numeric id when the name is empty; for example, id 42 with
        // no name is labelled "42".
        String label = TextUtils.isEmpty(book.name) ? String.valueOf(book.id) : book.name;
        // The id "book_" plus the book id gives each book one stable shortcut id, so repeat
        // requests name the same shortcut.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "book_" + book.id)
                .setShortLabel(label)
                .setIcon(Icon.createWithResource(context, R.drawable.book_cover_default))
                .setIntent(intent)
                .build();
        // With a null callback, nothing is reported after the user accepts or declines the pin.
        manager.requestPinShortcut(shortcut, null);
    }
}
