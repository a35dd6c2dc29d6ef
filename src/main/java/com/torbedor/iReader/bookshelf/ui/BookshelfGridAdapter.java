/*
 * Drives the main shelf grid, mapping grid positions to entries held by BookCoverManager for
 * either books or dramas (isBook). Three kinds of cell are mixed: an optional video cell at
 * position 0, an optional ad cell at position 5, and entry cells. getCount, getItemViewType and
 * getView must apply the same conditions so their positions agree. Entry cells show either a
 * single book or a folder whose first four books are drawn as covers. Edit-mode selection lives in
 * ShelfEditManager; the selection methods here read or change it by position or by folder, and
 * redraw only when something changed.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment.ShelfMode;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import ia.BitmapUtil;
import com.torbedor.iReader.tools.FeatureFlags;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookshelfGridAdapter extends BookshelfBaseAdapter implements v7.SelectedPositionHolder, ShelfSelectionListener, v7.FolderSelectListener {

    private Context context;

    /**
     * -100 matches no position, so no cell is hidden until setSelectedPosition gets a real one.
     */
    private int selectedPosition = -100;
    private int pendingPosition = -1;

    private boolean isBook;
    BaseFAVFragment fragment;
    /**
     * These are the values getItemViewType returns, and getViewTypeCount reports 3 to match.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_VIDEO = 2;

    private boolean isFeatureEnabled;
    /**
     * Created lazily in getView and returned for every ad cell; setAdView can replace it.
     */
    private IAdView adView;

    public BookshelfGridAdapter(Context context, BaseFAVFragment fragment) {
        this(context, fragment, true);
    }

    public BookshelfGridAdapter(Context context, BaseFAVFragment fragment, boolean isBook) {
        super();
        this.isBook = isBook;
        this.isFeatureEnabled = FeatureFlags.isEnabled();
        this.context = context;
        this.fragment = fragment;
    }

    private View createVideoView(boolean showEdit) {

        return VideoBookShelfMgr.getShelfVideo(context, showEdit);

    }

    private boolean shouldShowGridAd() {
        boolean showGridAd = fragment.isShowGridAd();
        int bookCount = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getBookCount(isBook);
        // Needs both the fragment's flag and more than five entries: 6 entries qualify, 5 do not.
        return showGridAd && bookCount > 5;
    }

    @Override
    public boolean isPositionSelected(int position) {
        // The position is used as the entry index directly, without the video and ad shift that
        // getView applies.
        com.torbedor.iReader.bookshelf.manager.BookCoverManager.ShelfEntry shelfEntry = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getEntry(position, isBook);
        if (shelfEntry == null)
            return false;

        // A folder counts as selected only when every non-null book in it is selected; a missing
        // or empty book list returns true because the loop never runs.
        if (com.torbedor.iReader.bookshelf.manager.BookCoverManager.isFolder(shelfEntry)) {
            CopyOnWriteArrayList<BookItemHolder> bookFailArray = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getFolderBooks(shelfEntry.folder.folderName);
            int size = bookFailArray == null ? 0 : bookFailArray.size();
            for (int index = 0; index < size; index++) {
                BookItemHolder holder = bookFailArray.get(index);
                if (null != holder && !ShelfEditManager.getInstance().isSelected(holder.id)) {
                    return false;
                }
            }
            return true;
        }

        BookItemHolder bookItemHolder = shelfEntry.book;
        if (bookItemHolder != null) {
            // A plain entry uses its book's own selection, and an entry with no book counts as
            // unselected.
            return ShelfEditManager.getInstance().isSelected(bookItemHolder.id);
        }

        return false;
    }

    @Override
    public void setPositionSelected(int position, boolean selected) {
        com.torbedor.iReader.bookshelf.manager.BookCoverManager.ShelfEntry shelfEntry = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getEntry(position, isBook);
        if (shelfEntry == null)
            return;

        boolean modified = false;

        if (com.torbedor.iReader.bookshelf.manager.BookCoverManager.isFolder(shelfEntry)) {
            CopyOnWriteArrayList<BookItemHolder> bookFailArray = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getFolderBooks(shelfEntry.folder.folderName);
            int size = bookFailArray == null ? 0 : bookFailArray.size();
            for (int index = 0; index < size; index++) {
                BookItemHolder holder = bookFailArray.get(index);
                if (null == holder) {
                    continue;
                }
                if (selected) {
                    // select runs before the ||, so every book is processed even after modified
                    // turns true; swapping the operands would short-circuit and skip the remaining
                    // books.
                    modified = ShelfEditManager.getInstance().select(holder) || modified;
                } else {
                    modified = ShelfEditManager.getInstance().deselect(holder) || modified;
                }
            }
        } else {
            if (selected) {
                modified = ShelfEditManager.getInstance().select(shelfEntry.book);
            } else {
                modified = ShelfEditManager.getInstance().deselect(shelfEntry.book);
            }

        }

        // The grid redraws only when at least one selection actually changed.
        if (modified) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSelectable(int position) {
        com.torbedor.iReader.bookshelf.manager.BookCoverManager.ShelfEntry shelfEntry = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getEntry(position, isBook);
        ShelfFolder shelfFolder = shelfEntry == null ? null : shelfEntry.folder;
        // Only folder records of type 1, 2 or 3 are selectable; a null entry or a null folder
        // gives false.
        return shelfFolder != null && (shelfFolder.type == 1 || shelfFolder.type == 3 || shelfFolder.type == 2);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }


    @Override
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void selectAllInFolder(String tagId) {
        if (TextUtils.isEmpty(tagId)) {
            return;
        }

        CopyOnWriteArrayList<BookItemHolder> bookFailArray = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getFolderBooks(tagId);
        int size = bookFailArray == null ? 0 : bookFailArray.size();
        // selectedAll turns true as soon as any book in the folder is unselected. The second loop
        // then selects every book; otherwise it deselects every book, so repeated calls toggle the
        // whole folder.
        boolean selectedAll = false;

        for (int index = 0; index < size; index++) {
            BookItemHolder holder = bookFailArray.get(index);
            if (null == holder) {
                continue;
            }
            if (!ShelfEditManager.getInstance().isSelected(holder.id)) {
                selectedAll = true;
                break;
            }
        }
        boolean selectChanged = false;
        for (int j = 0; j < size; j++) {
            BookItemHolder holder = bookFailArray.get(j);
            if (null == holder) {
                continue;
            }
            if (selectedAll) {
                // The same operand order as in setPositionSelected, so no book is skipped once a
                // change is seen.
                selectChanged = ShelfEditManager.getInstance().select(holder) || selectChanged;
            } else {
                selectChanged = ShelfEditManager.getInstance().deselect(holder) || selectChanged;
            }
        }

        // The events and the redraw fire only on a real change; an empty folder changes nothing
        // and sends nothing.
        if (selectChanged) {
            if (selectedAll) {

                ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "文件夹内全选");
                BehaviorTracker.onEvent("choose_file", "", "", "", "", "edit");
            } else {
                ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "文件夹内取消全选");
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {

        int bookCount = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getBookCount(isBook);
        // An empty shelf still reports one entry cell.
        if (bookCount == 0) bookCount = 1;

        //广告
        int adCount = shouldShowGridAd() ? 1 : 0;
        // The video cell is counted with the same check that getView and getItemViewType use.
        int videoCount = VideoBookShelfMgr.isShowVideoBookShel() && fragment.isShowVideoBook() ? 1 : 0;
        // With 10 entries and both the ad and the video shown, the grid has 12 cells.
        return bookCount + adCount + videoCount;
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
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // The ad check at position 5 comes first, and only position 0 can be the video cell.
        if (position == 5) {
            return shouldShowGridAd() ? TYPE_AD : TYPE_NORMAL;
        } else if (position == 0 && VideoBookShelfMgr.isShowVideoBookShel() && fragment.isShowVideoBook()) {
            return TYPE_VIDEO;
        }

        return TYPE_NORMAL;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        BookImageView bookView;
        int childIdTmp = -1;

        int realPos = position;
        // realPos turns a grid position into an entry index: one is subtracted after the video
        // cell and one more after the ad at 5. With both shown, position 4 maps to entry 3 and
        // position 7 to entry 5; positions 0 and 5 return before realPos is used.
        if (VideoBookShelfMgr.isShowVideoBookShel() && fragment.isShowVideoBook() && position > 0) {
            realPos = position - 1;
        }

        if (position > 5 && shouldShowGridAd()) {
            realPos = realPos -1;
        }
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_AD) {
            if (null == adView) {
                adView = fragment.getShelfBookAdView();
            }

            // The one shared ad view is returned for every ad cell, and convertView is ignored.
            sendShelfParams();
            return (View) adView;
        } else if (itemViewType == TYPE_VIDEO) {
            // The video cell is requested from VideoBookShelfMgr on each call, with its edit state
            // on in either edit mode.
            return createVideoView(ShelfEditManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfEditManager.getInstance().getMode() == ShelfMode.Eidt_Drag);
        }

        // A recycled ad view cannot be cast to BookImageView, so a new cell is built instead. The
        // height is 189 dip for books and 172 for dramas.
        if (convertView == null || convertView instanceof IAdView) {
            if (isBook)
                bookView = new BookImageView(context);
            else
                bookView = new DramaImageView(context);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(isBook ? 189 : 172));
            bookView.setId(R.id.iv_item_view);
            bookView.setLayoutParams(lp);
        } else {
            bookView = (BookImageView) convertView;
            bookView.reset();
        }

        com.torbedor.iReader.bookshelf.manager.BookCoverManager.ShelfEntry entry = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getEntry(realPos, isBook);
        ShelfFolder shelfFolder = null == entry ? null : entry.folder;
        // An entry with no folder record gets an invisible cell that keeps its grid slot.
        if (null == shelfFolder) {
            bookView.setVisibility(View.INVISIBLE);
            return bookView;
        } else if (bookView.getVisibility() == View.INVISIBLE) {
            bookView.setVisibility(View.VISIBLE);
        }

        bookView.setFolderBackground(R.drawable.bookshelf__folder_item_view__background);
        String contentDesc = "";
        BookItemHolder holder = null;
        switch (shelfFolder.type) {
            // Type 5 sets its content description and resets the animation, then falls through
            // into the single-book layout of types 1 and 7.
            case 5:
                bookView.resetAnimation();
                contentDesc = "bookshelf_plus_cover";
                // continues with the single book layout below
            case 1:
            case 7:
                if ("".equals(contentDesc))
                    contentDesc = "bookshelf_ebook_cover";

                // The id the recycled cell showed first decides below whether the animation
                // resets, which happens only for a different book.
                if (bookView.getChildHolderAt(0) != null)
                    childIdTmp = bookView.getChildHolderAt(0).getId();

                bookView.clearChild();

                bookView.setFolder(false);
                holder = entry.book;
                if (holder != null) {
                    // The second argument is true only for type 31 books in normal mode.
                    bookView.setBookShelf(isBook, ShelfEditManager.getInstance().getMode() == ShelfMode.Normal && holder.getType() == 31);

                    contentDesc += "/" + holder.getName();
                    if (holder.getId() != childIdTmp) bookView.resetAnimation();
                    // Types 13 and 32 get an empty grey name with no progress label and no
                    // exposure tracking. They are hidden in edit mode and shown in normal mode.
                    if (holder.getType() == 13 || holder.getType() == 32) {
                        bookView.setNameDrawable(new TextDrawable(), "", R.color.color_999999);
                    } else {
                        bookView.setNameDrawable(new TextDrawable(), holder.getName());
                        drawChapterLabel(bookView, holder);
                        holder.trackExposure("book", realPos, "书封样式", "书架");
                        bookView.setExposeEvent(holder);
                    }
                    bookView.addChildHolder(holder);

                    if (ShelfEditManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfEditManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                        if (holder.getType() == 13 || holder.getType() == 32) {
                            bookView.setVisibility(View.INVISIBLE);
                        } else if (ShelfEditManager.getInstance().isSelected(holder.id)) {
                            ShelfEditManager.getInstance().markSelected(holder);
                            bookView.setmImageStatus(BookImageView.ImageStatus.Selected);
                        } else {
                            bookView.setmImageStatus(BookImageView.ImageStatus.Edit);
                        }
                    } else {
                        bookView.setmImageStatus(BookImageView.ImageStatus.Normal);
                        if (holder.getType() == 13 || holder.getType() == 32)
                            bookView.setVisibility(View.VISIBLE);
                    }
                    // A type 12 cover path equal to the default path is blanked only for this
                    // call; the holder keeps its value.
                    String path = PATH.getBookCoverPath(holder.getFilePath());
                    String coverPath;
                    if (holder.getType() == 12 && path.equals(holder.coverPath)) {
                        coverPath = "";
                    } else {
                        coverPath = holder.coverPath;
                    }
                    bookView.setCover(context, 10, BitmapUtil.getCoverType(holder.getType()), coverPath, false, false, false, false);
                }
                break;
            case 2:
                int childId = -1;
                if (bookView.getChildHolderAt(0) != null) {
                    childId = bookView.getChildHolderAt(0).getId();
                }
                bookView.clearChild();
                bookView.setFolder(true);
                bookView.setFolderName(shelfFolder.folderName);
                bookView.setNameDrawable(new TextDrawable(), shelfFolder.folderName);
                bookView.setOnFolderSelectAllListener(this);
                if (ShelfEditManager.getInstance().getMode() == ShelfMode.Edit_Normal || ShelfEditManager.getInstance().getMode() == ShelfMode.Eidt_Drag) {
                    bookView.setmImageStatus(BookImageView.ImageStatus.Edit);
                } else {
                    bookView.setmImageStatus(BookImageView.ImageStatus.Normal);
                }
                CopyOnWriteArrayList<BookItemHolder> books = com.torbedor.iReader.bookshelf.manager.BookCoverManager.getInstance().getFolderBooks(shelfFolder.folderName);
                int size = books == null ? 0 : books.size();
                // The count label covers every book in the folder, not just the four drawn.
                bookView.setChapDrawable(new TextDrawable(), "共" + size + "本");

                // isPlay stays true, and the animation resets, unless one of the first four books
                // is the book the recycled cell showed first.
                boolean isPlay = true;
                int selectedCounts = 0;
                for (int i = 0; i < size; i++) {
                    holder = books.get(i);
                    if (null == holder) {
                        continue;
                    }
                    // Selected books anywhere in the folder are registered with ShelfEditManager
                    // and counted for setFolderSelectedBookCounts.
                    if (ShelfEditManager.getInstance().isSelected(holder.id)) {
                        if (holder != null) {
                            ShelfEditManager.getInstance().markSelected(holder);
                        }
                        selectedCounts++;
                    }

                    // Only indexes 0 to 3 are drawn, into cover slots 0 to 3. Here the type 12
                    // default path is cleared on the holder itself.
                    if (i <= 3) {
                        // 封面路径
                        String p = PATH.getBookCoverPath(holder.getFilePath());
                        holder.coverPath = (holder.getType() == 12 && p.equals(holder.coverPath)) ? "" : holder.coverPath;

                        if (childId == holder.getId()) isPlay = false;

                        bookView.addChildHolder(holder);
                        holder.trackExposure("book", realPos, "书封样式", "书架");
                        bookView.setExposeEvent(holder);
                        switch (i) {
                            case 0:
                                bookView.setCover(context, 0, BitmapUtil.getCoverType(holder.getType()), holder.coverPath, false, true, false, false);
                                break;
                            case 1:
                                bookView.setCover(context, 1, BitmapUtil.getCoverType(holder.getType()), holder.coverPath, false, true, false, false);
                                break;
                            case 2:
                                bookView.setCover(context, 2, BitmapUtil.getCoverType(holder.getType()), holder.coverPath, false, true, false, false);
                                break;
                            case 3:
                                bookView.setCover(context, 3, BitmapUtil.getCoverType(holder.getType()), holder.coverPath, false, true, false, false);
                                break;

                            default:
                                break;
                        }

                    }
                }
                if (isPlay) bookView.resetAnimation();
                bookView.setFolderSelectedBookCounts(selectedCounts);
                if ("".equals(contentDesc))
                    contentDesc = "bookshelf_folder_cover";
                break;
            default:
                break;
        }
        Util.setContentDesc(bookView, contentDesc);

        // types 13 and 32 keep the visibility chosen above
        if (null != holder && holder.getType() != 13 && holder.getType() != 32) {
            if (position == selectedPosition) {
                bookView.setVisibility(View.INVISIBLE);
            } else {
                bookView.setVisibility(View.VISIBLE);
            }
        }

        if (position == 0 && Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 == Build.VERSION.SDK_INT) {
            bookView.invalidate();
        }

        VideoBookShelfMgr.resetCoverImageViewHW();

        return bookView;

    }

    /**
     * Each time the ad cell is drawn, a "shelf_set_params" command goes to the ad view through
     * transact; nothing is sent before the ad view exists.
     */
    private void sendShelfParams() {
        if (null == adView) {
            return;
        }

        final Bundle data = new Bundle();
        String command = "shelf_set_params";
        data.putString("transact_command", command);
        adView.transact(data, null);
    }

    public void release() {
        // Only the context is cleared; the notifier registration and the ad view are kept.
        context = null;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Same null guard as the folder adapter, since Observable throws on a null observer.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    public IAdView getAdView() {
        return adView;
    }

    /**
     * Passing null makes the next ad cell fetch a fresh view from the fragment.
     */
    public void setAdView(IAdView videoView) {
        this.adView = videoView;
    }

}
