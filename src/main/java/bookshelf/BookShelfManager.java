/*
 * Process-wide holder of the bookshelf's edit state: the current shelf mode and the selected books
 * keyed by id. select, unselect and clearSelection push the new count to OnSelectChangeListener
 * instances, setShelfMode tells Listener instances the mode's ordinal, and removeBook notifies
 * BookShelfChangeListener instances. The listener lists are copy-on-write, so a callback can add
 * or remove listeners during a notification.
 */
package bookshelf;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;

import app.book.BookItem2;
import t8.AppState;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BookShelfManager {

    public interface Listener {
        void onChanged(int state);
    }

    public interface BookShelfChangeListener {
        void onBookChanged(int status);
    }

    public interface OnSelectChangeListener {
        void onSelectChange(int count);
    }

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile BookShelfManager sInstance;

    /**
     * Public flag that initialize sets; nothing in this class clears it.
     */
    public boolean needRefresh;

    private BookShelfFragment.ShelfMode mShelfMode = BookShelfFragment.ShelfMode.Normal;
    /**
     * Keyed by the book's id widened to long; refreshSelected can swap the stored object for a
     * newer one.
     */
    private final ConcurrentHashMap<Long, BookItem2> mSelected = new ConcurrentHashMap<>();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final List<BookShelfChangeListener> mChangeListeners = new CopyOnWriteArrayList<>();
    private final List<OnSelectChangeListener> mSelectListeners = new CopyOnWriteArrayList<>();

    private BookShelfManager() {
    }

    public static BookShelfManager getInstance() {
        if (sInstance == null) {
            synchronized (BookShelfManager.class) {
                if (sInstance == null) {
                    sInstance = new BookShelfManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts in Normal mode with nothing selected and marks the shelf for refresh; no listener is
     * called.
     */
    public void initialize() {
        reset();
        needRefresh = true;
    }

    public void reset() {
        mSelected.clear();
        mShelfMode = BookShelfFragment.ShelfMode.Normal;
    }

    public BookShelfFragment.ShelfMode getShelfMode() {
        return mShelfMode;
    }

    public void setShelfMode(BookShelfFragment.ShelfMode mode) {
        // Setting the current mode again is a no-op, so no listener fires.
        if (mode == mShelfMode) {
            return;
        }
        mShelfMode = mode;
        // Returning to Normal empties the selection, but select listeners are not called here.
        if (mode == BookShelfFragment.ShelfMode.Normal) {
            mSelected.clear();
        }
        for (Listener listener : mListeners) {
            listener.onChanged(mode.ordinal());
        }
    }

    public int getDisplayMode() {
        // Reads the saved shelf style, or 2 when none is stored.
        return SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2);
    }

    public void addSelectChangeListener(OnSelectChangeListener listener) {
        // Null and duplicate listeners are ignored; registerListener and addListener follow the
        // same rule.
        if (listener != null && !mSelectListeners.contains(listener)) {
            mSelectListeners.add(listener);
        }
    }

    public void registerListener(BookShelfChangeListener listener) {
        if (listener != null && !mChangeListeners.contains(listener)) {
            mChangeListeners.add(listener);
        }
    }

    public void unregisterListener(BookShelfChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    public void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void notifySelectChange() {
        int count = getSelectedCount();
        for (OnSelectChangeListener listener : mSelectListeners) {
            listener.onSelectChange(count);
        }
    }

    private void notifyBookChanged(int status) {
        for (BookShelfChangeListener listener : mChangeListeners) {
            listener.onBookChanged(status);
        }
    }

    public boolean isSelected(long id) {
        return mSelected.containsKey(id);
    }

    public boolean select(BookItem2 book) {
        // A null book or an id that is already selected returns false with no notification;
        // otherwise the book is added and the count is pushed.
        if (book == null || mSelected.containsKey((long) book.id)) {
            return false;
        }
        mSelected.put((long) book.id, book);
        notifySelectChange();
        return true;
    }

    public boolean unselect(BookItem2 book) {
        // remove returning null means the id was not selected, so nothing is notified.
        if (book == null || mSelected.remove((long) book.id) == null) {
            return false;
        }
        notifySelectChange();
        return true;
    }

    public void selectBook(BookItem2 book) {
        select(book);
    }

    public void unselectBook(BookItem2 book) {
        unselect(book);
    }

    public void refreshSelected(BookItem2 book) {
        // Only replaces an entry that is already selected, keeping the latest object for that id;
        // it never adds or notifies.
        if (book != null && mSelected.containsKey((long) book.id)) {
            mSelected.put((long) book.id, book);
        }
    }

    public void removeBook(long id) {
        // Change listeners get status 0 only when the id was selected; select listeners are not
        // called.
        if (mSelected.remove(id) != null) {
            notifyBookChanged(0);
        }
    }

    public void removeBook(BookItem2 book) {
        if (book != null) {
            removeBook((long) book.id);
        }
    }

    public void clearSelection() {
        mSelected.clear();
        notifySelectChange();
    }

    /**
     * These four getters return the same live map, not a copy; edits made through it send no
     * notifications.
     */
    public ConcurrentHashMap<Long, BookItem2> getSelectedMap() {
        return mSelected;
    }

    public ConcurrentHashMap<Long, BookItem2> getSelectedBooks() {
        return mSelected;
    }

    public ConcurrentHashMap<Long, BookItem2> getBookMap() {
        return mSelected;
    }

    public ConcurrentHashMap<Long, BookItem2> getBooks() {
        return mSelected;
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    public int getSelectedBookCount() {
        return getSelectedCount();
    }

    public int getCount() {
        return getSelectedCount();
    }

    public boolean hasUnsupportedBook() {
        // An empty selection returns false.
        for (BookItem2 book : mSelected.values()) {
            if (!ShelfDataManager.getInstance().isSupportedType(book.type)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeleteBookOnly() {
        // True when no selected book has a positive bookId, which includes an empty selection.
        for (BookItem2 book : mSelected.values()) {
            if (book.bookId > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isTtsPlaying() {
        return AppState.isTtsMode();
    }

    public boolean isVoicePlaying() {
        return AppState.isTwsMode();
    }
}
