/*
 * Stores the reader's library in one SQLite database: books in booklist with optional resource
 * data in book_ext, bookshelf layout in shelfitem, plus bookmarks and highlights. One lazily
 * created instance opens the database through Helper, and every operation goes through
 * getDatabase, which reopens it when closed. Book reads join booklist to book_ext and map each row
 * into BookItem or BookItem2, using column helpers that give null or 0 for absent columns.
 * Inserting a book also places it on the shelf, either as a top-level item or inside a folder row
 * named by its class, and that folder row is created on demand. Shelf rows are top-level books,
 * folders or books in a folder, and most shelf updates exclude folder rows so that a book id never
 * matches one.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.book.BookItem2;
import bookmodel.BookCoverInfo;
import c6.DownloadManager2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DBAdapter extends AbsDBAdapter {

    public static final String DB_NAME = "ireader.db";
    /**
     * Helper.onUpgrade is empty, so raising this number runs no migration on existing databases;
     * the create statements use "if not exists", which lets them run again against an existing
     * database without error.
     */
    public static final int DB_VERSION = 1;

    public static final String TABLE_BOOK = "booklist";
    public static final String TABLE_SHELF_ITEM = "shelfitem";
    public static final String TABLE_BOOK_EXT = "book_ext";
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_HIGHLIGHT = "highlight";

    /**
     * These values are also written as the literals 1, 2 and 3 in the SQL below, for example
     * "shelfItemType in (1, 3)", so changing one means changing those queries too.
     */
    public static final int SHELF_TYPE_BOOK = 1;
    public static final int SHELF_TYPE_FOLDER = 2;
    public static final int SHELF_TYPE_BOOK_IN_FOLDER = 3;

    /**
     * Class names that count as the top-level shelf rather than a folder; isFolderTypeBookShelf
     * and queryAllBookWithoutCategory test this same set together with an empty class and "0".
     */
    public static final String CLASS_SHELF = "书架";
    public static final String CLASS_ALL_BOOKS = "全部图书";
    public static final String CLASS_ALL_CLASS = "全部分类";

    private static final String SQL_CREATE_BOOK = "create table if not exists booklist ("
            + "id integer primary key autoincrement, path text, name text, type integer, coverpath text, "
            + "coverusedef integer, charset text, pinyin text, readposition text, readpercent text, readlasttime integer, "
            + "readtotaltime integer, readsummary text, readzoom integer, readoffsetx text, readoffsety text, author text, "
            + "bookid integer, isbn text, pubisher text, publishdate text, class text, tags text, downurl text, "
            + "downtotalsize integer, shelfweight integer, shelfcandel integer, shelfhide integer, downstatus integer, "
            + "newchapcount integer, autoorder integer, bookstatus integer, ext_txt1 text, ext_txt2 text, ext_txt3 text, "
            + "ext_int1 integer, ext_int2 integer, ext_int3 integer)";
    private static final String SQL_CREATE_SHELF_ITEM = "create table if not exists shelfitem ("
            + "shelfItemId integer, shelfItemType integer, shelfItemOrder integer, shelfItemOrderInFolder integer, "
            + "shelfItemClass text, item_ext_txt1 text, item_ext_txt2 text, item_ext_txt3 text, item_ext_int1 integer, "
            + "item_ext_int2 integer, item_ext_int3 integer, item_ext_long1 integer)";
    private static final String SQL_CREATE_BOOK_EXT = "create table if not exists book_ext ("
            + "book_list_id integer primary key, resource_id integer, resource_name text, resource_type integer, "
            + "resource_version integer)";
    private static final String SQL_CREATE_BOOKMARK = "create table if not exists bookmark ("
            + "id integer primary key autoincrement, bookid integer, positon text, summary text, percent real, date integer)";
    private static final String SQL_CREATE_HIGHLIGHT = "create table if not exists highlight ("
            + "id integer primary key, bookid integer, positionS text, positionE text, summary text, remark text, "
            + "color integer, uniquecheck text, style integer)";

    /**
     * Pairs a column name with its SQL type text.
     */
    public static class Field {
        public String name;
        public String type;

        public Field(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs only when the database file does not yet exist, and creates all five tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_BOOK);
            db.execSQL(SQL_CREATE_SHELF_ITEM);
            db.execSQL(SQL_CREATE_BOOK_EXT);
            db.execSQL(SQL_CREATE_BOOKMARK);
            db.execSQL(SQL_CREATE_HIGHLIGHT);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully opened adapter to
     * other threads.
     */
    private static volatile DBAdapter sInstance;

    private Helper mHelper;
    private SQLiteDatabase mDB;

    private DBAdapter() {
    }

    public static DBAdapter getInstance() {
        if (sInstance == null) {
            synchronized (DBAdapter.class) {
                if (sInstance == null) {
                    // The adapter is opened before it is published, so no caller gets an instance
                    // whose database has not been opened yet.
                    DBAdapter adapter = new DBAdapter();
                    adapter.open();
                    sInstance = adapter;
                }
            }
        }
        return sInstance;
    }

    /**
     * synchronized so that concurrent callers do not create two helpers or race on mDB; it returns
     * at once when the database is already open, and otherwise obtains a writable handle, which
     * also reopens after a close.
     */
    public synchronized void open() {
        if (mDB != null && mDB.isOpen()) {
            return;
        }
        if (mHelper == null) {
            mHelper = new Helper(APP.getAppContext());
        }
        mDB = mHelper.getWritableDatabase();
    }

    @Override
    protected SQLiteDatabase getDatabase() {
        // Calling open on every access means a database closed elsewhere is reopened before use
        // instead of failing.
        open();
        return mDB;
    }

    // ---------------------------------------------------------------- common

    public Cursor execRawQuery(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    /**
     * Cursors returned by these query methods belong to the caller, who must close them.
     */
    public Cursor rawQuery(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    public SQLiteStatement compileStatement(String sql) {
        return getDatabase().compileStatement(sql);
    }

    /**
     * Callers use these three as begin, then setTransactionSuccessful, then endTransaction in a
     * finally block; ending without marking success rolls the work back.
     */
    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    /**
     * Returns the first column of the first row, or null when there is no row or the query throws;
     * aggregate queries such as min or max always yield one row, whose value is null when nothing
     * matched.
     */
    private String queryString(String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return null;
    }

    /**
     * Collects the first column of every row; gives an empty list when there are no rows, and if a
     * read throws midway the rows already read are kept.
     */
    private ArrayList<String> queryStrings(String sql, String[] args) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, args);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return list;
    }

    // ---------------------------------------------------------------- booklist

    private static String getString(Cursor c, String column) {
        // A column missing from the cursor reads as null here and as 0 in getInt and getLong, so a
        // misspelled column name silently yields defaults rather than an error.
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static int getInt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getInt(index);
    }

    private static long getLong(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getLong(index);
    }

    /**
     * Reads the cursor's current row without moving it. Several columns map to differently named
     * fields: readsummary to mCurChapName, and ext_int1, ext_int2, ext_int3 to mBookSrc,
     * mCurChapIndex and mHasRead. resource_type and resource_id come from the book_ext join and
     * read as 0 when the book has no such row.
     */
    private BookItem readBookItem(Cursor c) {
        BookItem book = new BookItem();
        book.mID = getLong(c, "id");
        book.mFile = getString(c, "path");
        book.mName = getString(c, "name");
        book.mType = getInt(c, "type");
        book.mCoverPath = getString(c, "coverpath");
        book.mAuthor = getString(c, "author");
        book.mBookID = getInt(c, "bookid");
        book.mReadPosition = getString(c, "readposition");
        book.mReadPercent = getString(c, "readpercent");
        book.mReadTime = getLong(c, "readlasttime");
        book.mClass = getString(c, "class");
        book.mDownStatus = getInt(c, "downstatus");
        book.mDownTotalSize = getInt(c, "downtotalsize");
        book.mAutoOrder = getInt(c, "autoorder");
        book.mBookOverStatus = getInt(c, "bookstatus");
        book.mCurChapName = getString(c, "readsummary");
        book.mBookSrc = getInt(c, "ext_int1");
        book.mCurChapIndex = getInt(c, "ext_int2");
        book.mHasRead = getInt(c, "ext_int3");
        book.mResourceType = getInt(c, "resource_type");
        book.mResourceId = getInt(c, "resource_id");
        book.mDownUrl = getString(c, "downurl");
        book.mNewChapCount = getInt(c, "newchapcount");
        book.mShelfHide = getInt(c, "shelfhide") != 0;
        return book;
    }

    /**
     * The id is left out, so insert gets a fresh autoincrement id and update never changes a row's
     * id; resource fields are not here because saveResourceType writes them to book_ext.
     */
    private ContentValues toValues(BookItem book) {
        ContentValues values = new ContentValues();
        values.put("path", book.mFile);
        values.put("name", book.mName);
        // The value from getPinYin for the name goes into ext_txt3, not into the pinyin column.
        values.put("ext_txt3", SearchLocalBookUtil.getPinYin(book.mName));
        values.put("type", book.mType);
        values.put("coverpath", book.mCoverPath);
        values.put("author", book.mAuthor);
        values.put("bookid", book.mBookID);
        values.put("readposition", book.mReadPosition);
        values.put("readpercent", book.mReadPercent);
        values.put("readlasttime", book.mReadTime);
        values.put("class", book.mClass);
        values.put("downstatus", book.mDownStatus);
        values.put("downtotalsize", book.mDownTotalSize);
        values.put("autoorder", book.mAutoOrder);
        values.put("bookstatus", book.mBookOverStatus);
        values.put("readsummary", book.mCurChapName);
        values.put("ext_int1", book.mBookSrc);
        values.put("ext_int2", book.mCurChapIndex);
        values.put("ext_int3", book.mHasRead);
        values.put("downurl", book.mDownUrl);
        values.put("newchapcount", book.mNewChapCount);
        values.put("shelfhide", book.mShelfHide ? 1 : 0);
        return values;
    }

    /**
     * The left join keeps books that have no book_ext row; the trailing space lets a where or
     * order clause be appended directly.
     */
    private static final String SQL_BOOK = "select b.*, e.resource_id, e.resource_name, e.resource_type, e.resource_version "
            + "from booklist b left join book_ext e on b.id = e.book_list_id ";

    /**
     * Only the first matching row is returned; null when none matches or the query throws.
     */
    private BookItem queryOneBook(String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(SQL_BOOK + where, args);
            if (cursor.moveToFirst()) {
                return readBookItem(cursor);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return null;
    }

    public BookItem queryBook(String path) {
        return queryOneBook("where b.path = ?", new String[]{path});
    }

    public BookItem queryBook(long id) {
        return queryOneBook("where b.id = ?", new String[]{String.valueOf(id)});
    }

    public BookItem queryBookID(int bookId) {
        // When several rows share a bookid, the ordering makes the most recently read one win.
        return queryOneBook("where b.bookid = ? order by b.readlasttime desc", new String[]{String.valueOf(bookId)});
    }

    public BookItem queryBookID(int bookId, int type) {
        return queryOneBook("where b.bookid = ? and b.type = ? order by b.readlasttime desc",
                new String[]{String.valueOf(bookId), String.valueOf(type)});
    }

    public BookItem queryBookIDWithoutPath(int bookId, String path) {
        // String.valueOf turns a null path into the text "null"; rows whose path is NULL never
        // satisfy <> and so are never returned.
        return queryOneBook("where b.bookid = ? and b.path <> ?", new String[]{String.valueOf(bookId), String.valueOf(path)});
    }

    public boolean queryBookIDIsExist(int bookId) {
        // Non-positive ids are answered false without querying.
        if (bookId <= 0) {
            return false;
        }
        return DatabaseUtils.longForQuery(getDatabase(), "select count(*) from booklist where bookid = ?",
                new String[]{String.valueOf(bookId)}) > 0;
    }

    public ArrayList<BookItem> queryALLBook() {
        ArrayList<BookItem> books = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Most recently read first.
            cursor = rawQuery(SQL_BOOK + "order by b.readlasttime desc", null);
            while (cursor.moveToNext()) {
                books.add(readBookItem(cursor));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return books;
    }

    /**
     * Insert-or-update keyed on file path: a book whose non-empty path is already stored reuses
     * that row's id and is updated, with no new shelf entry. A fresh row also gets a shelf entry,
     * and nothing is placed on the shelf when insert returns -1.
     */
    public synchronized long insertBook(BookItem book) {
        if (book == null) {
            return -1;
        }
        BookItem old = TextUtils.isEmpty(book.mFile) ? null : queryBook(book.mFile);
        if (old != null) {
            book.mID = old.mID;
            updateBook(book);
            return book.mID;
        }
        book.mID = getDatabase().insert(TABLE_BOOK, null, toValues(book));
        saveResourceType(book);
        if (book.mID >= 0 && isFolderTypeBookShelf(book.mClass)) {
            // Shelf-like class: the book becomes a top-level item one place before the current
            // first item. With an empty shelf queryFirstOrder gives 1000000, so the first book
            // gets 999999 and the next 999998, putting the newest in front.
            insertShelfItem(book.mID, SHELF_TYPE_BOOK, queryFirstOrder() - 1, -1, CLASS_SHELF);
        } else if (book.mID >= 0) {
            // A named class becomes a folder; its folder row is created only if no folder with
            // that name exists yet, and it goes to the front like a new book.
            if (!queryShelfItemAllClass().contains(book.mClass)) {
                insertShelfItemFolder(book.mClass, queryFirstOrder() - 1);
            }
            // Appended at the end of the folder: an empty folder gives 999999 + 1 = 1000000, then
            // 1000001. shelfItemOrder is -1 for books in folders, and queryFirstOrder ignores
            // these rows.
            insertShelfItem(book.mID, SHELF_TYPE_BOOK_IN_FOLDER, -1, queryLastOrderInFolder(book.mClass) + 1, book.mClass);
        }
        return book.mID;
    }

    private void saveResourceType(BookItem book) {
        // Nothing is written for a failed insert or when both resource fields are 0.
        if (book.mID < 0 || (book.mResourceType == 0 && book.mResourceId == 0)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("book_list_id", book.mID);
        values.put("resource_type", book.mResourceType);
        values.put("resource_id", book.mResourceId);
        // book_list_id is the primary key, so REPLACE overwrites an existing row; since only two
        // resource columns are set, the replaced row's resource_name and resource_version become
        // null.
        getDatabase().insertWithOnConflict(TABLE_BOOK_EXT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int updateBook(BookItem book) {
        // Returns the number of rows changed, 0 for a null book or a negative id.
        if (book == null || book.mID < 0) {
            return 0;
        }
        saveResourceType(book);
        return getDatabase().update(TABLE_BOOK, toValues(book), "id = ?", new String[]{String.valueOf(book.mID)});
    }

    public void deleteBook(long id) {
        String[] args = {String.valueOf(id)};
        SQLiteDatabase db = getDatabase();
        // Removes the book from all three tables; folder rows are excluded from the shelf delete
        // because every folder row has shelfItemId -1.
        db.delete(TABLE_BOOK, "id = ?", args);
        db.delete(TABLE_BOOK_EXT, "book_list_id = ?", args);
        db.delete(TABLE_SHELF_ITEM, "shelfItemId = ? and shelfItemType <> 2", args);
    }

    public boolean deleteBook(String path) {
        BookItem book = queryBook(path);
        if (book == null) {
            return false;
        }
        deleteBook(book.mID);
        return true;
    }

    public void deleteBookByBookId(int bookId) {
        // Ids are collected first and then each row is deleted through deleteBook, so its book_ext
        // and shelf rows go too.
        for (String id : queryStrings("select id from booklist where bookid = ?", new String[]{String.valueOf(bookId)})) {
            deleteBook(Long.parseLong(id));
        }
    }

    /**
     * Matches on path; null when no row matches.
     */
    public String queryBookListClassById(String path) {
        return queryString("select class from booklist where path = ?", new String[]{path});
    }

    public void updateBookClass(long id, String className) {
        ContentValues values = new ContentValues();
        values.put("class", className);
        getDatabase().update(TABLE_BOOK, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Renames a class in booklist only; shelf rows are renamed separately by
     * updateShelfClassByClass.
     */
    public void updateClass(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("class", newName);
        getDatabase().update(TABLE_BOOK, values, "class = ?", new String[]{oldName});
    }

    /**
     * Only store books with a positive bookid are included.
     */
    public String[] queryStoreBookIdsByClass(String className) {
        ArrayList<String> ids = queryStrings("select bookid from booklist where class = ? and bookid > 0",
                new String[]{className});
        return ids.toArray(new String[0]);
    }

    public ArrayList<String> queryShelfItemWithOutAuthor() {
        // An author counts as missing when it is NULL or empty.
        return queryStrings("select bookid from booklist where bookid > 0 and (author is null or author = '')", null);
    }

    public void updateBookAuthor(int bookId, String author) {
        ContentValues values = new ContentValues();
        values.put("author", author);
        // Updates every row that shares this bookid, not just one.
        getDatabase().update(TABLE_BOOK, values, "bookid = ?", new String[]{String.valueOf(bookId)});
    }

    public ArrayList<String> getValidShlefBookIdsFromDao() {
        // Only books placed on the shelf (types 1 and 3) are listed, most recently read first;
        // books in booklist without a shelf row are left out.
        return queryStrings("select b.bookid from shelfitem s join booklist b on s.shelfItemId = b.id "
                + "where s.shelfItemType in (1, 3) and b.bookid > 0 order by b.readlasttime desc", null);
    }

    /**
     * Same selection as getValidShlefBookIdsFromDao, capped at limit and joined with commas, for
     * example "12,7,3"; an empty match gives an empty string.
     */
    public String getBookShelfIds(int limit) {
        ArrayList<String> ids = queryStrings("select b.bookid from shelfitem s join booklist b on s.shelfItemId = b.id "
                + "where s.shelfItemType in (1, 3) and b.bookid > 0 order by b.readlasttime desc limit ?",
                new String[]{String.valueOf(limit)});
        return TextUtils.join(",", ids);
    }

    public Cursor queryCatalogItemById(long id) {
        return rawQuery("select * from book_ext where book_list_id = ?", new String[]{String.valueOf(id)});
    }

    public Cursor queryAllBookWithoutCategory() {
        // Matches the same class set as isFolderTypeBookShelf, that is, books that sit directly on
        // the shelf.
        return rawQuery("select * from booklist where class is null or class in ('', '0', ?, ?, ?) order by readlasttime desc",
                new String[]{CLASS_SHELF, CLASS_ALL_BOOKS, CLASS_ALL_CLASS});
    }

    public Cursor queryShelfItemBooks(String className, String where, String orderBy) {
        // Only className is bound; where and orderBy are inserted into the SQL text as given and
        // must be valid SQL fragments. Without orderBy, books follow their order inside the
        // folder.
        String sql = "select b.* from shelfitem s join booklist b on s.shelfItemId = b.id "
                + "where s.shelfItemType = 3 and s.shelfItemClass = ?"
                + (TextUtils.isEmpty(where) ? "" : " and (" + where + ")")
                + " order by " + (TextUtils.isEmpty(orderBy) ? "s.shelfItemOrderInFolder" : orderBy);
        return rawQuery(sql, new String[]{className});
    }

    public Cursor queryShelfFolderBooks(String sql, String[] args) {
        return rawQuery(sql, args);
    }

    /**
     * Maps the cursor's current row and does not move it; the same value is copied into several
     * alias fields. hasNewChapter and bookFlag derive from newchapcount: 3 gives true and 1, while
     * 0 gives false and 0.
     */
    public BookItem2 creatHolder(Cursor c) {
        if (c == null) {
            return null;
        }
        BookItem2 book = new BookItem2();
        book.id = getInt(c, "id");
        book.keyId = book.id;
        book.recordId = book.id;
        book.bookId = getInt(c, "bookid");
        book.name = getString(c, "name");
        book.bookName = book.name;
        book.type = getInt(c, "type");
        book.bookType = book.type;
        book.path = getString(c, "path");
        book.filePath = book.path;
        book.coverPath = getString(c, "coverpath");
        book.author = getString(c, "author");
        book.bookClass = getString(c, "class");
        book.folderName = book.bookClass;
        book.readPosition = getString(c, "readposition");
        book.readPercent = getString(c, "readpercent");
        book.readSummary = getString(c, "readsummary");
        book.bookStatus = getInt(c, "bookstatus");
        book.newChapterCount = getInt(c, "newchapcount");
        book.hasNewChapter = book.newChapterCount > 0;
        book.bookFlag = book.hasNewChapter ? 1 : 0;
        book.downStatus = getInt(c, "downstatus");
        book.coverInfo = initState(book.path);
        return book;
    }

    /**
     * Reads booklist alone, so no book_ext values are available to creatHolder.
     */
    public BookItem2 queryBookWithHolder(long id) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("select * from booklist where id = ?", new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                return creatHolder(cursor);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(cursor);
        }
        return null;
    }

    /**
     * A null path gives a default BookCoverInfo with no download lookup. Otherwise progress is the
     * downloaded fraction, for example 512 of 2048 bytes gives 0.25, and a total of 0 yields 0
     * instead of dividing by zero; with no download info the cover keeps its constructor defaults.
     */
    public BookCoverInfo initState(String path) {
        if (path == null) {
            return new BookCoverInfo();
        }
        BookCoverInfo coverInfo = new BookCoverInfo(path.hashCode());
        DOWNLOAD_INFO info = DownloadManager2.getInstance().getDownloadInfo(path);
        if (info != null) {
            coverInfo.progress = info.fileTotalSize == 0 ? 0 : ((float) info.fileCurrSize) / info.fileTotalSize;
            coverInfo.status = info.downloadStatus;
        }
        return coverInfo;
    }

    // ---------------------------------------------------------------- shelfitem

    public static boolean isFolderTypeBookShelf(String className) {
        // Empty or null, "0", and the three shelf constants all mean the book sits directly on the
        // shelf rather than in a folder.
        return TextUtils.isEmpty(className) || "0".equals(className) || CLASS_SHELF.equals(className)
                || CLASS_ALL_BOOKS.equals(className) || CLASS_ALL_CLASS.equals(className);
    }

    public boolean queryShelfItemTableExist() {
        // Checks sqlite_master for the table, which lets a caller decide whether createShelfItem
        // is needed.
        return DatabaseUtils.longForQuery(getDatabase(), "select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{TABLE_SHELF_ITEM}) > 0;
    }

    /**
     * Because the statement uses "if not exists", running it when the table already exists
     * succeeds and returns true; false only when execSQL throws.
     */
    public boolean createShelfItem() {
        try {
            getDatabase().execSQL(SQL_CREATE_SHELF_ITEM);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /**
     * Empties shelfitem and booklist only; the other tables keep their rows.
     */
    public void clearBookShelfTable() {
        SQLiteDatabase db = getDatabase();
        db.delete(TABLE_SHELF_ITEM, null, null);
        db.delete(TABLE_BOOK, null, null);
    }

    public void clearShelfItems() {
        getDatabase().delete(TABLE_SHELF_ITEM, null, null);
    }

    /**
     * The class name is stored twice, in shelfItemClass and item_ext_txt1, and
     * updateShelfClassByClass keeps both in step. Returns the new row id or -1.
     */
    public long insertShelfItem(long id, int type, int order, int orderInFolder, String className) {
        ContentValues values = new ContentValues();
        values.put("shelfItemId", id);
        values.put("shelfItemType", type);
        values.put("shelfItemOrder", order);
        values.put("shelfItemOrderInFolder", orderInFolder);
        values.put("shelfItemClass", className);
        values.put("item_ext_txt1", className);
        return getDatabase().insert(TABLE_SHELF_ITEM, null, values);
    }

    /**
     * Folder rows have shelfItemId -1 and orderInFolder -1 and are identified by their type and
     * class name.
     */
    public long insertShelfItemFolder(String className, int order) {
        return insertShelfItem(-1, SHELF_TYPE_FOLDER, order, -1, className);
    }

    public boolean queryShelfItemIsExistById(long id) {
        // The shelfItemType <> 2 filter here and in the updates below keeps folder rows out of id
        // matches.
        return DatabaseUtils.longForQuery(getDatabase(), "select count(*) from shelfitem where shelfItemId = ? and shelfItemType <> 2",
                new String[]{String.valueOf(id)}) > 0;
    }

    public int queryFirstOrder() {
        // Only top-level rows (books and folders) are considered, since books inside folders carry
        // order -1. An empty shelf yields NULL and thus 1000000.
        String min = queryString("select min(shelfItemOrder) from shelfitem where shelfItemType in (1, 2)", null);
        return min == null ? 1000000 : Integer.parseInt(min);
    }

    private int queryLastOrderInFolder(String className) {
        String max = queryString("select max(shelfItemOrderInFolder) from shelfitem where shelfItemType = 3 and shelfItemClass = ?",
                new String[]{className});
        // max returns NULL for an empty folder, giving 999999, so the first book inserted there
        // gets 1000000.
        return max == null ? 999999 : Integer.parseInt(max);
    }

    public ArrayList<String> queryShelfItemAllClass() {
        // Folder names in shelf order.
        return queryStrings("select shelfItemClass from shelfitem where shelfItemType = 2 order by shelfItemOrder", null);
    }

    public LinkedList<String> queryAllClassfy() {
        return new LinkedList<>(queryShelfItemAllClass());
    }

    /**
     * Gives CLASS_SHELF for a top-level book inserted by insertBook, the folder name for a book in
     * a folder, or null if the book has no shelf row.
     */
    public String queryShelfItemClassById(long id) {
        return queryString("select shelfItemClass from shelfitem where shelfItemId = ? and shelfItemType <> 2",
                new String[]{String.valueOf(id)});
    }

    public void deleteShelfItemBookById(long id) {
        getDatabase().delete(TABLE_SHELF_ITEM, "shelfItemId = ? and shelfItemType <> 2", new String[]{String.valueOf(id)});
    }

    /**
     * Changes position, folder and type together; for example, moving a book into a folder means
     * type 3, the folder name and an order inside it.
     */
    public void updateShelfItemAll(long id, String className, int orderInFolder, int order, int type) {
        ContentValues values = new ContentValues();
        values.put("shelfItemClass", className);
        values.put("shelfItemOrderInFolder", orderInFolder);
        values.put("shelfItemOrder", order);
        values.put("shelfItemType", type);
        getDatabase().update(TABLE_SHELF_ITEM, values, "shelfItemId = ? and shelfItemType <> 2", new String[]{String.valueOf(id)});
    }

    public void updateShelfOrderById(long id, int order) {
        ContentValues values = new ContentValues();
        values.put("shelfItemOrder", order);
        getDatabase().update(TABLE_SHELF_ITEM, values, "shelfItemId = ? and shelfItemType <> 2", new String[]{String.valueOf(id)});
    }

    public void updateShelfOrderInFolderById(long id, int order) {
        ContentValues values = new ContentValues();
        values.put("shelfItemOrderInFolder", order);
        getDatabase().update(TABLE_SHELF_ITEM, values, "shelfItemId = ? and shelfItemType <> 2", new String[]{String.valueOf(id)});
    }

    /**
     * Targets the folder row only, which moves the whole folder on the shelf.
     */
    public void updateShelfOrderByClass(String className, int order) {
        ContentValues values = new ContentValues();
        values.put("shelfItemOrder", order);
        getDatabase().update(TABLE_SHELF_ITEM, values, "shelfItemClass = ? and shelfItemType = 2", new String[]{className});
    }

    /**
     * Renames every row with that class, both the folder row and the books inside it; booklist is
     * renamed separately by updateClass.
     */
    public void updateShelfClassByClass(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("shelfItemClass", newName);
        values.put("item_ext_txt1", newName);
        getDatabase().update(TABLE_SHELF_ITEM, values, "shelfItemClass = ?", new String[]{oldName});
    }

    public void updateShelftype(long id, int type) {
        ContentValues values = new ContentValues();
        values.put("shelfItemType", type);
        getDatabase().update(TABLE_SHELF_ITEM, values, "shelfItemId = ? and shelfItemType <> 2", new String[]{String.valueOf(id)});
    }

    /**
     * Shelf-like names are never removed. A folder row is deleted only once no book rows with its
     * class remain.
     */
    public void deleteFolderIfIsEmpty(String className) {
        if (isFolderTypeBookShelf(className)) {
            return;
        }
        long count = DatabaseUtils.longForQuery(getDatabase(),
                "select count(*) from shelfitem where shelfItemType = 3 and shelfItemClass = ?", new String[]{className});
        if (count == 0) {
            getDatabase().delete(TABLE_SHELF_ITEM, "shelfItemType = 2 and shelfItemClass = ?", new String[]{className});
        }
    }

    public void deleteFolderIfIsEmpty(List<String> classNames) {
        if (classNames == null) {
            return;
        }
        for (String className : classNames) {
            deleteFolderIfIsEmpty(className);
        }
    }

    /**
     * Same as deleteFolderIfIsEmpty for each name; a null list is ignored.
     */
    public void clearInvalidClass(List<String> classNames) {
        deleteFolderIfIsEmpty(classNames);
    }

    /**
     * Returns whichever book comes first on the shelf, bookId on a tie, or an empty string if
     * either has no shelf row. Example: order 999998 for the bookId and 999999 for the path
     * returns bookId. Books inside folders have order -1 and so compare as first.
     */
    public String compareOrderByBookId(String bookId, String path) {
        String orderById = queryString("select s.shelfItemOrder from shelfitem s join booklist b on s.shelfItemId = b.id "
                + "where b.bookid = ? and s.shelfItemType <> 2", new String[]{bookId});
        String orderByPath = queryString("select s.shelfItemOrder from shelfitem s join booklist b on s.shelfItemId = b.id "
                + "where b.path = ? and s.shelfItemType <> 2", new String[]{path});
        if (orderById == null || orderByPath == null) {
            return "";
        }
        return Long.parseLong(orderById) <= Long.parseLong(orderByPath) ? bookId : path;
    }

    // ---------------------------------------------------------------- bookmark

    public ArrayList<BookMark> queryBookMarksA(long bookRowId) {
        ArrayList<BookMark> marks = new ArrayList<>();
        Cursor c = null;
        try {
            // The bookmark bookid holds the booklist row id, not the store bookid; newest first.
            c = rawQuery("select * from bookmark where bookid = ? order by date desc", new String[]{String.valueOf(bookRowId)});
            while (c.moveToNext()) {
                BookMark mark = new BookMark();
                mark.mID = getLong(c, "id");
                mark.mBookID = getLong(c, "bookid");
                mark.mPositon = getString(c, "positon");
                mark.mSummary = getString(c, "summary");
                mark.mPercent = c.getFloat(c.getColumnIndex("percent"));
                mark.mDate = getLong(c, "date");
                marks.add(mark);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(c);
        }
        return marks;
    }

    public long insertBookMark(BookMark mark) {
        ContentValues values = new ContentValues();
        values.put("bookid", mark.mBookID);
        values.put("positon", mark.mPositon);
        values.put("summary", mark.mSummary);
        values.put("percent", mark.mPercent);
        values.put("date", mark.mDate);
        // Writes the new row id back into the mark, -1 if the insert failed.
        mark.mID = getDatabase().insert(TABLE_BOOKMARK, null, values);
        return mark.mID;
    }

    public void deleteBookMark(long id) {
        getDatabase().delete(TABLE_BOOKMARK, "id = ?", new String[]{String.valueOf(id)});
    }

    public boolean deleteBookMarkByBookId(long bookRowId) {
        // true when at least one bookmark was removed.
        return getDatabase().delete(TABLE_BOOKMARK, "bookid = ?", new String[]{String.valueOf(bookRowId)}) > 0;
    }

    // ---------------------------------------------------------------- highlight

    private BookHighLight readHighLight(Cursor c) {
        BookHighLight highLight = new BookHighLight();
        highLight.id = getLong(c, "id");
        highLight.bookId = getLong(c, "bookid");
        highLight.positionS = getString(c, "positionS");
        highLight.positionE = getString(c, "positionE");
        highLight.summary = getString(c, "summary");
        highLight.remark = getString(c, "remark");
        highLight.color = getInt(c, "color");
        // The uniquecheck column maps to the unique field.
        highLight.unique = getString(c, "uniquecheck");
        highLight.style = getLong(c, "style");
        return highLight;
    }

    private BookHighLight queryOneHighLight(String where, String[] args) {
        Cursor c = null;
        try {
            c = rawQuery("select * from highlight where " + where, args);
            if (c.moveToFirst()) {
                return readHighLight(c);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(c);
        }
        return null;
    }

    public BookHighLight queryHighLightByKeyID(long id) {
        return queryOneHighLight("id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Matches by book and uniquecheck value; null when no row matches.
     */
    public LocalIdeaBean queryHighLightByUnique(long bookId, String unique) {
        return queryOneHighLight("bookid = ? and uniquecheck = ?", new String[]{String.valueOf(bookId), unique});
    }

    /**
     * Works as an upsert: id is written explicitly, so an existing row with that id is replaced
     * whole and otherwise a new row is added. Returns the row id, -1 on failure, or 0 for a null
     * highlight.
     */
    public long updateHighLight(BookHighLight highLight) {
        if (highLight == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("id", highLight.id);
        values.put("bookid", highLight.bookId);
        values.put("positionS", highLight.positionS);
        values.put("positionE", highLight.positionE);
        values.put("summary", highLight.summary);
        values.put("remark", highLight.remark);
        values.put("color", highLight.color);
        values.put("uniquecheck", highLight.unique);
        values.put("style", highLight.style);
        return getDatabase().insertWithOnConflict(TABLE_HIGHLIGHT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- tasks

    public void uploadAddBookshelfTask() {
        // The task is registered before uploading, so this upload includes it.
        TaskMgr.getInstance().addFeatureTask(TaskMgr.FEATURE_ADD_BOOKSHELF);
        TaskMgr.getInstance().uploadTasks();
    }
}
