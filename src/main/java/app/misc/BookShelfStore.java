/*
 * Loads the bookshelf from the SQLite tables shelfitem, booklist and book_ext into in-memory
 * lists, and writes a shelf list back to those tables. reload() empties the book list, builds the
 * top-level entries with loadShelfEntries, then groups folder members with loadFolderBooks; both
 * turn each joined row into a BookItem2 through readBook. readBook looks up column positions once
 * and keeps them in static fields shared by every instance and every query, because all queries
 * select the same joined columns. localBookCount is reset by the first loader and added to by the
 * second, so the two must run in that order. saveShelf clears the shelf table, inserts every entry
 * in one transaction and then notifies BookShelf.
 */
package app.misc;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.ShelfItem;
import bookmodel.BookCoverInfo;
import c5.BookOfflineHelper;
import app.book.BookItem2;
import player.PluginManager2;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书架储存类，加载、保存书架书籍
 */
public class BookShelfStore {
    /**
     * A value of -1 means the shelfitem column positions have not been looked up yet;
     * readShelfItem resolves all five of them together the first time it sees a cursor.
     */
    public int shelfItemIdIndex = -1;//书架书籍ID的下标
    public int shelfItemTypeIndex;//书架书籍类型的下标
    public int shelfItemOrderIndex;//最外层的排序
    public int shelfItemOrderInFolderIndex;//书籍在文件夹所在的排序

    public int shelfItemClassIndex;//书籍文件夹的ID
    /**
     * Uses the same -1 marker as shelfItemIdIndex, but for the four resource columns that
     * readResourceFields reads again for type-5 books.
     */
    public int resourceTypeIndex = -1;//资源类型的下标
    public int resourceNameIndex;//资源名字的下标
    public int resourceIdIndex;//资源id的下标
    public int resourceVersionIndex;//资源的版本


    /**
     * Counts loaded books whose bookId is above zero, across top-level entries and folder members.
     * Only loadShelfEntries resets it to zero, and loadFolderBooks then adds to it.
     */
    public int localBookCount;
    /**
     * Stays null when the query returns no type-2 row, so callers of getSeparatorIndexes can get
     * null rather than an empty set.
     */
    public HashSet<Integer> separatorIndexes;//类型为2的条目在书架列表中的下标
    public CopyOnWriteArrayList<BookShelf.ShelfEntry> shelfEntries;// 【1】书架 -》 储存在书架数据库读取出来的书籍信息，是个集合
    public CopyOnWriteArrayList<BookShelf.ShelfEntry> folderEntries;// 【2】文件夹列表
    public ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>> folderBooks; //【3】文件夹里面的书籍信息
    /**
     * readBook adds to this list only for rows of type 26 or 27, and does so later on the UI
     * thread. A read of the list straight after reload may therefore not yet show those books.
     */
    public CopyOnWriteArrayList<BookItem2> books = new CopyOnWriteArrayList<BookItem2>(); //【4】书籍信息


    public void clearBooks() {
        books.clear();
    }

    /**
     * This static accessor lets the anonymous Runnable in readBook reach the list of the store
     * that created it.
     */
    public static CopyOnWriteArrayList<BookItem2> bookListOf(BookShelfStore store) {
        return store.books;
    }


