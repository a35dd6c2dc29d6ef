/*
 * Pairs one book record with the native layout engine that renders it, and keeps reading places,
 * bookmarks and highlights in the database in step with that engine. The static open picks the
 * class from the stored record, or from the file name when there is no record. After that a caller
 * binds a core with bindLayoutCore and calls openBook. Nearly every instance method checks for a
 * null core or an unopened book first and returns a default. Places are strings, held in three
 * fields: a requested start, the place the book opened at, and a saved back place.
 */
package k8;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.misc.BookShelf;
import book.SerializedBookContent;

public class BookContent {

    /**
     * The book record this content reads and writes. Ids, type and saved progress all come from
     * it.
     */
    public final BookItem mBookItem;
    /**
     * Layout engine set by bindLayoutCore. Until then it is null, and methods that need it return
     * defaults or do nothing.
     */
    public LayoutCore mCore;
    /**
     * Place requested before opening. When it is non-empty it wins over the record's saved read
     * place, both in openBook and in getSavedPosition.
     */
    public String mStartPosition;
    /**
     * Place the engine reported right after a successful open. getOriginalPosition falls back to
     * it when no back place is stored.
     */
    public String mOpenPosition;
    /**
     * Set by saveBackPosition. Any non-null value, even "", wins over the open place in
     * getOriginalPosition.
     */
    public String mBackPosition;
    public boolean mPreviewMode;
    public WeakReference<?> mObserver;

    public BookContent(BookItem bookItem) {
        mBookItem = bookItem;
    }

    /**
     * Returns null for an empty path, and for a path that is neither in the database nor an
     * existing regular file. For a file with no record, a fresh record is built from its file
     * name.
     */
    public static BookContent open(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BookItem item = DBAdapter.getInstance().queryBook(path);
        if (item == null) {
            File file = new File(path);
            if (!file.isFile()) {
                return null;
            }
            item = new BookItem(path);
            String name = file.getName();
            // A dot at index 0 counts as no extension. For example, ".notes" keeps the full name
            // and passes "" for the type, while "a.b.txt" gives the name "a.b" and the extension
            // "txt".
            int dot = name.lastIndexOf('.');
            item.mName = dot > 0 ? name.substring(0, dot) : name;
            item.mType = FileItem.getBookType(dot > 0 ? name.substring(dot + 1) : "");
        }
        // This type goes to the serialized class only when the record also carries a positive
        // store id. The same type with id 0 falls through to the classes below.
        if (item.mType == 24 && item.mBookID > 0) {
            // a serialized epub of the store, read chapter by chapter
            return new SerializedBookContent(item);
        }
        // Text books get TextBookContent, whose highlight adding merges with any highlight already
        // stored at the same place. All other types use this class.
        return item.mType == FileItem.TYPE_TXT ? new TextBookContent(item) : new BookContent(item);
    }

    /**
     * Deletes the cache file and the open-failure marker derived from the book's file path. A null
     * item or an empty path does nothing.
     */
    public static void releaseBook(BookItem item) {
        if (item != null && !TextUtils.isEmpty(item.mFile)) {
            FILE.delete(PATH.getBookCachePathNamePostfix(item.mFile));
            FILE.delete(PATH.getBookNameCheckOpenFail(item.mFile));
        }
    }

    public static void release(BookItem item) {
        releaseBook(item);
    }

    /**
     * Removes the book file itself, then the chapter cache when the book has a non-zero store id.
     * It finishes with the derived files through releaseBook.
     */
    public static void clearBookContent(BookItem item) {
        if (item == null || TextUtils.isEmpty(item.mFile)) {
            return;
        }
        FILE.delete(item.mFile);
        if (item.mBookID != 0) {
            FILE.clearChapCache(item.mBookID);
        }
        releaseBook(item);
    }

    public BookItem getBookItem() {
        return mBookItem;
    }

    public BookItem getBook() {
        return mBookItem;
    }

    public BookItem getBookInfo() {
        return mBookItem;
    }

    /**
     * Local books, those with store id 0, report 0 whatever their file type. Store books report
     * the record's type.
     */
    public int getBookType() {
        return isLocalBook() ? 0 : mBookItem.mType;
    }

