/*
 * Wraps a shelf book Cursor: the constructor looks up each column index by name once and caches
 * the row count, and loadBooks reads a window of rows into BookItem2 objects with their download
 * state attached. columns and rows describe a grid the caller sets, and getDisplayCount pads the
 * count to fill it. setCursor swaps the cursor without looking up columns again, so the new cursor
 * must have the same column layout.
 */
package app.bookshelf;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import app.book.BookItem2;
import bookmodel.BookCoverInfo;

import java.util.ArrayList;
import java.util.List;

import c6.DownloadManager2;

/**
 * 封装书架图书查询游标
 */
public class ShelfBookCursor {
    public Cursor cursor;
    /**
     * Index fields hold -1 when the cursor lacks that column, as getColumnIndex returns, and stay
     * 0 when the cursor is null.
     */
    public int nameIndex;
    public int idIndex;
    public int coverUserDefIndex;
    public int coverPathIndex;
    public int typeIndex;
    public int pathIndex;
    public int bookIdIndex;
    public int newChapterCountIndex;
    public int pinyinIndex;
    public int ext3Index;
    public int authorIndex;
    public int summaryIndex;
    public int readPercentIndex;
    public int readPositionIndex;
    public int ext2Index;

    /**
     * Cached count, refreshed only in the constructor and setCursor; queryCount asks the cursor
     * each time.
     */
    public int count = 0;
    public int columns;
    public int rows;

    public ShelfBookCursor(Context context, Cursor cursor) {
        this(cursor);
    }

    public ShelfBookCursor(Cursor cursor) {
        this.cursor = cursor;
        if (this.cursor != null) {
            nameIndex = this.cursor.getColumnIndex("name");
            idIndex = this.cursor.getColumnIndex("_id");
            coverPathIndex = this.cursor.getColumnIndex("coverpath");
            typeIndex = this.cursor.getColumnIndex("type");
            coverUserDefIndex = this.cursor.getColumnIndex("coverusedef");
            pathIndex = this.cursor.getColumnIndex("path");
            bookIdIndex = this.cursor.getColumnIndex("bookid");
            newChapterCountIndex = this.cursor.getColumnIndex("newchapcount");
            pinyinIndex = this.cursor.getColumnIndex("pinyin");
            ext3Index = this.cursor.getColumnIndex("ext_txt3");
            authorIndex = this.cursor.getColumnIndex("author");
            summaryIndex = this.cursor.getColumnIndex("readsummary");
            readPercentIndex = this.cursor.getColumnIndex("readpercent");
            readPositionIndex = this.cursor.getColumnIndex("readposition");
            ext2Index = this.cursor.getColumnIndex("ext_int2");
            count = this.cursor.getCount();
        }
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        count = queryCount();
    }

    public int getCachedCount() {
        return count;
    }

    public int getDisplayCount() {
        // Example: 3 columns and 4 rows give 12, so 5 books report 12 and 20 books report 20; with
        // columns or rows still 0 the real count is returned.
        if (queryCount() < columns * rows)
            return columns * rows;
        return queryCount();
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int queryCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    /**
     * 获取图书当前下载状态
     */
    public BookCoverInfo getDownloadState(String resName) {
        // The cover info is keyed by the hash of the resource name, which must be non-null.
        int key = resName.hashCode();
        BookCoverInfo coverInfo = new BookCoverInfo(key);
        DOWNLOAD_INFO downloadInfo = DownloadManager2.getInstance().getDownloadInfo(resName);
        if (downloadInfo == null) {
            return coverInfo;
        }
        // A zero total would divide by zero, so progress is set to 0; otherwise 25 of 100 bytes
        // gives 0.25.
        if (downloadInfo.fileTotalSize == 0) {
            coverInfo.progress = 0;
        } else {
            coverInfo.progress = ((float) downloadInfo.fileCurrSize)
                    / (float) downloadInfo.fileTotalSize;
        }

        coverInfo.status = downloadInfo.downloadStatus;
        return coverInfo;
    }

    /**
     * 读取从 start 开始的 size 本图书，超出游标范围的部分忽略
     */
    public List<BookItem2> loadBooks(int start, int size) {
        // Example: start 10, size 5 and 12 rows clamp end from 14 to 11, so rows 10 and 11 are
        // read; a start past the last row yields an empty list.
        int end = start + size - 1;
        List<BookItem2> booklist = new ArrayList<BookItem2>();
        if (end >= queryCount())
            end = queryCount() - 1;
        for (int i = start; i <= end; i++) {
            BookItem2 tmp = new BookItem2();
            // A failure on one row is logged and the partly filled item is still added.
            try {
                cursor.moveToPosition(i);
                tmp.id = cursor.getInt(idIndex);
                tmp.name = cursor.getString(nameIndex);
                tmp.type = cursor.getInt(typeIndex);
                // customCover is true when the coverusedef column holds 0.
                tmp.customCover = cursor.getInt(coverUserDefIndex) == 0 ? true : false;
                tmp.coverPath = cursor.getString(coverPathIndex);
                tmp.filePath = cursor.getString(pathIndex);
                tmp.bookId = cursor.getInt(bookIdIndex);
                tmp.hasNewChapter = false;
                if (cursor.getInt(newChapterCountIndex) > 0)
                    tmp.hasNewChapter = true;
                tmp.author = cursor.getString(authorIndex);
                tmp.readSummary = cursor.getString(summaryIndex);
                tmp.readPosition = cursor.getString(readPositionIndex);
                tmp.readPercent = cursor.getString(readPercentIndex);
                // When no cover path is stored but the file path has a name, the cover path is
                // derived from the file path.
                if (TextUtils.isEmpty(tmp.coverPath) && !TextUtils.isEmpty(FILE.getNameNoPostfix(tmp.filePath)))
                    tmp.coverPath = PATH.getCoverPathName(tmp.filePath);
                tmp.extInt2 = cursor.getInt(ext2Index);
            } catch (Exception e) {
                LOG.e(e);
            }
            // Only rows with a nonzero bookId get download state from their file path; the rest
            // get an empty cover info.
            if (tmp.bookId != 0)
                tmp.coverInfo = getDownloadState(tmp.filePath);
            else
                tmp.coverInfo = new BookCoverInfo();
            booklist.add(tmp);
        }
        return booklist;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
