/*
 * Loads the bookshelf from shelfitem rows joined to booklist into in-memory snapshots, and writes
 * an edited shelf back. load reads top-level rows of types 1 and 2 in shelf order. Folder rows
 * fetch their books as type 3 rows matched by folder name, and every book found also goes to
 * BookHolderCache. Each load builds new collections and swaps them in, so lists a caller got
 * earlier keep their old contents. saveShelfBeans wipes all shelf rows and rewrites them from the
 * given beans, reusing book records where it finds them; both methods hold the store's lock.
 */
package shelfdata;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager.ShelfBean;
import com.torbedor.iReader.bookshelf.ui.ShelfItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cache.BookHolderCache;

public class ShelfStore {

    /**
     * The left join keeps shelf rows with no matching book, leaving the b columns null. Folder
     * rows depend on this, since they have no book of their own.
     */
    private static final String SQL_SHELF = "select s.shelfItemId, s.shelfItemType, s.shelfItemOrder, s.shelfItemOrderInFolder, "
            + "s.shelfItemClass, b.* from shelfitem s left join booklist b on s.shelfItemId = b.id ";

    /**
     * Every top-level row kept by load, in shelf order, including folders that turned out empty.
     */
    private CopyOnWriteArrayList<ShelfBean> mShelfBeans = new CopyOnWriteArrayList<>();
    /**
     * The shown subset of mShelfBeans: loose books plus folders holding at least one book.
     */
    private CopyOnWriteArrayList<ShelfBean> mDisplayShelfBeans = new CopyOnWriteArrayList<>();
    /**
     * Maps a folder name to its books, in in-folder order.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> mFolderBookMap = new ConcurrentHashMap<>();
    /**
     * Flat list of every book, loose or inside a folder.
     */
    private CopyOnWriteArrayList<BookHolder> mBookHolders = new CopyOnWriteArrayList<>();

    /**
     * Returns null both when the column is absent from the result and when its value is SQL NULL,
     * so callers can't tell the two apart.
     */
    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    /**
     * Same lookup for ints, with 0 for an absent or null column.
     */
    private static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private static ShelfItem readItem(Cursor c) {
        ShelfItem item = new ShelfItem();
        item.shelfItemId = getInt(c, "shelfItemId");
        item.shelfItemType = getInt(c, "shelfItemType");
        item.shelfItemOrder = getInt(c, "shelfItemOrder");
        item.shelfItemOrderInFolder = getInt(c, "shelfItemOrderInFolder");
        item.shelfItemClass = getString(c, "shelfItemClass");
        return item;
    }

    /**
     * Callers use it only on rows where the joined book exists, either after the id check in load
     * or through the b.id filter in the folder query.
     */
    private static BookHolder readHolder(Cursor c) {
        BookHolder holder = new BookHolder();
        holder.mID = getInt(c, "id");
        holder.mBookId = getInt(c, "bookid");
        holder.mBookType = getInt(c, "type");
        holder.mBookName = getString(c, "name");
        holder.mAuthor = getString(c, "author");
        holder.mBookPath = getString(c, "path");
        holder.mCoverPath = getString(c, "coverpath");
        holder.mReadPosition = getString(c, "readposition");
        holder.mReadPercent = getString(c, "readpercent");
        holder.mDownTotalSize = getInt(c, "downtotalsize");
        holder.mClassName = getString(c, "class");
        return holder;
    }

    /**
     * The b.id filter drops folder entries whose book record is gone. On any error it logs and
     * returns what it read so far, possibly empty but not null.
     */
    private static CopyOnWriteArrayList<BookHolder> queryFolderBooks(String folderName) {
        CopyOnWriteArrayList<BookHolder> books = new CopyOnWriteArrayList<>();
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().rawQuery(SQL_SHELF + "where s.shelfItemType = 3 and s.shelfItemClass = ? and b.id is not null "
                    + "order by s.shelfItemOrderInFolder", new String[]{folderName});
            while (c.moveToNext()) {
                books.add(readHolder(c));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(c);
        }
        return books;
    }

    /**
     * Collects into local collections and publishes them only at the end. An exception midway
     * still publishes the rows read before it.
     */
    public synchronized void load() {
        CopyOnWriteArrayList<ShelfBean> beans = new CopyOnWriteArrayList<>();
        ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> folders = new ConcurrentHashMap<>();
        ArrayList<BookHolder> holders = new ArrayList<>();
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().rawQuery(SQL_SHELF + "where s.shelfItemType in (1, 2) order by s.shelfItemOrder", null);
            while (c.moveToNext()) {
                ShelfBean bean = new ShelfBean();
                bean.item = readItem(c);
                // A folder row holds no book; its contents come from a second query keyed by the
                // folder's class name.
                if (bean.item.shelfItemType == DBAdapter.SHELF_TYPE_FOLDER) {
                    CopyOnWriteArrayList<BookHolder> books = queryFolderBooks(bean.item.shelfItemClass);
                    folders.put(bean.item.shelfItemClass, books);
                    holders.addAll(books);
                } else if (getString(c, "id") != null) {
                    bean.bookHolder = readHolder(c);
                    holders.add(bean.bookHolder);
                } else {
                    continue;
                }
                beans.add(bean);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(c);
        }
        // Swapped in only after the cursor is closed, replacing the previous snapshots.
        mShelfBeans = beans;
        mFolderBookMap = folders;
        CopyOnWriteArrayList<ShelfBean> display = new CopyOnWriteArrayList<>();
        for (ShelfBean bean : beans) {
            // A bean without a holder is always a folder at this point, so folders.get finds the
            // list stored above. Example: a folder whose two books were deleted has an empty list
            // and is hidden here, yet stays in mShelfBeans.
            if (bean.bookHolder != null || !folders.get(bean.item.shelfItemClass).isEmpty()) {
                display.add(bean);
            }
        }
        mDisplayShelfBeans = display;
        mBookHolders = new CopyOnWriteArrayList<>(holders);
        // Fills the shared holder cache with every book just read, loose and in folders.
        BookHolderCache.getInstance().putAll(holders);
    }