    public void bindLayoutCore(LayoutCore layoutCore) {
        mCore = layoutCore;
    }

    public boolean openBook() {
        // Without a bound core it returns false and leaves the database untouched.
        if (mCore == null) {
            return false;
        }
        // A negative id marks a record not yet stored. Inserting it here gives it the database id
        // that saveProgress, bookmarks and highlights need later.
        if (mBookItem.mID < 0) {
            mBookItem.mID = DBAdapter.getInstance().insertBook(mBookItem);
        }
        // Same choice as getSavedPosition: a non-empty start place beats the record's saved read
        // place.
        String position = !TextUtils.isEmpty(mStartPosition) ? mStartPosition : mBookItem.mReadPosition;
        boolean opened = mCore.openBook(mBookItem.mFile, position);
        // Only a successful open records the engine's place, so after a failed open mOpenPosition
        // keeps its earlier value.
        if (opened) {
            mOpenPosition = mCore.getPosition();
        }
        return opened;
    }

    /**
     * Logs the file together with the core's open error. An empty string is logged when there is
     * no core or no error.
     */
    public void onOpenFailed() {
        LOG.E("BookContent", "open failed: " + mBookItem.mFile + " "
                + (mCore == null || mCore.getOpenError() == null ? "" : mCore.getOpenError().toString()));
    }

    public boolean isOpened() {
        return mCore != null && mCore.isBookOpened();
    }

    public boolean isContentReady() {
        return isOpened();
    }

    /**
     * Uses the live engine place once the book is open. Before that it uses the place openBook
     * would start from.
     */
    public String getPosition() {
        return isOpened() ? mCore.getPosition() : getSavedPosition();
    }

    public String getCurrentPosition() {
        return getPosition();
    }

    public String getSavedPosition() {
        return !TextUtils.isEmpty(mStartPosition) ? mStartPosition : mBookItem.mReadPosition;
    }

    public String getOriginalPosition() {
        return mBackPosition != null ? mBackPosition : mOpenPosition;
    }

    public void setStartPosition(String position) {
        mStartPosition = position;
    }

    /**
     * Before the book opens, the place is queued as the start place for openBook. Once it is open,
     * the engine jumps at once and the start place is left as it was.
     */
    public void setPosition(String position) {
        if (isOpened()) {
            jumpToPosition(position);
        } else {
            mStartPosition = position;
        }
    }

    /**
     * A null place, or a book that is not open, leaves the engine untouched.
     */
    public void jumpToPosition(String position) {
        if (isOpened() && position != null) {
            mCore.onGotoPosition(position);
        }
    }

    public void saveBackPosition(String position) {
        mBackPosition = position;
    }

    public String getBackPosition() {
        return mBackPosition;
    }

    public void seekToPage(int pageIndex) {
        if (isOpened()) {
            mCore.onGotoPage(pageIndex);
        }
    }

    /**
     * Clamps the fraction to 0..1, scales it by the page count and caps the result at the last
     * page. For example, with 200 pages 0.5 goes to page 100, 1.0 would give 200 and is capped to
     * 199, and -0.3 goes to page 0.
     */
    public void seekToPercent(float percent) {
        if (isOpened()) {
            float target = Math.max(0F, Math.min(1F, percent));
            mCore.onGotoPage(Math.min((int) (target * mCore.getBookPageCount()), mCore.getBookPageCount() - 1));
        }
    }

    /**
     * Once the book is open this only asks the engine to redraw the current page.
     * updateMovePercent and refreshTtsMark both route here.
     */
    public void setScrollOffset(float x, float y) {
        if (isOpened()) {
            mCore.onRefreshPage(false);
        }
    }

    public void updateMovePercent(float x, float y) {
        setScrollOffset(x, y);
    }

    public void refreshTtsMark(float x, float y) {
        setScrollOffset(x, y);
    }

