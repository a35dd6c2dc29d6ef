/*
 * Fills a folder's grid from a CopyOnWriteArrayList of BookItemHolder, one BookImageFolderView per
 * book. Each getView call resets a recycled view and sets the book's name, progress label, folder
 * name, cover and edit status. The shelf mode and the selection set are read from
 * BookShelfManager. The position given to setSelectedPosition is drawn invisible, leaving a gap in
 * the grid. setBooks swaps the list and redraws, and countSelected and isAllSelected check the
 * same selection set.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment.ShelfMode;
import ia.BitmapUtil;
import bookshelf.BookShelfManager;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookshelfFolderAdapter extends BookshelfBaseAdapter implements v7.SelectedPositionHolder {
    private Context context;

    /**
     * Starts at -100, which no position matches, so no cell is hidden until a real position is
     * set.
     */
    private int selectedPosition = -100;
    private int pendingPosition = -1;

    private CopyOnWriteArrayList<BookItemHolder> books;

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }


    public BookshelfFolderAdapter(Context context, CopyOnWriteArrayList<BookItemHolder> books) {
        super();
        this.context = context;
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid instead of failing.
        return this.books == null ? 0 : this.books.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        BookImageFolderView view;

        int childIdTmp = -1;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (BookImageFolderView) inflater.inflate(R.layout.bookshelf_grid_folder_item, null);
        } else {
            view = (BookImageFolderView) convertView;
        }

        view.reset();

        // Remembers the id of the book this recycled view showed before, so the animation is reset
        // only when it now shows a different book.
        if (view.getChildHolderAt(0) != null) childIdTmp = view.getChildHolderAt(0).id;

        view.clearChild();

        BookItemHolder holder = null;
        if (books != null) {
            holder = books.get(position);
        }
        if (holder != null) {

            if (holder.id != childIdTmp) view.resetAnimation();

            view.setNameDrawable(new TextDrawable(), holder.name);
            drawChapterLabel(view, holder);
            view.setFolderName(holder.folderName);
            // Both edit modes show a selection state, and a selected book is also registered with
            // ShelfEditManager as it is drawn.
            if (BookShelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal || BookShelfManager.getInstance().getShelfMode() == ShelfMode.Eidt_Drag) {
                if (BookShelfManager.getInstance().isSelected(holder.id)) {
                    view.setmImageStatus(BookImageView.ImageStatus.Selected);
                    ShelfEditManager.getInstance().markSelected(holder);
                } else {
                    view.setmImageStatus(BookImageView.ImageStatus.Edit);
                }
            } else {
                view.setmImageStatus(BookImageView.ImageStatus.Normal);
            }

            view.addChildHolder(holder);
            holder.trackExposure("book", position, "书封样式", "书架");
            view.setExposeEvent(holder);

            String path = PATH.getBookCoverPath(holder.filePath);
            // For type 12, a cover path equal to the default path built from the file path is
            // cleared on the holder itself, so the change lasts after this call.
            if (holder.bookType == 12 && path.equals(holder.coverPath)) {
                holder.coverPath = "";
            }
            view.setCover(context, 10, BitmapUtil.getCoverType(holder.bookType),
                    holder.coverPath, false, false, false, false);
            Util.setContentDesc(view, "bookself_folder_ebook_cover");
        }
        // This runs even when holder is null, so the slot at selectedPosition stays hidden either
        // way.
        if (position == selectedPosition) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // Extra invalidate for the first cell only on API level 15 (ICE_CREAM_SANDWICH_MR1).
        if (position == 0 && Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 == Build.VERSION.SDK_INT) {
            view.invalidate();
        }

        return view;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // android.database.Observable throws on a null observer, so null is ignored here instead
        // of passed on.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public void setBooks(CopyOnWriteArrayList<BookItemHolder> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    public int countSelected() {
        // Any exception in the loop, such as from a null entry, makes the result 0.
        try {
            int selectedNum = 0;
            for (int i = 0; i < getCount(); i++) {
                BookItemHolder holder = this.books.get(i);
                if (BookShelfManager.getInstance().isSelected(holder.id)) {
                    selectedNum++;
                }
            }
            return selectedNum;
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isAllSelected() {
        // A null or empty list returns true because the loop never runs; any exception returns
        // false.
        try {
            for (int i = 0; i < getCount(); i++) {
                BookItemHolder holder = this.books.get(i);
                if (!BookShelfManager.getInstance().isSelected(holder.id)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }
}
