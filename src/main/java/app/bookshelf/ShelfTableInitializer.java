/*
 * Builds the shelf item table from booklist rows the first time the table is missing. Rows are
 * read most recently read first. A book with a real class produces one folder entry per distinct
 * class plus an entry inside that folder; books with no class or a reserved class name go on the
 * top level of the shelf. Any exception is logged and ends the build, and rows inserted up to that
 * point are kept.
 */
package app.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.tools.LOG;

import app.misc.BookShelf;

import java.util.LinkedHashMap;

/**
 * 书架item table初始化
 */
public class ShelfTableInitializer {
    /**
     * Does nothing when the table already exists; refresh makes it notify BookShelf after
     * building.
     */
    public static void initShelfTableIfMissing(boolean refresh) {
        if (!DBAdapter.getInstance().queryShelfItemTableExist()) {
            new ShelfTableInitializer().buildShelfItems();
            if (refresh) {
                BookShelf.getInstance().notifyShelfChanged();
            }
        }
    }

    public void buildShelfItems() {
        // Stops when creating the table fails.
        if (!DBAdapter.getInstance().createShelfItem()) {
            return;
        }

        Cursor cursor = null;
        LinkedHashMap<String, Integer> classMaps = new LinkedHashMap<>();
        try {
            cursor = DBAdapter.getInstance().execRawQuery("select * from booklist order by readlasttime desc");
            // order starts here and is pre-incremented, so the first top-level item or folder gets
            // 1000001, the next 1000002, in read-time order; top-level items and folders share
            // this counter.
            int count = 1000000;
            ContentValues initialValues = new ContentValues();

            if (null != cursor && cursor.getCount() > 0) {
                int order = count;
                while (cursor.moveToNext()) {
                    String bookClass = cursor.getString(cursor.getColumnIndex("class"));
                    // An empty class, "0", "全部图书" and "书架" all count as unclassified.
                    if (!TextUtils.isEmpty(bookClass) && !"全部图书".equals(bookClass)
                            && !"0".equals(bookClass) && !"书架".equals(bookClass)) {
                        // 1.book class
                        if (!classMaps.containsKey(bookClass)) {
                            DBAdapter.getInstance().insertShelfItem(-1,
                                    2, ++order, -1, bookClass);
                        }

                        // 2.book item
                        int shelfItemId = cursor.getInt(cursor.getColumnIndex("id"));
                        String sClass = cursor.getString(cursor.getColumnIndex("class"));
                        DBAdapter.getInstance().insertShelfItem(
                                shelfItemId,
                                3,
                                -1,
                                classMaps.get(bookClass) == null ? 1000000 : classMaps.get(bookClass) + 1,
                                sClass);
                        classMaps.put(bookClass, classMaps.get(bookClass) == null ? 1000000
                                : classMaps.get(bookClass) + 1);
                    } else {
                        int shelfItemId = cursor.getInt(cursor.getColumnIndex("id"));
                        int shelfItemType = cursor.getInt(cursor.getColumnIndex("type"));
                        // Unclassified books already in the table are skipped; classified books
                        // are not checked this way.
                        if (DBAdapter.getInstance().queryShelfItemIsExistById(shelfItemId))
                            continue;
                        initialValues.put("shelfItemId", shelfItemId);
                        initialValues.put("shelfItemClass", "书架");
                        // Type 13 rows become type 5 entries with the fixed order 100000000 and do
                        // not advance the counter; other rows become type 1 entries with the next
                        // counter value.
                        if (shelfItemType == 13) {
                            DBAdapter.getInstance().insertShelfItem(shelfItemId,
                                    5, 100000000, -1, "书架");
                        } else {
                            DBAdapter.getInstance().insertShelfItem(shelfItemId,
                                    1, ++order, -1, "书架");
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
