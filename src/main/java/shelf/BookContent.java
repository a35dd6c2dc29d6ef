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

/**
 * The shelf's own book helpers: what the shelf head (ViewHeadLayout) shows, and sending a shelf book
 * to the desktop ("加桌", BookShelfFragment's edit action 11, "join_table").
 * <p>
 * The head shows the recommend-video card (ShelfRecVideoParentView) or the digest / read-reward row.
 * The card needs a video from the shelf's rec-video request (ShelfRecVideoHelper,
 * URL_BOOKSHELF_REC_VIDEO) and the video player kit; neither is in this build, so no video source is
 * configured and the head shows the digest row.
 */
public class BookContent {

    /**
     * True when the head shows the recommend-video card; false while no video source is configured.
     */
    public static boolean isRecVideoEnabled() {
        return false;
    }

    /**
     * The head's top part above the video card, in px.
     */
    public static int getTopHeight() {
        return Util.dipToPixel2(25);
    }

    /**
     * Pins a desktop shortcut that opens the book in the reader (the launcher asks the user).
     */
    public static void joinTable(BookItem2 book) {
        Context context = APP.getAppContext();
        if (book == null || TextUtils.isEmpty(book.getFilePath())) {
            return;
        }
        ShortcutManager manager = Build.VERSION.SDK_INT >= 26 ? context.getSystemService(ShortcutManager.class) : null;
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            APP.showToast("当前桌面不支持添加快捷方式");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.getFilePath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String label = TextUtils.isEmpty(book.name) ? String.valueOf(book.id) : book.name;
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "book_" + book.id)
                .setShortLabel(label)
                .setIcon(Icon.createWithResource(context, R.drawable.book_cover_default))
                .setIntent(intent)
                .build();
        manager.requestPinShortcut(shortcut, null);
    }
}
