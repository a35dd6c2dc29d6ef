/*
 * Base for the shelf adapters. Each instance registers with the shared BookshelfNotifier when it
 * is built and redraws when the notifier reports a changed book list. Subclasses share
 * drawChapterLabel, which picks the reading-progress text for a cover from a BookItemHolder's
 * chapter counts.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.widget.BaseAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfNotifier;
import com.torbedor.iReader.tools.ABTestUtil;

import java.util.List;

public abstract class BookshelfBaseAdapter extends BaseAdapter implements BookshelfNotifier.BookshelfDataListener {
    /**
     * Registration happens here, so every subclass that calls super() joins the notifier's
     * listeners; nothing in this class removes it.
     */
    public BookshelfBaseAdapter() {
        BookshelfNotifier.getInstance().addListener(this);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onBookListChanged(List<PriceRemindBook> list, String event) {
        // The list and event are ignored; getView rereads the adapter's own source.
        notifyDataSetChanged();
    }

    protected void drawChapterLabel(BookImageView bookImageView, BookItemHolder holder) {
        String chap;

        TextDrawable textDrawable = new TextDrawable();
        if (holder.getType() == 31) {
            chap = holder.getLabel();
        } else if (holder.readChapter > 0 && holder.totalChapters > 0) {
            if (holder.totalChapters - holder.readChapter == 0) {
                if (holder.status != 1 && holder.readChapter <= 0) {
                    chap = "未开始阅读";
                } else {
                    chap = holder.isFinished() ? "已读完" : "已读完最新章节";
                }
            } else {
                if (!ABTestUtil.isInTestGroup("test2")) {
                    chap = String.format(APP.getString(R.string.book_shelf_read_progress_grid), holder.totalChapters - holder.readChapter);
                } else {
                    // With total 250 and read 100, 150 remain, which is over 100, so the chapter
                    // reached is shown; with total 120 and read 100, the 20 remaining are shown.
                    chap = (holder.totalChapters - holder.readChapter) > 100 ? "读到第" + holder.readChapter + "章" : "剩" + (holder.totalChapters - holder.readChapter) + "章未读";
                }
            }
        } else {
            chap = APP.getString(R.string.book_chap_default);
        }
        bookImageView.setChapDrawable(textDrawable, chap);
    }
}