    /**
     * 从数据库里加载书架类
     */
    private CopyOnWriteArrayList<BookShelf.ShelfEntry> loadShelfEntries() {

        // The cursor is declared outside the try block so that the finally block can close it even
        // when the query or a row read throws.
        Cursor c = null;
        CopyOnWriteArrayList<BookShelf.ShelfEntry> entryTemp = null;
        // Resetting here makes a reload start its count at zero, because loadFolderBooks only adds
        // to the count.
        localBookCount = 0;
        separatorIndexes = null;

        try {
            //查询有效的书籍；
            String sql = "select * from shelfitem x "
                    + " left join booklist y "
                    + " on x.shelfItemId=y.id"
                    + " left join book_ext z "
                    + " on y.id= z.book_list_id"
                    + " where shelfItemType <> 3 and shelfItemOrder"
                    + " order by shelfItemOrder";

            // The query skips type-3 rows (books inside folders); loadFolderBooks loads those rows
            // on its own.
            c = DBAdapter.getInstance().rawQuery(sql, null);


            // order is the index that the next entry will take in entryTemp. It rises only when an
            // entry is added, so separator positions match list positions.
            int order = 0;
            if (folderEntries == null) {
                folderEntries = new CopyOnWriteArrayList<BookShelf.ShelfEntry>();
            }
            // The folder list is cleared and refilled in place, so every holder of the
            // getFolderEntries reference sees the new contents.
            folderEntries.clear();
            // entryTemp is created before the loop, so an exception part-way through returns the
            // rows read so far; an exception before this point returns null.
            entryTemp = new CopyOnWriteArrayList<BookShelf.ShelfEntry>();
            if (c != null) {
                while (c.moveToNext()) {
                    BookShelf.ShelfEntry entry = new BookShelf.ShelfEntry();
                    entry.item = readShelfItem(c);//读取出书架信息
                    // Separators are stored with only their shelf item and no book. For example,
                    // rows of types 1, 4, 2, 1 give entries at indexes 0, 1 and 2, and
                    // separatorIndexes becomes {1}, because the type-4 row is left out.
                    if (entry.item.type == 2) { //分割文件夹  【1】
                        if (separatorIndexes == null) {
                            separatorIndexes = new HashSet<Integer>();
                        }
                        separatorIndexes.add(order);

                    } else {
                        entry.book = readBook(c);//从数据库读取出来
                        readResourceFields(entry.book, c);

                        // Type-4 rows go only to folderEntries. The continue statement skips both
                        // the add and order++, so they take no position in the top-level list.
                        if (entry.item.type == 4) { // 【2】
                            folderEntries.add(entry);
                            continue;
                        } else {
                            if (entry.book.bookId > 0)//书本Id大于零才算
                                localBookCount++;
                        }
                    }
                    entryTemp.add(entry);
                    order++;
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(c);
        }
        return entryTemp;
    }


    /**
     * Returns a map from folder id to that folder's books, in folder order. The map is empty when
     * there are no rows; it is null only if an exception happens before the map is created.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>> loadFolderBooks() {

        Cursor c = null;
        ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>> map = null;
        try {
            String sql = "select * from shelfitem x "
                    + " left join booklist y "
                    + " on x.shelfItemId= y.id"
                    + " left join book_ext z "
                    + " on y.id= z.book_list_id"
                    + " where shelfItemType = 3 and shelfItemType <> 4 and shelfItemOrder <> 100000000"
                    + " order by shelfItemOrderInFolder";

            c = DBAdapter.getInstance().rawQuery(sql, null);


            map = new ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>>();
            if (c != null) {
                while (c.moveToNext()) {

                    // This branch runs only if the index is still -1. Once readShelfItem has set
                    // shelfItemClassIndex, that position is reused here.
                    if (shelfItemClassIndex == -1) {
                        shelfItemClassIndex = c.getColumnIndex("shelfItemId");
                    }
                    String folderId = c.getString(shelfItemClassIndex);

                    // The first row of each folder creates that folder's list. Later rows with the
                    // same id add to it, keeping the shelfItemOrderInFolder order given by the
                    // query.
                    CopyOnWriteArrayList<BookItem2> folderBooks = map.get(folderId);// 查找ID为folderId的书籍
                    if (folderBooks == null) {
                        folderBooks = new CopyOnWriteArrayList<BookItem2>();
                        map.put(folderId, folderBooks);
                    }

                    BookItem2 book = readBook(c);
                    readResourceFields(book, c);
                    // readBook, as shown, always returns a new object. The check guards the add
                    // and the count, not the two calls above it.
                    if (book != null) {
                        folderBooks.add(book);

                        if (book.bookId > 0) {
                            localBookCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            Util.close(c);
        }

        return map;

    }


    /**
     * 从数据库中读取书籍信息
     */
    public BookItem2 readBook(Cursor c) {

        // All column positions are resolved on the first call, with idColumn set to -1 as the
        // marker. Later calls reuse them, which assumes every cursor has the same column layout.
        // queryBooksInFolder resets the marker to force a fresh lookup.
        final BookItem2 book = new BookItem2();
        if (idColumn == -1) {
            idColumn = c.getColumnIndex("id");
            nameColumn = c.getColumnIndex("name");
            typeColumn = c.getColumnIndex("type");
            coverUseDefColumn = c.getColumnIndex("coverusedef");
            coverPathColumn = c.getColumnIndex("coverpath");
            pathColumn = c.getColumnIndex("path");
            bookIdColumn = c.getColumnIndex("bookid");
            newChapterCountColumn = c.getColumnIndex("newchapcount");
            authorColumn = c.getColumnIndex("author");
            readSummaryColumn = c.getColumnIndex("readsummary");
            readPositionColumn = c.getColumnIndex("readposition");
            readPercentColumn = c.getColumnIndex("readpercent");
            classColumn = c.getColumnIndex("class");
            shelfItemOrderColumn = c.getColumnIndex("shelfItemOrder");
            shelfItemOrderInFolderColumn = c.getColumnIndex("shelfItemOrderInFolder");
            downTotalSizeColumn = c.getColumnIndex("downtotalsize");
            resourceIdColumn = c.getColumnIndex("resource_id");
            resourceNameColumn = c.getColumnIndex("resource_name");
            resourceTypeColumn = c.getColumnIndex("resource_type");
            resourceVersionColumn = c.getColumnIndex("resource_version");
            extTxt3Column = c.getColumnIndex("ext_txt3");
            extTxt2Column = c.getColumnIndex("ext_txt2");
            extInt1Column = c.getColumnIndex("ext_int1");
            extInt2Column = c.getColumnIndex("ext_int2");
            charsetColumn = c.getColumnIndex("charset");
            pinyinColumn = c.getColumnIndex("pinyin");
            readLastTimeColumn = c.getColumnIndex("readlasttime");
            readZoomColumn = c.getColumnIndex("readzoom");
            readOffsetXColumn = c.getColumnIndex("readoffsetx");
            readOffsetYColumn = c.getColumnIndex("readoffsety");
            isbnColumn = c.getColumnIndex("isbn");
            publisherColumn = c.getColumnIndex("pubisher");
            publishDateColumn = c.getColumnIndex("publishdate");
            tagsColumn = c.getColumnIndex("tags");
            downStatusColumn = c.getColumnIndex("downstatus");
            downUrlColumn = c.getColumnIndex("downurl");

            shelfCanDelColumn = c.getColumnIndex("shelfcandel");
            shelfWeightColumn = c.getColumnIndex("shelfweight");
            shelfHideColumn = c.getColumnIndex("shelfhide");
            autoOrderColumn = c.getColumnIndex("autoorder");
            bookStatusColumn = c.getColumnIndex("bookstatus");
            readTotalTimeColumn = c.getColumnIndex("readtotaltime");
            extTxt1Column = c.getColumnIndex("ext_txt1");
        }

        book.id = c.getInt(idColumn);
        book.bookId = c.getInt(bookIdColumn);
        book.name = c.getString(nameColumn);
        book.bookName = book.name;
        book.type = c.getInt(typeColumn);
        book.bookType = book.type;
        // defaultCover is true when the coverusedef column holds 1.
        book.defaultCover = c.getInt(coverUseDefColumn) == 1;
        book.coverPath = c.getString(coverPathColumn);
        book.path = c.getString(pathColumn);
        // The shelf reads the file under filePath (BookShelfFragment, BookImageView), as DBAdapter fills it.
        book.filePath = book.path;
        book.newChapterCount = c.getInt(newChapterCountColumn);
        // A count of 3 gives true; a count of 0 gives false.
        book.hasNewChapter = book.newChapterCount > 0;
        book.author = c.getString(authorColumn);
        book.readSummary = c.getString(readSummaryColumn);
        book.readPosition = c.getString(readPositionColumn);
        book.readPercent = c.getString(readPercentColumn);

        book.bookClass = c.getString(classColumn);//对应文件夹的ID
        // The order columns are read as longs, which holds the 1000000-based values that saveShelf
        // writes.
        book.shelfOrder = c.getLong(shelfItemOrderColumn);
        book.shelfOrderInFolder = c.getLong(shelfItemOrderInFolderColumn);
        book.downTotalSize = c.getInt(downTotalSizeColumn);
        book.resourceId = c.getInt(resourceIdColumn);
        book.resourceName = c.getString(resourceNameColumn);
        book.resourceType = c.getInt(resourceTypeColumn);
        // Only resource types that CartoonTool reports as cartoons get the offline cartoon tag;
        // every other type gets null.
        book.cartoonTag = CartoonTool.isCartoon(book.resourceType) ? BookOfflineHelper.CARTOON_TAG : null;
        book.resourceVersion = c.getInt(resourceVersionColumn);
        book.extTxt3 = c.getString(extTxt3Column);
        book.extInt1 = c.getInt(extInt1Column);
        book.charset = c.getString(charsetColumn);
        book.pinyin = c.getString(pinyinColumn);
        book.readLastTime = c.getString(readLastTimeColumn);
        book.readZoom = c.getInt(readZoomColumn);
        book.readOffsetX = c.getString(readOffsetXColumn);
        book.readOffsetY = c.getString(readOffsetYColumn);
        book.isbn = c.getString(isbnColumn);
        book.publisher = c.getString(publisherColumn);
        book.publishDate = c.getString(publishDateColumn);
        book.tags = c.getString(tagsColumn);
        book.downStatus = c.getInt(downStatusColumn);
        book.downUrl = c.getString(downUrlColumn);

        // Any positive stored value means true, so 1 and 2 both give a deletable, hidden or
        // similar flag; 0 or NULL gives false.
        book.shelfCanDel = c.getInt(shelfCanDelColumn) > 0;
        book.shelfWeight = c.getInt(shelfWeightColumn);
        book.shelfHide = c.getInt(shelfHideColumn) > 0;
        book.autoOrder = c.getInt(autoOrderColumn);
        book.bookStatus = c.getInt(bookStatusColumn);
        book.readTotalTime = c.getInt(readTotalTimeColumn);
        book.extTxt1 = c.getString(extTxt1Column);
        book.extTxt2 = c.getString(extTxt2Column);


        book.extInt2 = c.getInt(extInt2Column);

        // A row with bookId 0 gets an empty cover info, unless its type is 29. Every other row
        // gets its cover state from DBAdapter.initState using the stored path.
        if (book.bookId == 0 && book.type != 29) {
            book.coverInfo = new BookCoverInfo();
        } else {
            book.coverInfo = DBAdapter.getInstance().initState(book.path);//读取出书籍相关的信息
        }

        if (book.type == 27 || book.type == 26) {
            // The work is posted to the UI thread, so the plugin lookup and the add to books run
            // after readBook has returned the finished item.
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                public void run() {

                    BookItem2 bookItem = book;

                    // pluginBook is true only when PluginManager2 reports type 3 for this bookId.
                    book.pluginBook = PluginManager2.getInstance().getBookType(book.bookId) == 3;

                    bookListOf(BookShelfStore.this).add(bookItem);
                }
            });
        }

        LOG.D("season", "===================");
        LOG.D("season", "holder:" + book.toString());
        LOG.D("season", "===================");
        // These three values are worked out by BookShelf from fields already filled above, so they
        // must come after every column read.
        book.lastUpdate = BookShelf.getInstance().resolveLastUpdate(book);
        book.progress = BookShelf.getInstance().resolveProgress(book);
        book.readStatus = BookShelf.getInstance().resolveReadStatus(book);

        return book;
    }


