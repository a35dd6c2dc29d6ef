package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment.ShelfMode;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书架（BaseFAVFragment）的编辑状态：当前书架模式与编辑模式下选中的书。选中的书以 booklist 行号（BookItemHolder.id）为键，
 * 选中数变化时通知已登记的监听。
 */
public class ShelfEditManager {

    public interface SelectCountChangeListener {
        void onSelectCountChanged(int countSelect);
    }

    private static final ShelfEditManager sInstance = new ShelfEditManager();

    private final ConcurrentHashMap<Long, BookItemHolder> mSelected = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<SelectCountChangeListener> mListeners = new CopyOnWriteArrayList<>();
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

    /**
     * @return 选中状态是否有变化
     */
    public boolean select(BookItemHolder holder) {
        if (holder == null || mSelected.containsKey((long) holder.id)) {
            return false;
        }
        mSelected.put((long) holder.id, holder);
        holder.showSelect = true;
        notifyCountChanged();
        return true;
    }

    /**
     * @return 选中状态是否有变化
     */
    public boolean deselect(BookItemHolder holder) {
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
     * 列表重新加载后，新的 holder 取代选中表里同一本书的旧 holder
     */
    public void markSelected(BookItemHolder holder) {
        if (holder != null && mSelected.containsKey((long) holder.id)) {
            holder.showSelect = true;
            mSelected.put((long) holder.id, holder);
        }
    }

    public ConcurrentHashMap<Long, BookItemHolder> getSelectedBooks() {
        return mSelected;
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    public void clearSelected() {
        for (BookItemHolder holder : mSelected.values()) {
            holder.showSelect = false;
        }
        mSelected.clear();
        notifyCountChanged();
    }

    /**
     * 清空选中与监听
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

    private void notifyCountChanged() {
        int count = mSelected.size();
        for (SelectCountChangeListener listener : mListeners) {
            listener.onSelectCountChanged(count);
        }
    }
}