    /**
     * The engine's place, percent, chapter index and chapter name are copied only while the book
     * is open. The read time is stamped in every case. The record is written to the database, and
     * the shelf notified, only when it has a non-negative id, for example after openBook has
     * inserted it.
     */
    public void saveProgress(float x, float y) {
        if (isOpened()) {
            mBookItem.mReadPosition = mCore.getPosition();
            // The percent is stored as the decimal string of the engine's float.
            mBookItem.mReadPercent = String.valueOf(mCore.getPositionPercent());
            mBookItem.mCurChapIndex = mCore.getChapIndexCur();
            mBookItem.mCurChapName = mCore.getChapterNameCur();
        }
        mBookItem.mReadTime = System.currentTimeMillis();
        if (mBookItem.mID >= 0) {
            DBAdapter.getInstance().updateBook(mBookItem);
            // the shelf shows the place just saved
            BookShelf.getInstance().notifyShelfChanged();
        }
    }

    /**
     * Widens the integer offsets to floats and uses the float version.
     */
    public void saveProgress(int x, int y) {
        saveProgress((float) x, (float) y);
    }

    /**
     * Catalog size from the engine, or 0 with no core. getCatalog uses it as its loop bound.
     */
    public int getChapterCount() {
        return mCore == null ? 0 : mCore.getCatalogCount();
    }

    public int getChapterIndex() {
        return mCore == null ? 0 : mCore.getChapIndexCur();
    }

    public int getCurrentChapterIndex() {
        return getChapterIndex();
    }

    public int getCurrentChapter() {
        return getChapterIndex();
    }

    public int getReadingChapIndex() {
        return getChapterIndex();
    }

    /**
     * Chapter ids are one-based, so chapter index 0 gives id 1.
     */
    public int getChapterId() {
        return getChapterIndex() + 1;
    }

    /**
     * In this class the engine's chapter index and the shown index are the same. Every alias below
     * routes through this method, so a subclass that overrides it changes all of them at once.
     */
    public int toChapterIndex(int coreIndex) {
        return coreIndex;
    }

    public int toDisplayChapterIndex(int coreIndex) {
        return toChapterIndex(coreIndex);
    }

    public int toLogicalChapterIndex(int coreIndex) {
        return toChapterIndex(coreIndex);
    }

    public int getChapterPosition(int coreIndex) {
        return toChapterIndex(coreIndex);
    }

    public int getChapterIndex(int coreIndex) {
        return toChapterIndex(coreIndex);
    }

    public int getChapterId(int coreIndex) {
        return getChapterIdOf(coreIndex);
    }

    /**
     * For example, engine index 4 gives chapter id 5.
     */
    public int getChapterIdOf(int coreIndex) {
        return toChapterIndex(coreIndex) + 1;
    }

    public int getChapterInfo(int coreIndex) {
        return getChapterIdOf(coreIndex);
    }

    public int getReadPosition() {
        return getChapterCount();
    }

    public int getReadChapterCount(int coreIndex) {
        return toChapterIndex(coreIndex) + 1;
    }

    /**
     * Store books are keyed by store id and local books by file path. For example, store id 1234
     * at index 0 gives "1234_1", and a local "a.txt" at index 2 gives "a.txt_3".
     */
    public String getChapterKey(int coreIndex) {
        return (mBookItem.mBookID != 0 ? String.valueOf(mBookItem.mBookID) : mBookItem.mFile) + "_" + getChapterIdOf(coreIndex);
    }

    public boolean hasCatalog() {
        return false;
    }

    /**
     * Keeps only the catalog entries that are ChapterItem, so the list can be shorter than
     * getChapterCount. With no core the count is 0, so the null core is never reached.
     */
    public List<ChapterItem> getCatalog(boolean reload) {
        ArrayList<ChapterItem> list = new ArrayList<>();
        int count = getChapterCount();
        for (int i = 0; i < count; i++) {
            Object item = mCore.getCatalogItemByPositon(i);
            if (item instanceof ChapterItem) {
                list.add((ChapterItem) item);
            }
        }
        return list;
    }