    /**
     * Only type-5 books are affected. Their resource type, name, id and version are read a second
     * time through this class's own cached indexes, overwriting what readBook stored.
     */
    private void readResourceFields(BookItem2 book, Cursor c) {
        if (book != null && book.type == 5) {
            if (resourceTypeIndex == -1) {
                resourceTypeIndex = c.getColumnIndex("resource_type");
                resourceNameIndex = c.getColumnIndex("resource_name");
                resourceIdIndex = c.getColumnIndex("resource_id");
                resourceVersionIndex = c.getColumnIndex("resource_version");
            }

            book.resourceType = c.getInt(resourceTypeIndex);
            book.resourceName = c.getString(resourceNameIndex);
            book.resourceId = c.getInt(resourceIdIndex);
            book.resourceVersion = c.getInt(resourceVersionIndex);
        }
    }


    /**
     * 从书架中读取出条目的类型、排序和所属文件夹；
     */
    private ShelfItem readShelfItem(Cursor c) {
        // The type comes from shelfItemType. The shelf order is kept in flags, the order inside a
        // folder in count, and the folder id from shelfItemClass in name.
        ShelfItem item = new ShelfItem();

        if (shelfItemIdIndex == -1) {
            shelfItemIdIndex = c.getColumnIndex("shelfItemId");// 书籍的id
            shelfItemTypeIndex = c.getColumnIndex("shelfItemType");
            shelfItemOrderIndex = c.getColumnIndex("shelfItemOrder");
            shelfItemOrderInFolderIndex = c.getColumnIndex("shelfItemOrderInFolder");
            shelfItemClassIndex = c.getColumnIndex("shelfItemClass");
        }

        item.type = c.getInt(shelfItemTypeIndex);
        item.flags = c.getInt(shelfItemOrderIndex);
        item.count = c.getInt(shelfItemOrderInFolderIndex);
        item.name = c.getString(shelfItemClassIndex);

        return item;
    }

