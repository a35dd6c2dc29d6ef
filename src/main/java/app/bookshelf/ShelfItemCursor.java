/*
 * Wraps a shelf item Cursor, looking up column indices by name once in the constructor and turning
 * rows into ShelfItem objects on demand. The wrapper owns its cursor: setCursor closes the
 * previous one when it is replaced. With no cursor it reports one item, and getShelfItem returns a
 * type 5 placeholder for any position. columns and rows are only stored for callers to read back.
 */
package app.bookshelf;

import android.content.Context;
import android.database.Cursor;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import bookmodel.BookCoverInfo;

import c6.DownloadManager2;

public class ShelfItemCursor {
    public Cursor cursor;
    public int nameIndex;
    public int idIndex;
    public int coverUserDefIndex;
    public int coverPathIndex;
    public int typeIndex;
    public int pathIndex;
    public int bookIdIndex;
    public int newChapterCountIndex;
    public int authorIndex;
    public int summaryIndex;
    public int positionIndex;
    public int percentIndex;
    public int classIndex;
    public int shelfItemIdIndex;
    public int shelfItemTypeIndex;
    public int shelfItemOrderIndex;
    public int shelfItemOrderInFolderIndex;
    public int shelfItemClassIndex;

    public int columns;
    public int rows;

    public ShelfItemCursor(Context context, Cursor cursor) {
        this(cursor);
    }

    public ShelfItemCursor(Cursor cursor) {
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
            authorIndex = this.cursor.getColumnIndex("author");
            summaryIndex = this.cursor.getColumnIndex("readsummary");
            percentIndex = this.cursor.getColumnIndex("readpercent");
            positionIndex = this.cursor.getColumnIndex("readposition");
            classIndex = this.cursor.getColumnIndex("class");
            shelfItemIdIndex = this.cursor.getColumnIndex("shelfItemId");
            shelfItemTypeIndex = this.cursor.getColumnIndex("shelfItemType");
            shelfItemOrderIndex = this.cursor.getColumnIndex("shelfItemOrder");
            shelfItemOrderInFolderIndex = this.cursor.getColumnIndex("shelfItemOrderInFolder");
            shelfItemClassIndex = this.cursor.getColumnIndex("shelfItemClass");
        }
    }

    /**
     * Column indices are not looked up again, so the new cursor must share the old column layout.
     */
    public void setCursor(Cursor cursor) {
        // The old cursor is closed only if it differs from the new one and is still open, so
        // passing the same cursor again leaves it usable.
        if (this.cursor != null && this.cursor != cursor && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getItemCount() {
        if (cursor != null)
            return cursor.getCount();
        // One item matches the single placeholder getShelfItem returns when the cursor is null.
        return 1;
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
        // Keyed by the hash of resName, which must be non-null; a zero total size gives progress 0
        // instead of dividing by zero, and 25 of 100 bytes gives 0.25.
        int key = resName.hashCode();
        BookCoverInfo coverInfo = new BookCoverInfo(key);
        DOWNLOAD_INFO downloadInfo = DownloadManager2.getInstance().getDownloadInfo(resName);
        if (downloadInfo == null) {
            return coverInfo;
        }
        if (downloadInfo.fileTotalSize == 0) {
            coverInfo.progress = 0;
        } else {
            coverInfo.progress = ((float) downloadInfo.fileCurrSize)
                    / (float) downloadInfo.fileTotalSize;
        }

        coverInfo.status = downloadInfo.downloadStatus;
        return coverInfo;
    }

    public ShelfItem getShelfItem(int position) {
        if (cursor == null) {
            ShelfItem placeholder = new ShelfItem();
            placeholder.type = 5;
            return placeholder;
        }
        // Positions past the end map to the last row; an empty cursor gives -1, moveToPosition
        // fails and null is returned.
        int index = position >= cursor.getCount() ? cursor.getCount() - 1 : position;
        ShelfItem result = null;
        if (cursor.moveToPosition(index)) {
            // A failed column read is swallowed, leaving result null.
            try {
                ShelfItem item = new ShelfItem();
                item.order = cursor.getInt(shelfItemOrderIndex);
                item.type = cursor.getInt(shelfItemTypeIndex);
                // Column mapping: flags take shelfItemId, count takes shelfItemOrderInFolder and
                // name takes shelfItemClass.
                item.flags = cursor.getInt(shelfItemIdIndex);
                item.count = cursor.getInt(shelfItemOrderInFolderIndex);
                item.name = cursor.getString(shelfItemClassIndex);
                result = item;
            } catch (Exception e) {}
        }
        return result;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