    /**
     * Reads the chapter index encoded in the place and returns that catalog entry's name. It
     * returns null with no core, with a null place, or when the entry is not a ChapterItem.
     */
    public String getChapterName(String position) {
        if (mCore == null || position == null) {
            return null;
        }
        Object item = mCore.getCatalogItemByPositon(core.getPositionChapIndex(position));
        return item instanceof ChapterItem ? ((ChapterItem) item).getName() : null;
    }

    public List<ChapterItem> getChapterList(boolean reload) {
        return getCatalog(reload);
    }

    public int getCatalogStartId() {
        return 0;
    }

    public int getCatalogStartPos() {
        return 0;
    }

    /**
     * Once the book is open, has the engine reapply its configuration.
     */
    public void reloadChapters(boolean reload) {
        if (isOpened()) {
            mCore.applyConfigChange();
        }
    }

    public boolean hasNextChapter() {
        return isOpened() && mCore.hasNextChap();
    }

    public boolean hasPrevChapter() {
        return isOpened() && mCore.hasPrevChap();
    }

    /**
     * Moves one chapter from the engine's current one, but only when the engine reports that a
     * next chapter exists. At the last chapter or before opening it does nothing.
     */
    public void nextChapter() {
        if (hasNextChapter()) {
            mCore.onGotoChap(mCore.getChapIndexCur() + 1);
        }
    }

    public void prevChapter() {
        if (hasPrevChapter()) {
            mCore.onGotoChap(mCore.getChapIndexCur() - 1);
        }
    }

    public void jumpNextChapter(int x, int y) {
        nextChapter();
    }

    public void jumpPrevChapter(int x, int y) {
        prevChapter();
    }

    public boolean interceptBookEnd() {
        return false;
    }

    /**
     * A record not yet stored, one with a negative id, gets an empty list without a query.
     */
    public ArrayList<BookMark> getBookMarks() {
        return mBookItem.mID < 0 ? new ArrayList<BookMark>() : DBAdapter.getInstance().queryBookMarksA(mBookItem.mID);
    }

    public ArrayList<BookMark> getBookmarks() {
        return getBookMarks();
    }

    /**
     * True when findMark finds a bookmark at the given place, or anywhere on the current page when
     * the place is null.
     */
    public boolean hasMarkAt(String position, int x, int y) {
        return findMark(position) != null;
    }

    /**
     * With a place given, from and to are the same, so only a bookmark in the same chapter with an
     * equal offset matches. With null, the page's first and last places set the range. The chapter
     * always comes from the start place. The first match in database order is returned. For
     * example, if the page spans offsets 100..400 of a chapter, a mark at 250 in that chapter
     * matches, while one at 250 in another chapter does not.
     */
    private BookMark findMark(String position) {
        if (!isOpened()) {
            return null;
        }
        String from = position != null ? position : mCore.getPageMinPosition();
        String to = position != null ? position : mCore.getPageMaxPosition();
        int chap = core.getPositionChapIndex(from);
        for (BookMark mark : getBookMarks()) {
            if (mark.mPositon != null && core.getPositionChapIndex(mark.mPositon) == chap
                    && offset(mark.mPositon) >= offset(from) && offset(mark.mPositon) <= offset(to)) {
                return mark;
            }
        }
        return null;
    }