    public ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>> getFolderBooks() {
        return folderBooks;
    }

    /**
     * Runs its own query for one folder, passing the folder id as a bound argument. The books come
     * back in shelfItemOrderInFolder order, and the count and shared lists are left unchanged.
     */
    public CopyOnWriteArrayList<BookItem2> queryBooksInFolder(String folderId) {

        String sql = "select * from shelfitem x "
                + " left join booklist y "
                + " on x.shelfItemId= y.id"
                + " left join book_ext z "
                + " on y.id= z.book_list_id"
                + " where shelfItemType = 3 and shelfItemType = 3 and shelfItemOrder <> 100000000"
                + " and shelfItemClass=? order by shelfItemOrderInFolder";

        Cursor c = DBAdapter.getInstance().rawQuery(sql, new String[]{folderId});

        CopyOnWriteArrayList<BookItem2> folderBooks = new CopyOnWriteArrayList<BookItem2>();

        // Setting the marker to -1 makes readBook resolve every column position again against this
        // cursor.
        idColumn = -1;
        // When rawQuery gives no cursor, an empty list is returned, never null.
        if (c == null) {
            return folderBooks;
        }
        while (c.moveToNext()) {
            folderBooks.add(readBook(c));
        }
        Util.close(c);
        return folderBooks;
    }


