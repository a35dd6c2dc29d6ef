/*
 * Shows each shelf folder as a grid tile with its name, a book count and up to four cover
 * thumbnails. When showGeneralFolder is set, position 0 is an extra tile for books without a
 * category, and every later position shifts down by one into shelfItemCursor. For each tile,
 * getView queries that tile's books through DBAdapter, builds covers from the first four rows, and
 * closes that book cursor before returning the view. The ItemSelectable methods report nothing as
 * selected or enabled, and setSelected does nothing.
 */
package app.bookshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.BookImageFolderView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui.BookshelfBaseAdapter;
import com.torbedor.iReader.bookshelf.ui.ViewGridMoveToFolder;
import com.torbedor.iReader.tools.Util;

import ia.BitmapUtil;

import app.book.BookItem2;

/**
 * 图片格子形式显示书籍分类
 */
public class BookFolderAdapter extends BookshelfBaseAdapter
        implements ItemSelectable {

    public Context context;

    /**
     * Wraps the cursor given to the constructor; getCount and getView read folder rows from it by
     * position.
     */
    public ShelfItemCursor shelfItemCursor;
    /**
     * true:显示一个general "无分类"
     */
    public boolean showGeneralFolder;

    /**
     * The folder argument is not stored or used by this adapter.
     */
    public BookFolderAdapter(Context c, ViewGridMoveToFolder folder, Cursor cursor, boolean showGeneralFolder) {
        context = c;
        shelfItemCursor = new ShelfItemCursor(c, cursor);
        this.showGeneralFolder = showGeneralFolder;
    }

    @Override
    public int getCount() {
        // Example: three folder rows with the general tile shown gives 4 tiles; without it, 3.
        return showGeneralFolder ? (shelfItemCursor.getItemCount() + 1) : shelfItemCursor.getItemCount();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        BookImageFolderView v;
        // A recycled convertView is reused; the cast relies on every recycled view having come
        // from this adapter's folder layout.
        if (convertView == null) {
            // 根据布局文件bookshelf_grid_folder_item.xml生成转换视图对象
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (BookImageFolderView) li.inflate(R.layout.bookshelf_grid_folder_item, null);
        } else {
            v = (BookImageFolderView) convertView;
        }
        // 读取分类
        Cursor bookCursor = null;
        // Clears state left on a recycled view before it is refilled; clearChild does the same for
        // the child covers further down.
        v.reset();
        if (showGeneralFolder && position == 0) {
            // 查询所有无分类
            bookCursor = DBAdapter.getInstance().queryAllBookWithoutCategory();
            v.setFolderName(APP.getString(R.string.bookshelf__general__without_category));
            if ((bookCursor != null)) {
                v.setBookCounts(bookCursor.getCount());
            } else {
                v.setBookCounts(0);
            }

            FolderDrawable drawable = new FolderDrawable();
            drawable.setText(context.getResources().getString(R.string.bookshelf__general__without_category));
            v.setmClassfyNameDrawable(drawable);

        } else {
            if (showGeneralFolder) {
                // Shifts back by one so that adapter position 1 maps to folder row 0 when the
                // general tile holds position 0.
                position -= 1;
            }
            ShelfItem shelfItem = shelfItemCursor.getShelfItem(position);
            v.setFolderName(shelfItem.name);
            bookCursor = DBAdapter.getInstance().queryShelfItemBooks(shelfItem.name, null, null);

            FolderDrawable drawable = new FolderDrawable();
            drawable.setText(shelfItem.name);
            v.setmClassfyNameDrawable(drawable);

            if ((bookCursor != null)) {
                v.setBookCounts(bookCursor.getCount());
            }
        }

        v.clearChild();
        // 设置文件夹形式
        v.setFolder(true);
        BookItem2 tempHolder = null;
        // Reads at most four rows from the book cursor. Once the rows run out, each remaining slot
        // only posts an invalidate, so with two books slots 2 and 3 get no cover.
        if ((bookCursor != null))
            for (int i = 0; i < 4; i++) {
                if (bookCursor.moveToNext()) {
                    tempHolder = DBAdapter.getInstance().creatHolder(bookCursor);
                    if (tempHolder != null) {
                        // For book type 5, the resource fields come from the catalog row with the
                        // same id. Any exception leaves those fields as they were, and the catalog
                        // cursor is closed either way.
                        if (tempHolder.bookType == 5) {
                            Cursor curTemp = null;
                            try {
                                curTemp = DBAdapter.getInstance().queryCatalogItemById(tempHolder.id);
                                if (curTemp.moveToFirst()) {
                                    tempHolder.resourceType = curTemp.getInt(curTemp
                                            .getColumnIndex("resource_type"));
                                    tempHolder.resourceName = curTemp.getString(curTemp
                                            .getColumnIndex("resource_name"));
                                    tempHolder.resourceId = curTemp.getInt(curTemp
                                            .getColumnIndex("resource_id"));
                                    tempHolder.resourceVersion = curTemp.getInt(curTemp
                                            .getColumnIndex("resource_version"));
                                }
                            } catch (Exception e) {
                            } finally {
                                Util.close(curTemp);
                            }
                        }
                        // For type 12 books whose cover path equals the path PATH derives from the
                        // file path, the cover path is blanked; every other book keeps its own.
                        tempHolder.coverPath = (tempHolder.bookType == 12 && PATH.getBookCoverPath(tempHolder.filePath).equals(tempHolder.coverPath)) ? "" : tempHolder.coverPath;
                        BookSHUtil.prepareHolder(tempHolder);
                        v.bindBook(tempHolder);
                        // The slot index i, from 0 to 3, picks which of the four thumbnails shows
                        // this book's cover.
                        switch (i) {
                            case 0:
                                v.setCover(context, 0, BitmapUtil.getCoverType(tempHolder.bookType), tempHolder.coverPath, false, true, false, false);
                                break;
                            case 1:
                                v.setCover(context, 1, BitmapUtil.getCoverType(tempHolder.bookType), tempHolder.coverPath, false, true, false, false);
                                break;
                            case 2:
                                v.setCover(context, 2, BitmapUtil.getCoverType(tempHolder.bookType), tempHolder.coverPath, false, true, false, false);
                                break;
                            case 3:
                                v.setCover(context, 3, BitmapUtil.getCoverType(tempHolder.bookType), tempHolder.coverPath, false, true, false, false);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    v.postInvalidate();
                }
            }
        // The book cursor is opened and closed within this call; the folder cursor held in
        // shelfItemCursor stays open.
        if ((bookCursor != null))
            bookCursor.close();
        return v;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is ignored instead of being passed to the base adapter.
        if (observer != null)
            super.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean isSelected(int position) {
        return false;
    }

    @Override
    public boolean isEnabledAt(int position) {
        return false;
    }

    @Override
    public void setSelected(int position, boolean isSelected) {

    }

    @Override
    public int getItemCount() {
        // Same as getCount, so it includes the extra general tile.
        return getCount();
    }
}
