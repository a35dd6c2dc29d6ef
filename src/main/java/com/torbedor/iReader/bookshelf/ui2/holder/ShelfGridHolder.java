/*
 * Binds one bookshelf grid cell to a BookCoverManager.ShelfEntry, drawing either a single book
 * cover or a folder collage of up to four covers on a BookImageView, with a title and a caption
 * for reading progress or book count. The adapter sets listeners through setListeners and calls
 * bindData for each position; clicks and long clicks anywhere on the cell are forwarded to those
 * listeners along with the cover view. Between binds the cover view keeps its previous first
 * child. bindData reads that child before clearing it to decide whether the cover animation must
 * restart. Cover width comes from the static ShelfCoordinatorLayout.gridItemWidth when it is
 * positive, otherwise from a dimension resource.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.ui.ShelfFolder;
import com.torbedor.iReader.bookshelf.ui2.BookImageView;
import com.torbedor.iReader.bookshelf.ui2.ShelfCoordinatorLayout;
import com.torbedor.iReader.bookshelf.ui2.TextDrawable;
import com.torbedor.iReader.bookshelf.ui2.ShelfClickListener;
import ia.BitmapUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import shelflistener.ShelfLongClickListener;

public class ShelfGridHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Cover and folder-collage view for the cell; it is the view handed to both listeners, and it
     * keeps the previous bind's children until bindData clears them.
     */
    private BookImageView coverView;

    private ShelfLongClickListener longClickListener;
    private ShelfClickListener    clickListener;

    /**
     * Sizes the cover once at creation with the same width rule that bindData reapplies. Both
     * listeners are registered on the whole itemView, so a tap outside the cover also counts.
     */
    public ShelfGridHolder(View itemView) {
        super(itemView);
        coverView = (BookImageView) itemView.findViewById(R.id.Id_grid_item_iv);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        layoutParams.width = ShelfCoordinatorLayout.gridItemWidth > 0 ? ShelfCoordinatorLayout.gridItemWidth : APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new);
        coverView.setLayoutParams(layoutParams);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Entries are dispatched on folder.type. Type 5 and type 1 draw one book from entry.book, type
     * 2 draws a folder from BookCoverManager's book list for folder.name, and any other type
     * leaves the cell visible but unchanged.
     */
    public void bindData(BookCoverManager.ShelfEntry entry, int position) {
        // A null entry or null folder drops to the else branch. That branch hides the row with
        // INVISIBLE rather than GONE, so the grid slot keeps its size.
        ShelfFolder folder = entry == null ? null : entry.folder;
        if (folder != null && coverView != null) {//新增Item判断是否存在
            if (itemView.getVisibility() == View.INVISIBLE) {
                itemView.setVisibility(View.VISIBLE);
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
            // The width is recomputed on every bind because gridItemWidth is static and may become
            // positive, or change, after this holder was created.
            layoutParams.width = ShelfCoordinatorLayout.gridItemWidth > 0 ? ShelfCoordinatorLayout.gridItemWidth : APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new);
            coverView.setLayoutParams(layoutParams);
            int type = folder.type;

            //检查已经加载过的book id
            int needAnimId = -1;

            coverView.setFolderBackground(R.drawable.bookshelf__folder_item_view__background);

            switch (type) {
                // Type 5 resets the animation and then deliberately falls through into the type 1
                // single-book path.
                case 5:
                    coverView.resetAnimation();
                    // 之后按单本书显示
                case 1:

                    // The id of the book shown before this bind is captured before clearChild; it
                    // is the only link to the previous state of the cell.
                    if (coverView.getChildHolderAt(0) != null) {
                        BookItemHolder bookItemHolder0 = coverView.getChildHolderAt(0);
                        needAnimId = bookItemHolder0.id;
                    }

                    coverView.clearChild();
                    coverView.setFolder(false);
                    BookItemHolder book2 = entry.book;
                    if (book2 != null) {
                        // The animation restarts only when a different book now occupies the cell.
                        // Rebinding the same id, for example id 42 again, keeps it running.
                        if (book2.id != needAnimId) {
                            coverView.resetAnimation();
                        }
                        coverView.addChildHolder(book2);
                        String bookPath = PATH.getBookCoverPath(book2.path);
                        String cover = "";
                        // For type 12, a cover path equal to the default location from
                        // PATH.getBookCoverPath is replaced by an empty string before setCover is
                        // called.
                        if (book2.type == 12 && bookPath.equals(book2.coverPath)) {
                            cover = "";
                        } else {
                            cover = book2.coverPath;
                        }
                        // Slot 10 is the single-book slot passed to setCover; the folder branch
                        // uses slots 0 to 3 instead.
                        coverView.setCover(coverView.getContext(), 10, BitmapUtil.getCoverType(book2.type), cover, book2.coverSign, false, book2.coverBadge, book2.coverPosition);
                        TextDrawable drawable = new TextDrawable();
                        // A type 13 entry shows a fixed resource string in grey and skips both the
                        // progress caption and exposure tracking.
                        if (book2.type == 13) {
                            coverView.setNameDrawable(drawable, APP.getString(R.string.book_net_text_new), R.color.color_80333333);
                        } else {
                            coverView.setNameDrawable(drawable, book2.title);
                            setProgressText(coverView, book2);
                            // Exposure is recorded with the adapter position on every bind, so a
                            // row that is rebound while scrolling is reported again.
                            book2.trackExpose("book", position, "书封样式", "书架工具区");
                            coverView.setExposeEvent(book2);
                        }
                    }
                    break;
                case 2:
                    // Same capture as in the single-book branch, read before clearChild wipes it.
                    if (coverView.getChildHolderAt(0) != null) {
                        BookItemHolder bookItemHolder0 = coverView.getChildHolderAt(0);
                        needAnimId = bookItemHolder0.id;
                    }

                    coverView.clearChild();
                    coverView.setFolder(true);
                    coverView.setFolderName(folder.name);
                    TextDrawable nameDrawable = new TextDrawable();
                    coverView.setNameDrawable(nameDrawable, folder.name);
                    coverView.setmImageStatus(BookImageView.ImageStatus.Normal);

                    CopyOnWriteArrayList<BookItemHolder> folderBooks = BookCoverManager.getInstance().getFolderBooks(folder.name);
                    // A null list is treated as an empty folder, so the caption shows a count of 0
                    // and the loop below does nothing.
                    int folderBooksSize = folderBooks == null ? 0 : folderBooks.size();
                    TextDrawable chapDrawable = new TextDrawable();
                    coverView.setChapDrawable(chapDrawable, "共" + folderBooksSize + "本");

                    //检测刷新
                    boolean isAllNeedAnim = true;

                    for (int i = 0; i < folderBooksSize; i++) {
                        BookItemHolder item = folderBooks.get(i);

                        if (item != null) {
                            long lastReadTime = item.lastReadTime;

                            // Only indices 0 to 3 become children and covers, one per collage
                            // slot. Later books are counted in the caption but never drawn or
                            // tracked.
                            if (i <= 3) {
                                String bookPath = PATH.getBookCoverPath(item.path);
                                // Unlike the single-book path, this writes the empty string back
                                // into the shared item's coverPath, so the change outlives this
                                // bind.
                                if (item.type == 12 && bookPath.equals(item.coverPath)) {
                                    //只有默认图的情况
                                    item.coverPath = "";
                                } else {
                                    //网络图已自带图类型不需要修改
                                    item.coverPath = item.coverPath;
                                }

                                // Finding the previously shown first book among the first four
                                // means the collage still contains it, so the animation is left
                                // alone.
                                if (needAnimId == item.id) {
                                    isAllNeedAnim = false;
                                }
                                coverView.addChildHolder(item);
                                item.trackExpose("book", position, "书封样式", "书架工具区");
                                coverView.setExposeEvent(item);

                                switch (i) {
                                    case 0:
                                        coverView.setCover(coverView.getContext(), 0, BitmapUtil.getCoverType(item.type), item.coverPath, item.coverSign, false, item.coverBadge, item.coverPosition);
                                        break;
                                    case 1:
                                        coverView.setCover(coverView.getContext(), 1, BitmapUtil.getCoverType(item.type), item.coverPath, item.coverSign, false, item.coverBadge, item.coverPosition);
                                        break;
                                    case 2:
                                        coverView.setCover(coverView.getContext(), 2, BitmapUtil.getCoverType(item.type), item.coverPath, item.coverSign, false, item.coverBadge, item.coverPosition);
                                        break;
                                    case 3:
                                        coverView.setCover(coverView.getContext(), 3, BitmapUtil.getCoverType(item.type), item.coverPath, item.coverSign, false, item.coverBadge, item.coverPosition);
                                        break;
                                }
                            }
                        }
                    }

                    // Example: the cell last showed id 7 and the folder now holds ids 3, 7 and 9,
                    // so the animation is kept; with ids 3 and 9 only, it is reset.
                    if (isAllNeedAnim) {
                        coverView.resetAnimation();
                    }
                    break;
                default:
                    break;
            }
        } else {
            //隐藏过度态
            itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The caption is built from chapterCount minus readProgress. Example: 100 chapters with
     * readProgress 40 formats 60 into the grid template, and 100 with 100 gives the finished text.
     * If either value is 0 or less, the default resource string is used.
     */
    protected void setProgressText(BookImageView coverView, BookItemHolder book) {
        TextDrawable chapterDrawable = new TextDrawable();
        String progressText;
        if (book.readProgress > 0 && book.chapterCount > 0) {
            if (book.chapterCount - book.readProgress == 0) {
                if (book.progressState == 1 || book.readProgress > 0) {
                    // isFinished chooses between the finished-book text and the
                    // caught-up-with-the-latest-chapter text.
                    progressText = book.isFinished() ? "已读完" : "已读完最新章节";
                } else {
                    progressText = "未开始阅读";
                }
            } else {
                progressText = String.format(APP.getString(R.string.book_shelf_read_progress_grid), (book.chapterCount - book.readProgress));
            }
        } else {
            progressText = APP.getString(R.string.book_chap_default);
        }

        coverView.setChapDrawable(chapterDrawable, progressText);
    }

    /**
     * Both listeners may be null; the click handlers then do nothing except record the click.
     */
    public void setListeners(ShelfLongClickListener longClickListener, ShelfClickListener clickListener) {
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The cover view and a fixed index of 0 are passed instead of the adapter position, so the
        // receiver must identify the book from the view's child holders.
        if (this.clickListener != null) {
            this.clickListener.onItemClick(coverView, 0);
        }
        // Click tracking runs whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a long-click listener, false is returned so the event is not consumed.
        if (this.longClickListener != null) {
            this.longClickListener.onItemLongClick(coverView, 0);
            // The long click is reported as consumed once the listener has received it.
            return true;
        }
        return false;
    }
}
