/*
 * Singleton facade over the local shelf. It keeps a cached list of shelf entries, each a single
 * book or a folder with its books. Other queries and saves go to the database, shared preferences
 * and ShelfDataManager. The cache loads lazily on the first entry read. It reloads when
 * notifyShelfChanged is called, unless the shelf is paused; in that case the reload waits for
 * resume. Entry reads go through entries(), which ensures a load and never returns null.
 */
package app.misc;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;

import app.book.BookItem2;
import app.bookshelf.ShelfItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookShelf {

    /**
     * One shelf slot. A folder entry has its books filled in on reload, and a plain entry carries
     * its book.
     */
    public static class ShelfEntry {
        public ShelfItem item;
        public BookItem2 book;
        public CopyOnWriteArrayList<BookItem2> books;
    }

    /**
     * Volatile with double-checked locking, so every thread sees a fully built instance.
     */
    private static volatile BookShelf sInstance;

    private final BookShelfStore mStore = new BookShelfStore();
    /**
     * mLoaded becomes true after the first reload. mNeedsReload records a change that has not yet
     * been applied. mPaused defers reloads caused by changes.
     */
    private volatile boolean mLoaded;
    private volatile boolean mNeedsReload;
    private volatile boolean mPaused;

    private BookShelf() {
    }

    public static BookShelf getInstance() {
        if (sInstance == null) {
            synchronized (BookShelf.class) {
                if (sInstance == null) {
                    sInstance = new BookShelf();
                }
            }
        }
        return sInstance;
    }

    public static boolean isFolder(ShelfEntry entry) {
        return entry != null && entry.item != null && entry.item.type == DBAdapter.SHELF_TYPE_FOLDER;
    }

    public static String getCoverUrl(int bookType, int bookId) {
        return ShelfDataManager.getCoverUrl(bookType, bookId);
    }

    private void ensureLoaded() {
        if (!mLoaded) {
            reloadShelf();
        }
    }

    /**
     * Folders get their book lists freshly queried after the store reload, so the entries and
     * folder contents come from the same pass.
     */
    public synchronized void reloadShelf() {
        mStore.reload();
        CopyOnWriteArrayList<ShelfEntry> entries = mStore.getShelfEntries();
        if (entries != null) {
            for (ShelfEntry entry : entries) {
                if (isFolder(entry)) {
                    entry.books = getFolderBooks(entry.item.name);
                }
            }
        }
        mLoaded = true;
        mNeedsReload = false;
    }

    public void refreshCache() {
        reloadShelf();
    }

    public boolean needsReload() {
        // True before the first load, as well as after a change that has not yet been applied.
        return mNeedsReload || !mLoaded;
    }

    public void notifyShelfChanged() {
        // Marked first, so a paused shelf still reloads on resume.
        mNeedsReload = true;
        if (!mPaused) {
            reloadShelf();
        }
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        if (mNeedsReload) {
            reloadShelf();
        }
    }

    public void onLoginUserChanged(LauncherByType launcherBy) {
        // Only marks the cache stale. Reads keep the old entries until resume or a later change
        // notice triggers a reload.
        mNeedsReload = true;
        ShelfDataManager.getInstance().onLauncherStart(launcherBy);
    }

    private List<ShelfEntry> entries() {
        ensureLoaded();
        List<ShelfEntry> entries = mStore.getShelfEntries();
        // An empty list is returned when the store has none, so callers can iterate without null
        // checks.
        return entries == null ? new ArrayList<ShelfEntry>() : entries;
    }

    public int getEntryCount() {
        return entries().size();
    }

    public int getItemCount() {
        return getEntryCount();
    }

    public ShelfEntry getEntry(int position) {
        List<ShelfEntry> entries = entries();
        // Positions out of range return null instead of throwing.
        return position >= 0 && position < entries.size() ? entries.get(position) : null;
    }

    // A dragged entry takes its new place: the shelf's books and folders are numbered again in
    // their new order, from the base the sorts number from.
    public void moveEntry(int from, int to) {
        // Works on a copy, so the cached list keeps its old order until the next reload. For
        // example, moving 0 to 2 in [A, B, C] gives [B, C, A], numbered 1000000, 1000001 and
        // 1000002.
        List<ShelfEntry> entries = new ArrayList<>(entries());
        entries.add(to, entries.remove(from));
        int order = 1000000;
        for (ShelfEntry entry : entries) {
            if (isFolder(entry)) {
                // Folders are updated by their name and books by their id.
                DBAdapter.getInstance().updateShelfOrderByClass(entry.item.name, order);
            } else if (entry.book != null) {
                DBAdapter.getInstance().updateShelfOrderById(entry.book.id, order);
            }
            // Incremented for every entry, including those with neither a folder nor a book, so
            // each number matches the entry's position.
            order++;
        }
    }

    public CopyOnWriteArrayList<BookItem2> getFolderBooks(String folderName) {
        return mStore.queryBooksInFolder(folderName);
    }

    public CopyOnWriteArrayList<BookItem2> getBooksInFolder(String folderName) {
        return getFolderBooks(folderName);
    }

    /**
     * Each non-folder entry counts one, and a folder adds its book count only when asked. For
     * example, 3 books plus a folder of 4 gives 7 with folders and 3 without.
     */
    public int getBookCount(boolean includeFolderBooks) {
        int count = 0;
        for (ShelfEntry entry : entries()) {
            if (isFolder(entry)) {
                if (includeFolderBooks && entry.books != null) {
                    count += entry.books.size();
                }
            } else {
                count++;
            }
        }
        return count;
    }

    public int getBookCount() {
        return getBookCount(true);
    }

    public List<BookItem2> getBooks(int count) {
        List<BookItem2> books = new ArrayList<>();
        for (ShelfEntry entry : entries()) {
            // Stops once count books are gathered. Folder contents are skipped, and a count of 0
            // or less returns an empty list.
            if (books.size() >= count) {
                break;
            }
            if (!isFolder(entry) && entry.book != null) {
                books.add(entry.book);
            }
        }
        return books;
    }

    public boolean isBookChanged(BookItem2 book) {
        // A book counts as changed when its file path no longer finds a row in the database.
        return book != null && DBAdapter.getInstance().queryBook(book.getFilePath()) == null;
    }

    public boolean canMoveBook(BookItem2 book) {
        return book != null && book.type != 13 && !book.shelfHide;
    }

    public void setBookStatus(int bookId, boolean playing) {
        ShelfDataManager.getInstance().setPlayingVoice(bookId, playing);
    }

    public boolean isShowBookName() {
        return SPHelper.getInstance().getBoolean("bookshelf_show_book_name", true);
    }

    public boolean isPullShelfEnabled() {
        return SPHelper.getInstance().getBoolean("bookshelf_pull_enable", true);
    }

    public boolean containsBook(String path) {
        return DBAdapter.getInstance().queryBook(path) != null;
    }

    public boolean isLocalBook(String path) {
        return containsBook(path);
    }

    public boolean isSupportedType(int type) {
        return ShelfDataManager.getInstance().isSupportedType(type);
    }

    public boolean isSerialBook(int type) {
        return type == 5 || type == 9 || type == 10 || type == 24;
    }

    public void saveReadProgress(int bookId, String path, int chapterCount, int chapterId, float percent,
                                 boolean lastChapter, boolean fromUser, boolean finished) {
        // The chapter id is passed one lower, so chapter 5 is saved as 4, and the count and index
        // trade places in the call.
        ShelfDataManager.getInstance().saveReadStatus(bookId, path, chapterId - 1, chapterCount, percent, lastChapter,
                fromUser, finished);
    }

    public void saveLastChapter(int bookId, String chapterName, String path) {
        ShelfDataManager.getInstance().saveChapterName(bookId, chapterName, path);
    }

    public void saveReadIdea(int bookId, String idea, String path) {
        // The key uses the path when bookId is 0 and the id otherwise. For example, book 42 is
        // saved under book_read_idea_42.
        SPHelper.getInstance().setString("book_read_idea_" + (bookId == 0 ? path : String.valueOf(bookId)), idea);
    }

    public List<SimilarityBook> getSimilarBooks(int count) {
        return ShelfDataManager.getInstance().getSimilarBooks(count);
    }

    public List<SimilarityBook> querySimilarityBooks(int count) {
        return getSimilarBooks(count);
    }

    public String resolveLastUpdate(BookItem2 book) {
        // Empty text gives "", and text that is not a number is returned as it is.
        if (book.readLastTime == null || book.readLastTime.length() == 0) {
            return "";
        }
        try {
            // The value is read as milliseconds since the epoch and formatted in the device's
            // default time zone.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(book.readLastTime)));
        } catch (NumberFormatException e) {
            return book.readLastTime;
        }
    }

    public String resolveProgress(BookItem2 book) {
        if (book.readPercent == null || book.readPercent.length() == 0) {
            return "0%";
        }
        try {
            float percent = Float.parseFloat(book.readPercent);
            // Values up to 1 are read as fractions and larger ones as percentages, both truncated:
            // 0.456 gives 45% and 72.9 gives 72%.
            return (int) (percent <= 1 ? percent * 100 : percent) + "%";
        } catch (NumberFormatException e) {
            return book.readPercent;
        }
    }

    public String resolveReadStatus(BookItem2 book) {
        // Unread is returned only when there is no position and progress resolves to 0%. Otherwise
        // a stored summary takes priority over the percentage.
        if ((book.readPosition == null || book.readPosition.length() == 0) && "0%".equals(resolveProgress(book))) {
            return "未读";
        }
        if (book.readSummary != null && book.readSummary.length() > 0) {
            return book.readSummary;
        }
        return resolveProgress(book);
    }
}