    /**
     * 插入书籍信息
     */
    private long insertBook(SQLiteStatement stmt, BookItem2 book, String folderId) {
        // Without clearing, a value bound for the previous book would remain wherever
        // bindNonEmptyString skips an empty field for this book.
        stmt.clearBindings();
        bindNonEmptyString(stmt, 2, book.getKey());
        bindNonEmptyString(stmt, 3, book.name);
        bindNonEmptyString(stmt, 4, String.valueOf(book.type));
        bindNonEmptyString(stmt, 5, book.coverPath);
        stmt.bindLong(6, book.defaultCover ? 1 : 0);
        bindNonEmptyString(stmt, 7, book.charset);
        bindNonEmptyString(stmt, 8, book.getSearchKey());
        bindNonEmptyString(stmt, 9, book.readPosition);
        bindNonEmptyString(stmt, 10, book.readPercent);
        bindNonEmptyString(stmt, 11, book.readLastTime);
        stmt.bindLong(12, book.readTotalTime);
        bindNonEmptyString(stmt, 13, book.readSummary);
        stmt.bindLong(14, book.readZoom);
        bindNonEmptyString(stmt, 15, book.readOffsetX);
        bindNonEmptyString(stmt, 16, book.readOffsetY);
        bindNonEmptyString(stmt, 17, book.author);
        stmt.bindLong(18, book.bookId);     // bookid
        bindNonEmptyString(stmt, 19, book.isbn);
        bindNonEmptyString(stmt, 20, book.publisher);
        bindNonEmptyString(stmt, 21, book.publishDate);// 书籍出版日期
        bindNonEmptyString(stmt, 22, folderId); // 对应文件夹的ID
        bindNonEmptyString(stmt, 23, book.tags);
        bindNonEmptyString(stmt, 24, book.downUrl);
        stmt.bindLong(25, book.downTotalSize);
        stmt.bindLong(26, book.shelfWeight);
        stmt.bindLong(27, book.shelfCanDel ? 1 : 0);
        stmt.bindLong(28, book.shelfHide ? 1 : 0);
        stmt.bindLong(29, book.downStatus);
        stmt.bindLong(30, book.newChapterCount);
        stmt.bindLong(31, book.autoOrder);
        stmt.bindLong(32, book.bookStatus);
        bindNonEmptyString(stmt, 33, book.extTxt1);
        bindNonEmptyString(stmt, 34, book.extTxt2);
        bindNonEmptyString(stmt, 35, book.getSummaryKey());
        // executeInsert returns the new rowid, or -1 if the insert fails, and that -1 is passed on
        // as the shelf row's book reference.
        stmt.bindLong(36, book.extInt1);
        long bookRowId = stmt.executeInsert();
        return bookRowId;
    }

