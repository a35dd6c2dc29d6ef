/*
 * Grid adapter that binds bookshelf books into folder-style cover views and handles edit-mode
 * selection. Selection state is not kept here. It is read from and written to the shared
 * BookShelfManager by record id, and each change that takes effect triggers a redraw and an
 * optional listener callback. getView rebinds a recycled view from scratch, picks its status from
 * the shelf mode, adjusts the cover path and fires an exposure event. hiddenPosition lets a caller
 * hide one cell while keeping its slot, and refreshData reloads the list from BookShelf using the
 * first item's folder name.
 */
package app.bookshelf;

import bookshelf.BookShelfManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookImageFolderView;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import ia.BitmapUtil;

import app.book.BookItem2;

import app.misc.BookShelf;

import app.selection.ItemSelectionCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookshelfGridAdapter extends BookshelfBaseAdapter implements ItemSelectionCallback,ItemSelectable {


    // -100 表示没有隐藏的位置
    public int hiddenPosition = -100;
    public int initialPosition = -1;
    public Context context;
    /**
     * Every accessor reads this list, and getCount treats null as empty. setItems and refreshData
     * replace the whole reference.
     */
    public CopyOnWriteArrayList<BookItem2> items;
    public OnItemSelectListener selectionListener;

    public BookshelfGridAdapter(Context context, CopyOnWriteArrayList<BookItem2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getHiddenPosition() {
        return hiddenPosition;
    }

    @Override
    public void setHiddenPosition(int hiddenPosition) {
        this.hiddenPosition = hiddenPosition;
    }

    @Override
    public boolean isEnabledAt(int index) {
        // Reports whether the book at index is selected in BookShelfManager. An out-of-range index
        // throws from items.get instead of returning false.
        BookItem2 holder = items == null ? null : items.get(index);
        return holder != null && BookShelfManager.getInstance().isSelected(holder.recordId);
    }

    @Override
    public void setSelected(int index, boolean selected) {
        BookItem2 holder = items == null ? null : items.get(index);
        LOG.I("AbsViewGridBookShelf", "AbsViewGridBookShelf setSelected index:" + index + " selected:" + selected + " holder:" + holder);
        // The grid redraws and the listener is told only when select or unselect returns true, so
        // a call that the manager reports as no change does nothing further.
        if (holder != null && (selected ? BookShelfManager.getInstance().select(holder) : BookShelfManager.getInstance().unselect(holder))) {
            notifyDataSetChanged();
            if (selectionListener != null) {
                selectionListener.onItemSelectChanged(index,selected);
            }
        }
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids follow positions rather than books when the list
        // order changes.
        return arg0;
    }

    @Override
    public boolean isSelected(int index) {
        return true;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        BookImageFolderView itemView;
        // A recycled view is reused. Otherwise the folder item layout is inflated without a
        // parent.
        if (v == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(R.layout.bookshelf_grid_folder_item, null);
        }
        itemView = (BookImageFolderView) v;
        itemView.resetView();
        // The bookId of the book the recycled view showed last is read before its holders are
        // cleared. This way the cover is wiped only when a different book lands in the view, and
        // rebinding the same book keeps its current cover. A view with no holder reports -1.
        int lod_bookId = itemView.getBookHolder(0) == null ? -1 : itemView.getBookHolder(0).bookId;
        itemView.clearBookHolders();
        BookItem2 holder = items == null ? null : items.get(position);
        if (holder != null) {
            if (holder.bookId != lod_bookId) {
                itemView.clearCover();
            }
            // Folder name and read position are set only while BookShelf has folder info turned
            // on. Otherwise the values left by resetView stay.
            if (BookShelf.getInstance().isFolderInfoVisible()) {
                itemView.setFolderName(holder.folderName);
                itemView.setReadPosition(holder.readPosition);
            }
            itemView.setName(holder.bookName);
            // In either edit mode, a selected book gets the Selected status and its current holder
            // is passed to refreshSelected, and an unselected one gets Edit. Every other mode
            // shows Normal.
            if (BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Edit_Normal
                    || BookShelfManager.getInstance().getShelfMode() == BookShelfFragment.ShelfMode.Eidt_Drag) {
                if (BookShelfManager.getInstance().isSelected(holder.recordId)) {
                    itemView.setmImageStatus(BookImageView.ImageStatus.Selected);
                    BookShelfManager.getInstance().refreshSelected(holder);
                } else {
                    itemView.setmImageStatus(BookImageView.ImageStatus.Edit);
                }
            } else {
                itemView.setmImageStatus(BookImageView.ImageStatus.Normal);
            }
            BookSHUtil.updateHolder(holder);
            itemView.addBookHolder(holder);
            String fileName = PATH.getBookCoverPath(holder.filePath);
            // For bookType 12, a coverPath equal to the path derived from filePath is replaced by
            // an empty string before setCover. Other types keep coverPath unchanged. The result is
            // written back into the holder itself.
            holder.coverPath = holder.bookType == 12 && fileName.equals(holder.coverPath) ? "" : holder.coverPath;
            itemView.setCover(context, 10, BitmapUtil.getCoverResource(holder.bookType),
                    holder.coverPath, holder.coverStatus, false, holder.coverMark, holder.coverTag);

            Util.setContentDesc(itemView, "bookself_folder_ebook_cover");
            // An event is sent on every bind, so a cell scrolled back into view is reported again.
            showExposeEvent(holder, position);
        }
        // INVISIBLE keeps the cell's space in the grid, so the hidden slot shows empty while the
        // other cells stay in place. Both branches are needed because recycled views carry over
        // their old visibility.
        if (position == hiddenPosition) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        if (0 == position) {
            // Only on API level 15, and only for the first cell, is the view invalidated to force
            // a redraw.
            if (Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 == Build.VERSION.SDK_INT) {
                itemView.invalidate();
            }
        }
        return itemView;
    }

    @Override
    public void refreshData() {
        // A null or empty list does nothing, not even a redraw. Otherwise the first item's folder
        // name picks the folder to reload from BookShelf. A blank name keeps the current list but
        // still redraws.
        if (items != null && items.size() > 0) {
            String folderName = items.get(0).folderName;
            if (!TextUtils.isEmpty(folderName)) {
                items = BookShelf.getInstance().getFolderBooks(folderName);
            }
            notifyDataSetChanged();
        }
    }

    public void setItems(CopyOnWriteArrayList<BookItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        try {
            // An empty list counts as all selected. Any exception while reading is reported as
            // false, such as an index that went out of range because the list shrank between
            // getCount and get.
            for (int i = 0; i < this.getCount(); i++) {
                BookItem2 holder = items.get(i);
                if (!BookShelfManager.getInstance().isSelected(holder.recordId)) {
                    return false;
                }

            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setSelectionListener(OnItemSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * 忽略为空的observer
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // The framework's observable throws IllegalArgumentException for a null observer, so such
        // calls are dropped here instead.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Called only after a selection change took effect, with the adapter position and the new
     * state.
     */
    public interface OnItemSelectListener {
        void onItemSelectChanged(int position,boolean isSelected);
    }

}
