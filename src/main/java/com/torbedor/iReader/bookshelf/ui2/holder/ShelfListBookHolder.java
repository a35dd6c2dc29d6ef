/*
 * Binds one row of the bookshelf list layout: a single cover on a RecyclerBookImageView, the
 * title, and a progress line. The adapter calls setListeners and then bind for each position.
 * Clicks and long clicks on the whole row are forwarded with the cover view. A null book hides the
 * row but keeps its space.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui2.RecyclerBookImageView;
import com.torbedor.iReader.bookshelf.ui2.ShelfClickListener;
import ia.BitmapUtil;

import shelflistener.ShelfLongClickListener;

public class ShelfListBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public RecyclerBookImageView coverView;
    public TextView              titleView;    //书名
    public TextView              progressView; //进度

    private ShelfLongClickListener longClickListener;
    private ShelfClickListener clickListener;

    /**
     * Views are looked up once here, and both listeners are attached to the whole row.
     */
    public ShelfListBookHolder(View itemView) {
        super(itemView);
        coverView = (RecyclerBookImageView) itemView.findViewById(R.id.iv_bookself);
        titleView = (TextView) itemView.findViewById(R.id.tv_bookshelf_title);
        progressView = (TextView) itemView.findViewById(R.id.tv_bookshelf_progress);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Each bind also sets the static BookSHUtil.editMode to false, so binding any list row changes
     * that shared flag for every reader of it.
     */
    public void bind(BookItemHolder bookItemHolder, int position) {
        if (bookItemHolder != null && coverView != null) {
            itemView.setVisibility(View.VISIBLE);
            coverView.setFolder(false);
            BookSHUtil.editMode = false;
            titleView.setText(bookItemHolder.title);

            String progTxt = "";
            //刷新进度信息（有无更新书籍，连载中，已完结等）
            if (bookItemHolder.readProgress > 0 && bookItemHolder.chapterCount > 0) {
                if (bookItemHolder.chapterCount - bookItemHolder.readProgress == 0) {
                    progTxt = bookItemHolder.isFinished() ? "已读完" : "已读完最新章节";
                    progTxt += "\u30fb" + String.format(APP.getString(R.string.book_shelf_read_progress_total), bookItemHolder.chapterCount);
                } else {
                    progTxt = String.format(APP.getString(R.string.book_shelf_read_progress), (bookItemHolder.chapterCount - bookItemHolder.readProgress), bookItemHolder.chapterCount);
                    if (!bookItemHolder.isUpdating()) {
                        progTxt += "\u30fb";
                        progTxt += !bookItemHolder.isFinished() ? "连载中" : "已完结";
                    }
                }
            } else {
                // Used when readProgress or chapterCount is 0 or less.
                progTxt = APP.getString(R.string.book_chap_default);
            }

            progressView.setText(progTxt);

            // Exposure is logged with the adapter position each time the row is bound.
            bookItemHolder.trackExpose("book", position, "列表样式", "书架工具区");
            coverView.setExposeEvent(bookItemHolder);

            // Clearing before adding keeps exactly one child on the cover, the book for this row,
            // so a recycled view does not carry over the previous book.
            coverView.clearChild();
            coverView.addChildHolder(bookItemHolder);
            String bookPath = PATH.getBookCoverPath(bookItemHolder.path);
            String cover = "";
            // A type 12 book whose cover path equals the default location gets an empty cover
            // string; every other book passes its own coverPath.
            if (bookItemHolder.type == 12 && bookPath.equals(bookItemHolder.coverPath)) {
                //只有默认图的情况
                cover = "";
            } else {
                //网络图已自带图类型不需要修改
                cover = bookItemHolder.coverPath;
            }
            coverView.setCover(itemView.getContext(), 10, BitmapUtil.getCoverType(bookItemHolder.type), cover, bookItemHolder.coverSign, false, bookItemHolder.coverBadge, bookItemHolder.coverPosition);
            coverView.setmImageStatus(BookImageView.ImageStatus.Normal);
        } else {
            itemView.setVisibility(View.INVISIBLE);//新增Item判断是否存在
        }


    }

    public void setListeners(ShelfLongClickListener longClickListener, ShelfClickListener clickListener) {
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (this.clickListener != null) {
            // As in the grid holder, the cover view and index 0 are sent rather than the row
            // position.
            this.clickListener.onItemClick(coverView, 0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // The long click is consumed only when a listener exists to receive it.
        if (this.longClickListener != null) {
            this.longClickListener.onItemLongClick(coverView, 0);
            return true;
        } else {
            return false;
        }

    }
}
