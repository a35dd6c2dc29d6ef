/*
 * Holds one shared shelf edit state for the whole process: the current mode, the selected book
 * holders keyed by holder id, and listeners told the selection size. select and deselect add or
 * remove a holder, set its showSelect flag and notify listeners. markSelected re-attaches a holder
 * whose id is already selected and does not notify. clearSelected resets the flag on each held
 * holder, empties the map and notifies once. The map is a ConcurrentHashMap and the listener list
 * is copy-on-write.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment.ShelfMode;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShelfEditManager {

    public interface SelectCountChangeListener {
        void onSelectCountChanged(int countSelect);
    }

    private static final ShelfEditManager sInstance = new ShelfEditManager();

    /**
     * Keys are holder.id widened to long, so isSelected(long) looks up the same key that select
     * stores. There is one entry per id, so a second holder with an already selected id is refused
     * by select.
     */
    private final ConcurrentHashMap<Long, BookItemHolder> mSelected = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<SelectCountChangeListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a mode set on one thread is read by others; setShelfMode turns null into Normal,
     * so this field is never null.
     */
    private volatile ShelfMode mMode = ShelfMode.Normal;

    public static ShelfEditManager getInstance() {
        return sInstance;
    }

    public ShelfMode getMode() {
        return mMode;
    }

    public void setShelfMode(ShelfMode mode) {
        mMode = mode == null ? ShelfMode.Normal : mode;
    }

    public boolean isSelected(long id) {
        return mSelected.containsKey(id);
    }

    public boolean select(BookItemHolder holder) {
        // A null holder or an id already present returns false without notifying, so listeners
        // only hear about real count changes.
        if (holder == null || mSelected.containsKey((long) holder.id)) {
            return false;
        }
        mSelected.put((long) holder.id, holder);
        holder.showSelect = true;
        notifyCountChanged();
        return true;
    }

    public boolean deselect(BookItemHolder holder) {
        // remove returns null when the id was not selected; then the flag is left alone and nobody
        // is notified.
        if (holder == null || mSelected.remove((long) holder.id) == null) {
            return false;
        }
        holder.showSelect = false;
        notifyCountChanged();
        return true;
    }

    public void addSelected(BookItemHolder holder) {
        select(holder);
    }

    public void removeSelected(BookItemHolder holder) {
        deselect(holder);
    }

    /**
     * Only acts on ids already in the map. It swaps the stored holder for the given one and sets
     * its flag. It sends no notification because the count is unchanged.
     */
    public void markSelected(BookItemHolder holder) {
        if (holder != null && mSelected.containsKey((long) holder.id)) {
            holder.showSelect = true;
            mSelected.put((long) holder.id, holder);
        }
    }

    /**
     * Returns the live map, not a copy; removing through it skips the showSelect reset and the
     * count notification.
     */
    public ConcurrentHashMap<Long, BookItemHolder> getSelectedBooks() {
        return mSelected;
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    /**
     * The flags are reset before clear so every held holder stops showing as selected; one
     * notification then reports 0.
     */
    public void clearSelected() {
        for (BookItemHolder holder : mSelected.values()) {
            holder.showSelect = false;
        }
        mSelected.clear();
        notifyCountChanged();
    }

    /**
     * Listeners are dropped first, so the notification from clearSelected reaches none of them.
     */
    public void clear() {
        mListeners.clear();
        clearSelected();
    }

    public void addSelectCountChangeListener(SelectCountChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSelectCountChangeListener(SelectCountChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The size is read once and the same count goes to every listener; the copy-on-write list
     * iterates a snapshot, so a listener may remove itself during its callback.
     */
    private void notifyCountChanged() {
        int count = mSelected.size();
        for (SelectCountChangeListener listener : mListeners) {
            listener.onSelectCountChanged(count);
        }
    }
}