    /**
     * 插入书架信息
     */
    private long insertShelfItem(SQLiteStatement stmt, long bookRowId, int type, int order,
                                 int orderInFolder, String folderId, String folderPinyin) {
        // Binds six of the twelve shelfitem placeholders; the other six are inserted as NULL.
        stmt.clearBindings();
        stmt.bindLong(1, bookRowId); //对于文件夹，bookRowId是-1
        stmt.bindLong(2, type);
        stmt.bindLong(3, order);
        stmt.bindLong(4, orderInFolder);
        bindNonEmptyString(stmt, 5, folderId);
        bindNonEmptyString(stmt, 6, folderPinyin);
        long shelfItemId = stmt.executeInsert();
        return shelfItemId;
    }

    /**
     * A null or empty value leaves the position unbound, so it is stored as NULL. An empty
     * readPercent, for example, reads back through getString as null rather than as an empty
     * string.
     */
    private void bindNonEmptyString(SQLiteStatement stmt, int idx, String value) {
        if (!TextUtils.isEmpty(value)) {
            stmt.bindString(idx, value);
        }
    }


    /**
     * These statics hold the column positions resolved by readBook. They are shared by all
     * instances and use -1 to mean not yet resolved.
     */
    public static int idColumn = -1;
    public static int nameColumn = -1;
    public static int typeColumn = -1;
    public static int coverUseDefColumn = -1;
    public static int coverPathColumn = -1;
    public static int pathColumn = -1;
    public static int bookIdColumn = -1;
    public static int newChapterCountColumn = -1;
    public static int authorColumn = -1;
    public static int readSummaryColumn = -1;
    public static int readPositionColumn = -1;
    public static int readPercentColumn = -1;
    public static int classColumn = -1;
    public static int shelfItemOrderColumn = -1;
    public static int shelfItemOrderInFolderColumn = -1;
    public static int downTotalSizeColumn = -1;
    public static int resourceIdColumn = -1;
    public static int resourceNameColumn = -1;
    public static int resourceTypeColumn = -1;
    public static int resourceVersionColumn = -1;
    public static int extTxt3Column = -1;
    public static int extTxt2Column = -1;
    public static int extInt1Column = -1;
    public static int extInt2Column = -1;
    public static int charsetColumn = -1;
    public static int pinyinColumn = -1;
    public static int readLastTimeColumn = -1;
    public static int readZoomColumn = -1;
    public static int readOffsetXColumn = -1;
    public static int readOffsetYColumn = -1;
    public static int isbnColumn = -1;
    public static int publisherColumn = -1;
    public static int publishDateColumn = -1;
    public static int tagsColumn = -1;
    public static int downStatusColumn = -1;
    public static int downUrlColumn = -1;
    public static int shelfCanDelColumn = -1;
    public static int shelfWeightColumn = -1;
    public static int shelfHideColumn = -1;
    public static int autoOrderColumn = -1;
    public static int bookStatusColumn = -1;
    public static int readTotalTimeColumn = -1;
    public static int extTxt1Column = -1;
    public static int unusedColumn = -1;


