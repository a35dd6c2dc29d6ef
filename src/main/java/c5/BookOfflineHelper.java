/*
 * Static helpers for cartoon and online books: they start the cartoon and fee screens by class
 * name, parse position strings into two integers, build cache and book paths, and add books to the
 * local database. The screens are started from the app's current activity or one the caller
 * passes; when there is none, the open calls do nothing. insert looks up the book id first, so
 * repeated calls for one id return the stored row without changing it.
 */
package c5;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.File;

import app.misc.BookShelf;
import e8.BookOpener;

public class BookOfflineHelper {
    public static final int CATALOG_TYPE_ONLINE = 2;

    public static final String CARTOON_TAG = "cartoon";
    public static final String CARTOON_ACTIVITY = "com.torbedor.iReader.cartoon.ui.ActivityCartoon";
    public static final String FEE_ACTIVITY = "com.torbedor.iReader.online.ui.ActivityFee";
    /**
     * Request code for the fee screen, so the caller's onActivityResult can match the result of
     * openBatchOrder.
     */
    public static final int REQUEST_BATCH_ORDER = 8451;

    public static boolean isFeePage(CartoonPaintHead.PageInfo page) {
        return page != null && page.feePage;
    }

    public static boolean isFeeType(int feeType) {
        return feeType != 0;
    }

    public static void updateBookItem(BookItem item) {
        // Only items with a non-negative row id are written.
        if (item != null && item.mID >= 0) {
            DBAdapter.getInstance().updateBook(item);
        }
    }

    public static String getNetTypeName() {
        // Codes 3, 2 and 1 map to these labels; any other code gives an empty string.
        switch (Device.getNetType()) {
            case 3:
                return "WIFI";
            case 2:
                return "4G";
            case 1:
                return "NET";
            default:
                return "";
        }
    }

    public static String getShareImagePath(String bookPath) {
        // The path's hash code names the file, so equal paths share one image; a null path uses 0,
        // and a negative hash keeps its minus sign.
        return PATH.getCacheDir() + "cartoon_share_" + (bookPath == null ? 0 : bookPath.hashCode()) + ".jpg";
    }

    public static int[] parsePosition(String position) {
        return parseReadPosition(position);
    }

    public static void openChapter(int bookId, int paintId, int pageId) {
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            activity.startActivity(cartoonIntent(activity, bookId, paintId, pageId));
        }
    }

    /**
     * cartoonId is stored as a string, while paintId and pageId stay ints.
     */
    private static Intent cartoonIntent(Activity activity, int bookId, int paintId, int pageId) {
        Intent intent = new Intent();
        intent.setClassName(activity, CARTOON_ACTIVITY);
        intent.putExtra("cartoonId", String.valueOf(bookId));
        intent.putExtra("paintId", paintId);
        intent.putExtra("pageId", pageId);
        return intent;
    }

    public static void openBatchOrder(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, FEE_ACTIVITY);
        intent.putExtra("feeUrl", url);
        activity.startActivityForResult(intent, REQUEST_BATCH_ORDER);
    }

    public static boolean isCartoon(String tag) {
        return CARTOON_TAG.equals(tag);
    }

    public static boolean isOnlineOnly(int downTotalSize) {
        // A download size of zero or less counts as online only.
        return downTotalSize <= 0;
    }

    /**
     * Splits on runs of non-digits and keeps the first two digit runs. Example: "12,34,56" gives
     * [12, 34]; "p5" splits into "" and "5", the empty part is skipped, and the result is [5, 0].
     * Signs are dropped, so "-3" reads as 3, and null or digit-free input gives [0, 0].
     */
    public static int[] parseReadPosition(String position) {
        int[] result = new int[2];
        if (position == null) {
            return result;
        }
        String[] parts = position.split("[^0-9]+");
        int index = 0;
        for (String part : parts) {
            if (part.length() > 0 && index < 2) {
                try {
                    result[index++] = Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    // A run too long for an int still uses up its slot, which stays 0; for
                    // example, "99999999999,7" gives [0, 7].
                    index++;
                }
            }
        }
        return result;
    }

    public static int[] getCartoonSize(String info) {
        return parseReadPosition(info);
    }

    public static void openCartoon(int bookId, int chapter, int page, int requestCode) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(cartoonIntent(activity, bookId, chapter, page), requestCode);
    }

    public static boolean tryOpen(String path) {
        // Only a path with no file on disk goes on to the database lookup; a null path or an
        // existing file returns false.
        if (path == null || new File(path).exists()) {
            return false;
        }
        BookItem book = DBAdapter.getInstance().queryBook(path);
        // The book is opened by its stored book id, which must be positive.
        if (book == null || book.mBookID <= 0) {
            return false;
        }
        BookOpener.openBook(book.mBookID, null);
        return true;
    }

    public static boolean isOnlineType(int catalogType) {
        return catalogType == CATALOG_TYPE_ONLINE;
    }

    public static boolean isOnlineRes(int resType) {
        return isOnlineType(resType);
    }

    public static String getOnlineBookPath(String bookId) {
        return PATH.getBookDir() + bookId;
    }

    public static long insert(String bookId, int bookType, int resourceType) {
        // The short form uses the id as the name, source 0, shown on the shelf and no class.
        return insert(bookId, bookType, resourceType, bookId, 0, false, null);
    }

    public static long insert(String bookId, int bookType, int resourceType, String bookName, int bookSrc,
                              boolean shelfHide, String className) {
        int id;
        try {
            // A non-numeric id returns -1 and writes nothing.
            id = Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            return -1;
        }
        DBAdapter db = DBAdapter.getInstance();
        BookItem existing = db.queryBookID(id);
        if (existing != null) {
            // An existing row for this id is returned as it is, so the name and type passed here
            // are not applied to it.
            return existing.mID;
        }
        // type 1, what the picker and pushes pass for a book of the online catalog, is the store's
        // serialized epub: type 24 in its chapters' folder, read chapter by chapter as 加入书架 puts it
        BookItem book = new BookItem(bookType == 1 ? PATH.getSerializedEpubBookDir(id) : getOnlineBookPath(bookId));
        book.mBookID = id;
        book.mName = bookName;
        book.mType = bookType == 1 ? 24 : bookType;
        book.mResourceType = resourceType;
        book.mBookSrc = bookSrc;
        book.mShelfHide = shelfHide;
        book.mClass = className;
        // The read time is set to now, and the shelf is notified after the insert before the new
        // row id is returned.
        book.mReadTime = System.currentTimeMillis();
        long rowId = db.insertBook(book);
        BookShelf.getInstance().notifyShelfChanged();
        return rowId;
    }
}
