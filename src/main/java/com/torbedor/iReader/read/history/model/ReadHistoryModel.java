/*
 * One row of reading or listening history, filled from a ChapterBean or a BookItem and stamped
 * with the current time. The type code decides handling: TYPE_TING and TYPE_ALBUM rows get a "听到"
 * prefix, TYPE_SHORT_PLAY rows show an episode count, and other types with a file path count as
 * listen-and-read books. Helpers give a unique key, an int id, whether the book is on the shelf,
 * and the progress line.
 */
package com.torbedor.iReader.read.history.model;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.voice.entity.ChapterBean;

public class ReadHistoryModel extends BookEvent {

    public static final int TYPE_TING = 26;
    public static final int TYPE_ALBUM = 27;
    public static final int TYPE_SHORT_PLAY = 31;

    public int uiType;
    public String bookId;
    public String bookName;
    public String bookPath;
    public int type;
    public int chapIndex;
    public String chapName;
    public int mTotalChapterCount;
    public String readposition;
    public String readPercent;
    public String tag;
    public long timestamp;
    // Where the row stands in its list, as the tracking reports it.
    public String position;
    public boolean isDowning;

    public String event_type;
    public String searchWord;
    public String resId;

    public ReadHistoryModel() {
    }

    /**
     * The chapter's id is stored as text in bookId. readposition stays null on this path.
     */
    public ReadHistoryModel(ChapterBean chapter, String tag) {
        bookId = String.valueOf(chapter.mBookId);
        bookName = chapter.mBookName;
        bookPath = chapter.mFilePath;
        type = chapter.mType;
        chapIndex = chapter.mChapterId;
        chapName = chapter.mChapterName;
        readPercent = chapter.percent;
        this.tag = tag;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Copies the book's current chapter, position and percent. The type comes from the caller, not
     * from the book.
     */
    public static ReadHistoryModel create(BookItem book, int type) {
        ReadHistoryModel model = new ReadHistoryModel();
        model.bookId = String.valueOf(book.mBookID);
        model.bookName = book.mName;
        model.bookPath = book.mFile;
        model.type = type;
        model.chapIndex = book.mCurChapIndex;
        model.chapName = book.mCurChapName;
        model.readposition = book.mReadPosition;
        model.readPercent = book.mReadPercent;
        model.timestamp = System.currentTimeMillis();
        return model;
    }

    /**
     * Joins type and id. Type 26 with id "1001" gives "26_1001", so the same id under two types
     * stays distinct.
     */
    public String makeUniqueId() {
        return type + "_" + bookId;
    }

    /**
     * A non-numeric or null id gives 0, because parseInt throws NumberFormatException for both.
     */
    public int getBookIdInt() {
        try {
            return Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isTingOrAlbum() {
        return type == TYPE_TING || type == TYPE_ALBUM;
    }

    public boolean isShortPlay() {
        return type == TYPE_SHORT_PLAY;
    }

    /**
     * True only for types other than the three constants, and only when a file path is present.
     */
    public boolean isListenAndRead() {
        return !isTingOrAlbum() && !isShortPlay() && !TextUtils.isEmpty(bookPath);
    }

    public boolean isExistInBookshelf() {
        // Short plays and rows without an id are never reported as on the shelf.
        if (isShortPlay() || TextUtils.isEmpty(bookId)) {
            return false;
        }
        // The id is checked first. If it is not found, a non-empty path is looked up as a
        // fallback.
        return DBAdapter.getInstance().queryBookIDIsExist(getBookIdInt())
                || (!TextUtils.isEmpty(bookPath) && DBAdapter.getInstance().queryBook(bookPath) != null);
    }

    public String getHistoryDesc() {
        if (isShortPlay()) {
            // chapIndex 5 with 20 total gives "看到第5集 / 共20集". With a total of 0 the count part is
            // dropped.
            return "看到第" + chapIndex + "集" + (mTotalChapterCount > 0 ? " / 共" + mTotalChapterCount + "集" : "");
        }
        StringBuilder desc = new StringBuilder();
        if (!TextUtils.isEmpty(chapName)) {
            desc.append(isTingOrAlbum() ? "听到：" : "读到：").append(chapName);
        }
        if (!TextUtils.isEmpty(readPercent)) {
            // Two spaces separate name and percent only when a chapter name came first. A percent
            // alone has no leading gap.
            desc.append(desc.length() > 0 ? "  " : "").append(readPercent);
        }
        return desc.toString();
    }

    @Override
    public String getItemId() {
        return bookId;
    }

    @Override
    public String getItemType() {
        return String.valueOf(type);
    }

    public void setEvent_type(String eventType) {
        event_type = eventType;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setContentStyle(String contentStyle) {
        this.contentStyle = contentStyle;
    }
}