    public int getLocalBookCount() {
        return localBookCount;
    }

    public CopyOnWriteArrayList<BookShelf.ShelfEntry> getShelfEntries() {
        return shelfEntries;
    }

    public CopyOnWriteArrayList<BookShelf.ShelfEntry> getFolderEntries() {
        return folderEntries;
    }

    public CopyOnWriteArrayList<BookItem2> getBooks() {
        return books;
    }

    public HashSet<Integer> getSeparatorIndexes() {
        return separatorIndexes;
    }

    /**
     * The order of the calls matters: clearing books first keeps books from the last load from
     * piling up; loadShelfEntries resets localBookCount and fills folderEntries; loadFolderBooks
     * then adds the folder books to the count.
     */
    public void reload() {
        this.clearBooks();
        this.shelfEntries = this.loadShelfEntries();
        this.folderBooks = this.loadFolderBooks();

    }


    /**
     * An empty or null list still clears the shelf table, because the loop over the empty list
     * inserts nothing.
     */
    public void saveShelf(List<BookShelf.ShelfEntry> entries) {
        // Deleting and inserting inside one transaction means that if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the whole save back.
        DBAdapter.getInstance().beginTransaction();
        try {
            DBAdapter.getInstance().clearBookShelfTable();
            if (entries == null || entries.size() == 0) {
                entries = Collections.emptyList();
            }

            SQLiteStatement shelfItemStmt = DBAdapter.getInstance().compileStatement("insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);");
            SQLiteStatement bookStmt = DBAdapter.getInstance().compileStatement("insert into booklist values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

            // Top-level order starts at 1000000 and rises before each use, so the first entry is
            // stored as 1000001 and the third as 1000003.
            int order = 1000000;
            for (final BookShelf.ShelfEntry entry : entries) {
                order++;
                // A type-2 entry is saved as its member books first. Each is a type-3 row with
                // order -1 and an orderInFolder from 1000000 upward, followed by one type-2 row
                // with no book (id -1) that carries the entry's order.
                if (entry.item.type == 2) {
                    int orderInFolder = 1000000; // 排序
                    for (final BookItem2 book : entry.books) {
                        long bookRowId = insertBook(bookStmt, book, entry.item.name);
                        insertShelfItem(shelfItemStmt, bookRowId, 3, -1, orderInFolder, entry.item.name, entry.item.getPinyin());
                        orderInFolder++;
                    }
                    insertShelfItem(shelfItemStmt, -1, 2, order, -1, entry.item.name, entry.item.getPinyin());
                } else {
                    // Every other entry is saved as a single type-1 shelf row linked to its newly
                    // inserted booklist row.
                    long bookRowId = insertBook(bookStmt, entry.book, entry.item.name);
                    insertShelfItem(shelfItemStmt, bookRowId, 1, order, -1, entry.item.name, entry.item.getPinyin());
                }
            }
            DBAdapter.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            LOG.e(e);
        }
        // This runs after the catch block, so it runs whether the inserts succeed or fail; the
        // listeners are then told that the shelf changed.
        DBAdapter.getInstance().endTransaction();
        BookShelf.getInstance().notifyShelfChanged();
    }

}
