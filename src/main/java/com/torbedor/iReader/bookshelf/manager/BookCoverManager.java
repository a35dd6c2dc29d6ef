/*
 * Loads the bookshelf from the database into a cached list of ShelfEntry items, each a folder or a
 * book. reload runs one joined query and rebuilds the list, then sets mLoaded and mDataChanged.
 * getShelfItems loads lazily on first use and returns that live list, which the count and lookup
 * methods read. Folder contents are queried fresh each time and are not cached. getFolderBooks
 * remembers the last folder asked for, which getFolderBookCount then counts again. Cover paths and
 * URLs come from static helpers that need no loaded data.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.ui.ShelfFolder;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import bookshelf.BookShelfManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookCoverManager {

    /**
     * A folder entry has only folder set; a book entry has both, with folder holding the book's
     * class and row type.
     */
    public static class ShelfEntry {
        public BookItemHolder book;
        public ShelfFolder folder;
    }

    /**
     * Volatile with the double check in getInstance, so threads never see a half-built instance.
     */
    private static volatile BookCoverManager sInstance;

    /**
     * Copy-on-write, so code iterating the list keeps a stable view while reload replaces the
     * contents.
     */
    private final CopyOnWriteArrayList<ShelfEntry> mEntries = new CopyOnWriteArrayList<>();
    private volatile boolean mLoaded;
    /**
     * Set by every reload and cleared by the first isDataChanged that reads it.
     */
    private volatile boolean mDataChanged;
    /**
     * Set by getFolderBooks; null until then, which makes getFolderBookCount return 0.
     */
    private String mOpenFolder;

    private BookCoverManager() {
    }

    public static BookCoverManager getInstance() {
        if (sInstance == null) {
            synchronized (BookCoverManager.class) {
                if (sInstance == null) {
                    sInstance = new BookCoverManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only entries whose folder has type SHELF_TYPE_FOLDER count; book entries carry a folder with
     * their own row type.
     */
    public static boolean isFolder(ShelfEntry entry) {
        return entry != null && entry.folder != null && entry.folder.type == DBAdapter.SHELF_TYPE_FOLDER;
    }

    public static boolean isFolderEntry(ShelfEntry entry) {
        return isFolder(entry);
    }

    public static String getCoverUrl(int bookType, int bookId) {
        return ShelfDataManager.getCoverUrl(bookType, bookId);
    }

    /**
     * Builds a cover file name from the type and id, e.g. type 1 and id 5 give the cover dir plus
     * "cover_1_5.jpg".
     */
    public static String getCoverPath(int bookType, int bookId) {
        return PATH.getCoverDir() + "cover_" + bookType + "_" + bookId + ".jpg";
    }

    public static String getBookCoverPath(int bookType, int bookId) {
        return getCoverPath(bookType, bookId);
    }

    /**
     * Reads the current cursor row into a new holder, filling several alias fields with the same
     * column value. The cursor must include the book table's columns. initState makes one more
     * database call for every row read.
     */
    private static BookItemHolder readHolder(Cursor c) {
        BookItemHolder holder = new BookItemHolder();
        holder.id = c.getInt(c.getColumnIndex("id"));
        holder.itemId = holder.id;
        holder.bookId = c.getInt(c.getColumnIndex("bookid"));
        // setItemId and setItemType come from BookEvent and set the id and type the exposure event
        // reports.
        holder.setItemId(String.valueOf(holder.bookId));
        holder.setItemType("book");
        holder.name = c.getString(c.getColumnIndex("name"));
        holder.bookName = holder.name;
        holder.title = holder.name;
        holder.type = c.getInt(c.getColumnIndex("type"));
        holder.bookType = holder.type;
        holder.path = c.getString(c.getColumnIndex("path"));
        holder.bookPath = holder.path;
        holder.filePath = holder.path;
        holder.author = c.getString(c.getColumnIndex("author"));
        holder.coverPath = c.getString(c.getColumnIndex("coverpath"));
        holder.readPosition = c.getString(c.getColumnIndex("readposition"));
        holder.className = c.getString(c.getColumnIndex("class"));
        holder.folderName = holder.className;
        holder.folderId = holder.className;
        holder.status = c.getInt(c.getColumnIndex("downstatus"));
        // Only a bookstatus of exactly 1 counts as finished.
        holder.finished = c.getInt(c.getColumnIndex("bookstatus")) == 1;
        holder.needUpdate = c.getInt(c.getColumnIndex("newchapcount")) > 0;
        holder.updating = holder.needUpdate;
        holder.lastReadTime = c.getLong(c.getColumnIndex("readlasttime"));
        holder.coverInfo = DBAdapter.getInstance().initState(holder.path);
        return holder;
    }

    /**
     * Synchronized, so two reloads cannot interleave their queries and list rebuilds.
     */
    public synchronized void reload() {
        List<ShelfEntry> entries = new ArrayList<>();
        Cursor c = null;
        try {
            // The left join keeps folder rows, which match no book, and only shelf item types 1
            // and 2 are read, in the shelf's stored order.
            c = DBAdapter.getInstance().rawQuery("select * from shelfitem s left join booklist b on s.shelfItemId = b.id "
                    + "where s.shelfItemType in (1, 2) order by s.shelfItemOrder", null);
            int position = 0;
            while (c.moveToNext()) {
                ShelfEntry entry = new ShelfEntry();
                int type = c.getInt(c.getColumnIndex("shelfItemType"));
                if (type == DBAdapter.SHELF_TYPE_FOLDER) {
                    entry.folder = new ShelfFolder(c.getString(c.getColumnIndex("shelfItemClass")), type);
                } else if (!c.isNull(c.getColumnIndex("id"))) {
                    entry.book = readHolder(c);
                    // The shelf's row (its type, its class) comes with each book, as the grid reads it.
                    entry.folder = new ShelfFolder(entry.book.className, type);
                    // posNumber counts only books, from 1; folders do not take a number.
                    entry.book.posNumber = ++position;
                } else {
                    continue;
                }
                entries.add(entry);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        mEntries.clear();
        mEntries.addAll(entries);
        mLoaded = true;
        mDataChanged = true;
    }

    /**
     * The flag has no effect; this always does the same full reload.
     */
    public void reloadShelf(boolean isBookShelf) {
        reload();
    }

    /**
     * Returns whether a reload happened since the last call, then clears the flag, so only the
     * first caller after a reload sees true.
     */
    public boolean isDataChanged() {
        boolean changed = mDataChanged;
        mDataChanged = false;
        return changed;
    }

    /**
     * The first call loads from the database on the calling thread; later calls return the cached
     * list.
     */
    public List<ShelfEntry> getShelfItems() {
        if (!mLoaded) {
            reload();
        }
        return mEntries;
    }

    public int getCount(boolean isBookShelf) {
        return getShelfItems().size();
    }

    public ShelfEntry getEntry(int position, boolean isBookShelf) {
        List<ShelfEntry> entries = getShelfItems();
        // A position outside the list returns null instead of throwing.
        return position >= 0 && position < entries.size() ? entries.get(position) : null;
    }

    /**
     * Reads every book of the named folder into a new list and records the folder for
     * getFolderBookCount. On an error it returns the books read before it.
     */
    public CopyOnWriteArrayList<BookItemHolder> getFolderBooks(String folderName) {
        mOpenFolder = folderName;
        CopyOnWriteArrayList<BookItemHolder> books = new CopyOnWriteArrayList<>();
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().queryShelfItemBooks(folderName, null, null);
            while (c.moveToNext()) {
                books.add(readHolder(c));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return books;
    }

    public CopyOnWriteArrayList<BookItemHolder> getBooksInFolder(String folderName) {
        return getFolderBooks(folderName);
    }

    /**
     * Counts rows with the same query getFolderBooks uses; an error gives 0.
     */
    private static int countFolderBooks(String folderName) {
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().queryShelfItemBooks(folderName, null, null);
            return c.getCount();
        } catch (Exception e) {
            LOG.e(e);
            return 0;
        } finally {
            Util.close(c);
        }
    }

    public int getFolderBookCount() {
        return mOpenFolder == null ? 0 : countFolderBooks(mOpenFolder);
    }

    /**
     * Each book entry counts 1 and each folder adds its own books, queried now: two books and a
     * folder of three give 5.
     */
    public int getShelfBookCount(boolean isBookShelf) {
        int count = 0;
        for (ShelfEntry entry : getShelfItems()) {
            count += isFolder(entry) ? countFolderBooks(entry.folder.name) : 1;
        }
        return count;
    }

    public int getBookCount(boolean isBookShelf) {
        return getShelfBookCount(isBookShelf);
    }

    public int getBookCount() {
        return getShelfBookCount(true);
    }

    /**
     * The count comes from BookShelfManager's selection, not from the entries held here.
     */
    public int getSelectedCount(boolean isBookShelf) {
        return BookShelfManager.getInstance().getSelectedCount();
    }

    /**
     * True when any top-level book has an online id and is not finished; books inside folders are
     * not checked.
     */
    public boolean hasSubscribableBook() {
        for (ShelfEntry entry : getShelfItems()) {
            if (entry.book != null && entry.book.bookId > 0 && !entry.book.finished) {
                return true;
            }
        }
        return false;
    }

    /**
     * The position is an index into the full entry list, folders included. Only the book at that
     * position is marked playing, and all other books are cleared. With playing false every book
     * is cleared.
     */
    public void updatePlayVoiceState(int position, boolean playing) {
        List<ShelfEntry> entries = getShelfItems();
        for (int i = 0; i < entries.size(); i++) {
            BookItemHolder book = entries.get(i).book;
            if (book != null) {
                book.isPlaying = playing && i == position;
            }
        }
    }
}