    /**
     * Parses the text after the first colon as an integer. A null place, no colon, or text that is
     * not a number gives 0, so "x:57" gives 57 and "x:5a" gives 0.
     */
    private static int offset(String position) {
        int colon = position == null ? -1 : position.indexOf(':');
        try {
            return colon < 0 ? 0 : Integer.parseInt(position.substring(colon + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Fails before the book opens or while the record has no database id. The mark stores the
     * given place, or the engine's current place when none is given.
     */
    public boolean addMarkAt(String position, int x, int y) {
        if (!isOpened() || mBookItem.mID < 0) {
            return false;
        }
        String content = mCore.getPageContent();
        BookMark mark = new BookMark();
        mark.mBookID = mBookItem.mID;
        mark.mPositon = position != null ? position : mCore.getPosition();
        // The summary is the trimmed page text cut to at most 50 characters. A 12-character page
        // keeps all 12, and null text gives "".
        mark.mSummary = content == null ? "" : content.trim().substring(0, Math.min(50, content.trim().length()));
        mark.mPercent = mCore.getPositionPercent();
        mark.mDate = System.currentTimeMillis();
        // Success means the insert returned a non-negative value.
        return DBAdapter.getInstance().insertBookMark(mark) >= 0;
    }

    /**
     * Deletes each mark by its id, one call at a time, and reports true if any row was removed. A
     * null or empty list returns false at once.
     */
    public boolean deleteBookMarks(ArrayList<BookMark> marks) {
        if (marks == null || marks.isEmpty()) {
            return false;
        }
        int deleted = 0;
        for (BookMark mark : marks) {
            deleted += DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOKMARK, "id = ?", new String[]{String.valueOf(mark.mID)});
        }
        return deleted > 0;
    }

    /**
     * Builds a highlight from the engine's current selection without storing it. It returns null
     * before opening or when there is no selection start. The id and style both take the current
     * milliseconds. The unique key joins the store id, "_", the start place and the end place. For
     * example, store id 7 with places "a" and "b" gives "7_ab". So the same selection in the same
     * book always yields the same key.
     */
    protected BookHighLight newHighlight(String summary, int color, String remark) {
        if (!isOpened() || mCore.getHighlightPosition(true) == null) {
            return null;
        }
        BookHighLight highLight = new BookHighLight();
        highLight.id = System.currentTimeMillis();
        highLight.bookId = mBookItem.mID;
        highLight.positionS = mCore.getHighlightPosition(true);
        highLight.positionE = mCore.getHighlightPosition(false);
        // A null summary takes the engine's selected text instead.
        highLight.summary = summary != null ? summary : mCore.getHighlightContent(-1, 0);
        highLight.remark = remark;
        highLight.color = color;
        highLight.unique = mBookItem.mBookID + "_" + highLight.positionS + highLight.positionE;
        highLight.style = highLight.id;
        return highLight;
    }

    public long addHighlight(String summary, int color) {
        return saveNewHighlight(newHighlight(summary, color, null));
    }

    /**
     * Returns -1 when nothing was built or the database write came back negative, and in that case
     * the selection stays active. On success it leaves the engine's selection mode and returns the
     * new id.
     */
    private long saveNewHighlight(BookHighLight highLight) {
        if (highLight == null || DBAdapter.getInstance().updateHighLight(highLight) < 0) {
            return -1L;
        }
        mCore.exitHighlight();
        return highLight.id;
    }

    public long saveHighlight(String summary, int color) {
        return addHighlight(summary, color);
    }

    public long addNote(String summary, int color) {
        return addHighlight(summary, color);
    }

    /**
     * Same path as addHighlight, but the summary comes from the engine and the given text becomes
     * the remark.
     */
    public long addIdea(String idea, int color) {
        return saveNewHighlight(newHighlight(null, color, idea));
    }

    /**
     * Deletes the row by its id, then redraws so the mark disappears from the page.
     */
    public void deleteHighlight(BookHighLight highLight) {
        if (highLight != null) {
            DBAdapter.getInstance().delete(DBAdapter.TABLE_HIGHLIGHT, "id = ?", new String[]{String.valueOf(highLight.id)});
            refreshHighlights();
        }
    }

    public void deleteSelectedHighlight() {
        if (!isOpened() || mCore.getHighlightPosition(true) == null) {
            return;
        }
        // Rebuilds the key that newHighlight gives this selection, so the stored row can be found
        // without its id. The bookid column is matched with the record id, just as newHighlight
        // stored it.
        String unique = mBookItem.mBookID + "_" + mCore.getHighlightPosition(true) + mCore.getHighlightPosition(false);
        DBAdapter.getInstance().delete(DBAdapter.TABLE_HIGHLIGHT, "bookid = ? and uniquecheck = ?",
                new String[]{String.valueOf(mBookItem.mID), unique});
        mCore.exitHighlight();
    }

    public void updateHighlightColor(BookHighLight highLight, int color) {
        if (highLight != null) {
            highLight.color = color;
            DBAdapter.getInstance().updateHighLight(highLight);
            refreshHighlights();
        }
    }

    /**
     * Sets the remark, restamps the style with the current time, saves the highlight and redraws.
     */
    public void updateIdea(BookHighLight highLight, String remark) {
        if (highLight != null) {
            highLight.remark = remark;
            highLight.style = System.currentTimeMillis();
            DBAdapter.getInstance().updateHighLight(highLight);
            refreshHighlights();
        }
    }

    /**
     * Ideas that are not highlights are not saved here, but the page is still redrawn.
     */
    public void updateIdea(LocalIdeaBean idea) {
        if (idea instanceof BookHighLight) {
            DBAdapter.getInstance().updateHighLight((BookHighLight) idea);
        }
        refreshHighlights();
    }

    /**
     * For other idea types only the remark in memory changes. Nothing is written or redrawn, and
     * null is ignored.
     */
    public void updateIdeaRemark(LocalIdeaBean idea, String remark) {
        if (idea instanceof BookHighLight) {
            updateIdea((BookHighLight) idea, remark);
        } else if (idea != null) {
            idea.remark = remark;
        }
    }

    public void refreshHighlights() {
        if (isOpened()) {
            mCore.onRefreshPage(false);
        }
    }

    public void setObserver(WeakReference<?> observer) {
        mObserver = observer;
    }

    /**
     * Store id 0 means a local book. isFreeBook, isFeeDisabled and isFinishedBook all build on
     * this.
     */
    public boolean isLocalBook() {
        return mBookItem.mBookID == 0;
    }

    public boolean isFreeBook() {
        return isLocalBook();
    }

    public boolean isFeeDisabled() {
        return isLocalBook();
    }

    public boolean isFineBook() {
        return mBookItem.mType == FileItem.TYPE_EPUB;
    }

    /**
     * Local books always count as finished. Store books count as finished only when their
     * over-status is 1.
     */
    public boolean isFinishedBook() {
        return isLocalBook() || mBookItem.mBookOverStatus == 1;
    }

    public boolean isFromSimilarSearch() {
        return false;
    }

    public boolean isPreviewBook() {
        return mPreviewMode;
    }

    /**
     * A preview whose record has not been stored in the database.
     */
    public boolean isTemporary() {
        return mPreviewMode && mBookItem.mID < 0;
    }

    public void setPreviewMode(boolean preview) {
        mPreviewMode = preview;
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    public boolean getNightModeParam() {
        return mPreviewMode;
    }

    public boolean nightModeFlag() {
        return getNightModeParam();
    }

    public int getOpenMode() {
        return 0;
    }

    public int getLayoutMode() {
        return 0;
    }

    public void applyMode(int mode) {
        if (isOpened()) {
            mCore.applyConfigChange();
        }
    }

    public boolean hasOwnLayout() {
        return false;
    }

    public boolean hasLayoutSetting() {
        return hasOwnLayout();
    }

    public boolean hasVerticalLayoutSetting() {
        return hasOwnLayout();
    }

    public boolean isVertical() {
        return false;
    }

    public boolean isVerticalLayout() {
        return isVertical();
    }

    public boolean isSupportVertical() {
        return true;
    }

    public boolean isStyleAdjustable() {
        return true;
    }

    public boolean isScreenDirectionLimited() {
        return false;
    }

    public boolean isScrollForbidden() {
        return false;
    }

    public boolean isScrollNotSupported() {
        return isScrollForbidden();
    }

    public boolean isScrollRestricted() {
        return isScrollForbidden();
    }

    public boolean isScrollUnsupported() {
        return isScrollForbidden();
    }

    /**
     * Once the book is open, has the engine reload its scroll effect.
     */
    public void changeLinePageScroll() {
        if (isOpened()) {
            mCore.reloadScrollEffect();
        }
    }

    public boolean canChangeLanguage() {
        return true;
    }

    public boolean canCopy() {
        return true;
    }

    public boolean isTtsEnabled() {
        return true;
    }

    /**
     * True only for the EPUB type, through isFineBook.
     */
    public boolean needsFontCheck() {
        return isFineBook();
    }

    public boolean isBottomInfoShown() {
        return true;
    }
}