    /**
     * These getters return the live reference; after the next load the store holds new lists and
     * the old ones stop changing.
     */
    public CopyOnWriteArrayList<ShelfBean> getShelfBeans() {
        return mShelfBeans;
    }

    public CopyOnWriteArrayList<ShelfBean> getDisplayShelfBeans() {
        return mDisplayShelfBeans;
    }

    public ConcurrentHashMap<String, CopyOnWriteArrayList<BookHolder>> getFolderBookMap() {
        return mFolderBookMap;
    }

    public CopyOnWriteArrayList<BookHolder> getBookHolders() {
        return mBookHolders;
    }

    /**
     * Counts books in folders too; for example, 3 loose books plus a folder of 2 gives 5.
     */
    public int getBookCount() {
        return mBookHolders.size();
    }

    /**
     * Reads straight from the database, not from the snapshot taken by load.
     */
    public CopyOnWriteArrayList<BookHolder> loadFolderBooks(String folderName) {
        return queryFolderBooks(folderName);
    }

    /**
     * Looks up the book record by path, then by book id and type. A match gets its class
     * reassigned to the target; otherwise a new record is built from the holder. Returns the
     * booklist row id.
     */
    private static long saveBook(BookHolder holder, String className) {
        // An empty path skips the path lookup and a book id of 0 or less skips the id lookup, so
        // such a holder always becomes a new record.
        BookItem book = TextUtils.isEmpty(holder.mBookPath) ? null : DBAdapter.getInstance().queryBook(holder.mBookPath);
        if (book == null && holder.mBookId > 0) {
            book = DBAdapter.getInstance().queryBookID(holder.mBookId, holder.mBookType);
        }
        if (book != null) {
            DBAdapter.getInstance().updateBookClass(book.mID, className);
            return book.mID;
        }
        book = new BookItem(holder.mBookPath);
        book.mBookID = holder.mBookId;
        book.mType = holder.mBookType;
        book.mName = holder.mBookName;
        book.mAuthor = holder.mAuthor;
        book.mCoverPath = holder.mCoverPath;
        book.mReadPosition = holder.mReadPosition;
        book.mReadPercent = holder.mReadPercent;
        book.mClass = className;
        long id = DBAdapter.getInstance().insertBook(book);
        // insertBook also puts the book on the shelf; saveShelfBeans places it itself
        DBAdapter.getInstance().deleteShelfItemBookById(id);
        return id;
    }

    /**
     * Replaces the whole shelf with the beans in list order. Top-level items get consecutive
     * orders, while folder contents get order -1 and their list index as in-folder order.
     */
    public synchronized void saveShelfBeans(List<ShelfBean> beans) {
        // The rows are cleared before the null check, so a null list leaves the shelf empty rather
        // than unchanged.
        DBAdapter.getInstance().clearShelfItems();
        if (beans == null) {
            return;
        }
        // numbered from the shelf's base: the shelf leaves out rows of order 0
        int order = 1000000;
        // Example: a book, a folder and a book get orders 1000000, 1000001 and 1000002; the
        // folder's own books don't advance the counter.
        for (ShelfBean bean : beans) {
            // Null beans and beans without an item are skipped and take no order number.
            if (bean == null || bean.item == null) {
                continue;
            }
            if (bean.item.shelfItemType == DBAdapter.SHELF_TYPE_FOLDER) {
                String folderName = bean.item.shelfItemClass;
                // The folder row is written and takes its order even when it has no books.
                DBAdapter.getInstance().insertShelfItemFolder(folderName, order++);
                if (bean.folderBooks != null) {
                    for (int i = 0; i < bean.folderBooks.size(); i++) {
                        // Each folder book is refiled under the folder name. Its position i
                        // becomes shelfItemOrderInFolder, in a type 3 row, which is what load's
                        // folder query reads.
                        long id = saveBook(bean.folderBooks.get(i), folderName);
                        if (id >= 0) {
                            DBAdapter.getInstance().insertShelfItem(id, 3, -1, i, folderName);
                        }
                    }
                }
            } else if (bean.bookHolder != null) {
                long id = saveBook(bean.bookHolder, DBAdapter.CLASS_SHELF);
                if (id >= 0) {
                    // A book whose id came back negative gets no row and consumes no order number.
                    DBAdapter.getInstance().insertShelfItem(id, DBAdapter.SHELF_TYPE_BOOK, order++, -1, DBAdapter.CLASS_SHELF);
                }
            }
        }
    }
}
