package com.torbedor.iReader.bookshelf.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.view.CustomActionProvider;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.widget.ImageBlur;

import actionbar.BadgeActionProvider;
import analytics.EventTracker;
import analytics.ShelfEventLogger;
import anim.AnimationHelper;
import downloader.DownloadManager2;
import folder.FolderNameListener;
import folder.FolderShelfHelper;
import java.util.ArrayList;
import loading.RingLoadingDrawable;
import app.fee.BookShelfRecPresenter;
import app.bookshelf.BookShelfAdapter;
import shelfcore.BookShelfManager;
import shelfcore.PluginInstallHelper;
import app.bookshelf.ShelfChangeNotifier;
import shelfdata.BookSelectHelper;
import app.misc.BookShelf;
import shelfitem.BookItem2;
import shelfview.BookShelfView;
import shelfview.ReadTimeHelper;
import shelfview.ShelfHeadController;
import threading.ThreadPoolHelper;
import util.NetworkUtil2;
import util.StringUtil;

/**
 * 书架主界面fragment
 */

public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements
        BookShelfView, LoginBroadReceiver.LoginFinishListener, ShelfChangeNotifier.ShelfChangeListener {

    public static final String EMPTY_STRING = "";
    public static final int PLAY_TREND_PADDING_H = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int MEDIUM_PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 10);
    public static final int LARGE_PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 52);
    public static final int gridSpacingPx = Util.dipToPixel2(APP.getAppContext(), 5);
    public EditText classNameEdit;
    public android.view.MenuItem primaryMenuItem;
    public boolean isBusy;
    public RingLoadingDrawable ringLoadingDrawable;
    public android.view.MenuItem secondaryMenuItem;
    public boolean animating;
    public FolderPagerAdapter folderPagerAdapter;
    public android.view.MenuItem tertiaryMenuItem;
    public PlayTrendsView playTrendsView;
    public TextView titleText;
    public TextView editButton;
    public TextView mTitleTextView;
    public TextView mSubTitleTextView;
    public int sortType;
    public View contentView;
    public View backgroundView;
    public View backgroundImage;
    public LocalBroadcastManager localBroadcastManager;
    public ReadTimeLayout readTimeLayout;
    public Bitmap blurBitmap;
    public FrameLayoutWithListener rootLayout;
    public FrameLayout bannerLayout;
    public BottomRelativeLayout bottomLayout;
    public LinearLayout searchLayout;
    public LinearLayout dragContainer;
    public RelativeLayout folderContentLayout;
    public RelativeLayout contentLayout;
    public ObjectAnimator headAnimator;
    public ZYToolbar toolbar;
    public View emptyView;
    public BookShelfFrameLayout shelfFrame;
    public BookShelfFrameLayout shelfFrame2;
    public BookShelfAdapter mAdapter;
    public ViewShelfHeadParent shelfHeadParent;
    public ArrayList<String> classNames;
    public ViewGridBookShelf gridShelf;
    public ImageView coverImage;
    public boolean folderShowing;
    public FolderViewPager folderPager;
    public ProgressDialogHelper progressDialog;
    public TitleBar titleBar;
    public String currentClassName;
    public long animDuration = 250L;
    public long shortAnimDuration = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    public BookItem2 selectedItem = null;
    public boolean guideFlag = false;
    public boolean isAllChecked = false;
    public boolean isBatchMode = false;
    public boolean isDragging = false;
    public boolean hasLoaded = false;
    public boolean isRecBookShown = false;
    public boolean headerFlag = false;
    public boolean isRefreshing = false;
    public boolean needRefresh = false;

    public BookShelfManager.BookShelfChangeListener bookChangeListener = new BookShelfManager.BookShelfChangeListener() {

        @Override
        public void onBookChanged(int status) {
            BookShelfFragment.this.refreshSelectedState();
        }
    };
    public FolderNameListener folderNameListener = new FolderNameListener() {
        @Override
        public void onFolderNameChanged(String name) {
            searchFolder(BookShelfFragment.this, name);
        }
    };
    public BookSelectHelper bookSelectHelper;

    public interface ShelfCallback {
        public void onBarHidden();

        public void onEnd();
    }

    public enum OpenMode {
        NONE, Animation
    }

    public enum ShelfMode {
        Normal, Edit_Normal, Eidt_Drag
    }

    /**
     * Closes the folder shelf after a drag has ended, adding the dragged book to its folder first.
     * Does nothing unless the folder frame exists and is visible.
     */
    private void hideFolderAfterDrag(final BookItem2 item, final BookDragView dragView, final boolean move) {

        if (shelfFrame == null || shelfFrame.getVisibility() != View.VISIBLE) {
            return;
        }
        hideSearchLayout();
        // The background is hidden right away, and the alpha animation below only fades out what
        // was visible.
        backgroundView.setVisibility(View.INVISIBLE);
        addBookToFolder(item, dragView);
        AnimationHelper.alpha(backgroundView, 1.0f, 0f, animDuration, Boolean.FALSE, null);
        AnimationHelper.translate(
                searchLayout,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, animDuration, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setSearching(BookShelfFragment.this, true);
                        BookShelfManager.getInstance().setShelfMode(shelfMode);
                        setBlurVisible(BookShelfFragment.this, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The frame is hidden only when the slide has finished, so the search
                        // layout stays visible while it moves down by its own height.
                        getShelfFrame(BookShelfFragment.this).setVisibility(View.INVISIBLE);
                        setSearching(BookShelfFragment.this, false);
                        selectBook(BookShelfFragment.this, item);
                        dismissFolderView(BookShelfFragment.this);
                        refreshShelfState(BookShelfFragment.this);
                        // When the book was moved, the item refresh is posted to the application
                        // handler so it runs after the current end-of-animation callback returns.
                        if (move) {
                            IreaderApplication
                                    .getInstance()
                                    .getHandler()
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshItems(BookShelfFragment.this);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 异步加载封面
     */
    private void loadCoverAsync(final BookImageView coverView, String path, final Runnable callback) {
        ThreadPoolHelper.execute(new CoverLoadTask(this, path, coverView, callback));
    }

    /**
     * Runs 1 s after the call, and only if the fragment is active at the time it is called. With a
     * network the read-time layout is shown; without one, the shelf head refreshes instead.
     */
    private void showReadTimeAfterDelay() { //延时1s加载
        if (isActive()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtil2.isAvailable()) {
                        ReadTimeHelper.show(getReadTimeLayout(BookShelfFragment.this));
                    } else {
                        getShelfHeadController(BookShelfFragment.this).refresh(true);
                    }
                }
            }, 1000L);
        }
    }

    /**
     * A grid child is either the cover view itself or a layout holding it.
     */
    private BookImageView findBookImageView(View gridItem) {
        return (gridItem instanceof BookImageView) ? (BookImageView) gridItem
                : ((BookImageView) gridItem.findViewById(com.vellelor.iReaderFree.R.id.iv_item_view_list));
    }

    /**
     * Finds the visible cover for fileName, first in the main grid and then in the open folder
     * grid. Only on-screen children are searched, so a book scrolled out of view is not found. An
     * empty or null name does nothing.
     */
    private void scrollToBook(String fileName, boolean highLight) {
        if (fileName != null && !fileName.equals("")) {
            GridView list;
            int firstPos;
            int lastPos;
            int i;
            View gridItem;
            BookImageView cover;

            if (gridShelf != null && gridShelf.isShown()) {
                list = gridShelf;
                firstPos = list.getFirstVisiblePosition();
                lastPos = list.getLastVisiblePosition();

                // Visible children run from index 0 to lastPos - firstPos, since getChildAt counts
                // from the first visible item.
                for (i = 0; i <= lastPos - firstPos; i++) {
                    gridItem = list.getChildAt(i);
                    cover = findBookImageView(gridItem);
                    if (tryPlaceBookOnShelf(cover, fileName, highLight)) {
                        break;
                    }
                }
            }

            if (shelfFrame != null && shelfFrame.isShown()) {
                list = getCurrentFolderGrid();
                // Without a current folder grid the method returns and does not search any
                // further.
                if (list == null) {
                    return;
                }
                firstPos = list.getFirstVisiblePosition();
                lastPos = list.getLastVisiblePosition();
                for (i = 0; i <= lastPos - firstPos; i++) {
                    gridItem = list.getChildAt(i);
                    cover = findBookImageView(gridItem);
                    if (tryPlaceBookOnShelf(cover, fileName, highLight)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The scroll to the top is delayed 300 ms so it starts after the refresh and the folder
     * closing have begun.
     */
    private void scrollToTopAndHideMask() {
        refreshShelf();
        hideFolderShelf(true, null);
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getGridView(BookShelfFragment.this).smoothScrollToPosition(0);
            }
        }, 300L);
    }

    private void releaseFolderShelf() {
        if (shelfFrame != null) {
            BookSHUtil.removeFromParent(shelfFrame);
            shelfFrame = null;
        }
    }

    private void refreshShelfData() {
        refreshAdapters(false);
    }

    private void removeBookFromShelf(BookItem2 book) {
        BookShelfManager.getInstance().removeBook(book);
    }

    private void unselectBook(BookItem2 book) {
        BookShelfManager.getInstance().unselectBook(book);
    }

    /**
     * Draws the top third of the root layout into a bitmap and blurs it with radius 20 into
     * blurBitmap. Needs both views, and the root needs a measured size.
     */
    private void captureBlurBackground() {
        if (rootLayout == null || gridShelf == null) {
            return;
        }
        int width = rootLayout.getMeasuredWidth();
        int height = rootLayout.getMeasuredHeight() / 3;
        recycleCoverBitmap();
        // Only the first two rows of the grid are cleared, at most numColumns * 2 children,
        // because only those fall in the top third that is captured.
        for (int j = 0, count = Math.min(gridShelf.getChildCount(), gridShelf.getNumColumns() * 2); j < count; j++) {
            View view = gridShelf.getChildAt(j);
            if (view != null) {
                view.destroyDrawingCache();
            }
        }
        // createBitmap throws when width or height is zero, for example when the root has height 1
        // or 2 so height / 3 is 0.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        rootLayout.draw(bitmapCanvas);
        blurBitmap = ImageBlur.blur(getActivity(), bitmap, 20);
    }

    /**
     * Returns true and collapses the head only when it exists and is expanded, so the caller can
     * treat the event as handled.
     */
    private boolean tryCloseHeadView() {
        if (shelfHeadParent == null || shelfHeadParent.getHeadLayout() == null ||
                !shelfHeadParent.getHeadLayout().isExpanded()) {
            return false;
        }
        shelfHeadParent.getScrollY();
        scrollToTop();
        initViewPager();
        mPresenter.onHeadCollapsed();
        return true;
    }

    // 按排序方式重排各分类内书籍的顺序
    private void applySortOrder(int sortMode) {
        String orderSql1 = EMPTY_STRING;
        String orderSql2 = EMPTY_STRING;
        switch (sortMode) {
            // Mode 4 orders in two passes: first rows with bookid 0 and type other than 13, then
            // rows with a nonzero bookid, both by ext_txt3.
            case 4:
                orderSql1 = "select id , name , bookid from booklist where class == ? "
                        + " and bookid == 0 "
                        + " and type != 13 order by ext_txt3";
                orderSql2 = "select id , name , bookid from booklist where class == ? "
                        + " and bookid != 0 " + " order by ext_txt3";
                break;
            case 3:
                orderSql1 = "select id , name , readlasttime from booklist where class == ? "
                        + " order by readlasttime desc  , ext_txt3";
                break;
            case 1:
            case 2:
                orderSql1 = "select id , name , ext_txt3 from booklist where class == ? "
                        + " order by ext_txt3 , readlasttime desc ";
                break;
            default:
                break;
        }
        ArrayList<String> cg = DBAdapter.getInstance().queryShelfItemAllClass();
        // A null or empty class list leaves every stored order unchanged.
        if (cg != null && !cg.isEmpty()) {
            for (String clazz : cg) {
                // Numbering starts again at 1000000 for each class, so order values are only
                // meaningful within one class.
                int index = updateShelfOrder(orderSql1, clazz, 1000000);
                // Only mode 4 has a second query; it continues numbering where the first pass
                // stopped, so its rows always sort after the first group.
                if (sortMode == 4) {
                    updateShelfOrder(orderSql2, clazz, index);
                }
            }
        }
    }

    /**
     * Rewrites the shelf order of every row the query returns for one class, numbering them
     * consecutively from index in cursor order. Returns the next unused number, so a second call
     * can continue the sequence; with index 1000000 and three rows the rows get 1000000, 1000001,
     * 1000002 and 1000003 is returned.
     */
    private int updateShelfOrder(String orderSql, String clazz, int index) {
        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(orderSql, new String[]{clazz});
        int columnIndex = -1;
        while (cursor.moveToNext()) {
            // The column index is looked up once, on the first row, and reused for the rest; an
            // empty cursor leaves it at -1 and never reads it.
            if (columnIndex == -1) {
                columnIndex = cursor.getColumnIndex("id");
            }
            int id = cursor.getInt(columnIndex);
            DBAdapter.getInstance().updateShelfOrderInFolderById(id, index++);
        }
        // The cursor is closed only after the loop, so an exception inside the loop skips this
        // close.
        Util.close(cursor);

        return index;
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.free.FreeModeBroadCast");
        localBroadcastManager = LocalBroadcastManager.getInstance(APP
                .getAppContext());
        localBroadcastManager.registerReceiver(freeModeReceiver, filter);
        getActivity().registerReceiver(loginReceiver,
                new IntentFilter("action_login"));
    }

    /**
     * When dataOnly is true the shelf is reloaded on the calling thread. Otherwise it is reloaded
     * on a worker thread only if it reports that it needs a reload, and the adapter is then
     * notified back on the fragment handler.
     */
    private void refreshAdapters(boolean dataOnly) {
        if (gridShelf == null) {
            return;
        }
        // This branch uses mAdapter without a null check, unlike the branch below.
        if (dataOnly) {
            BookShelf.getInstance().reloadShelf();
            mAdapter.notifyDataSetChanged();
        } else {
            if (BookShelf.getInstance().needsReload()) {
                ThreadPoolHelper.execute(new Runnable() {

                    @Override
                    public void run() {
                        BookShelf.getInstance().reloadShelf();
                        // Adapter updates and the folder search have to run on the handler thread,
                        // not the worker that reloaded the data.
                        BookShelfFragment.this.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getAdapter(BookShelfFragment.this).notifyDataSetChanged();
                                searchFolder(BookShelfFragment.this, getCurrentFolderName(BookShelfFragment.this));
                            }
                        });

                    }
                });
            } else {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Leaves edit mode: clears select-all, stops listening for selection changes, removes the
     * bottom bar and the folder shelf, then redraws in Normal mode. The callback runs after the
     * refresh.
     */
    private void finishEditMode(ShelfCallback callBack) {
        isAllChecked = false;
        setSelectAllText(false);

        BookShelfManager.getInstance().unregisterListener(bookChangeListener);
        if (bottomLayout != null) {
            BookSHUtil.removeFromParent(bottomLayout);
            bottomLayout = null;
        }
        releaseFolderShelf();

        setShelfMode(ShelfMode.Normal);
        gridShelf.setEditing(false);
        BookShelfManager.getInstance().clearSelection();

        refreshShelf();
        if (callBack != null) {
            callBack.onBarHidden();
        }
        updateBackgroundAlpha();
        updateEditMode();
    }

    /**
     * Slides the folder content down by its own height and fades the background out. The frame is
     * removed only after the animation ends. Does nothing if the second folder frame is missing or
     * not shown.
     */
    private void hideFolderShelf(boolean withAnimation, final ShelfCallback callBack) {
        if (shelfFrame2 == null || !shelfFrame2.isShown()) {
            return;
        }
        backgroundImage.setVisibility(View.INVISIBLE);
        AnimationHelper.alpha(backgroundImage, 1.0f, 0f, animDuration, Boolean.FALSE, null);
        AnimationHelper.translate(
                folderContentLayout,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, animDuration, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setFolderClosing(BookShelfFragment.this, true);
                        setBlurVisible(BookShelfFragment.this, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setFolderClosing(BookShelfFragment.this, false);
                        // Hiding and removing the frame are posted so they do not run inside the
                        // animation end callback; the caller's callback runs after the frame is
                        // removed.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                getShelfFrame2(BookShelfFragment.this).setVisibility(View.INVISIBLE);
                                BookSHUtil.removeFromParent(getShelfFrame2(BookShelfFragment.this));
                                if (callBack != null) {
                                    callBack.onBarHidden();
                                }
                            }
                        });
                    }
                });
    }

    // 引导模式下头部逐步回弹到顶部
    private void scrollHeadToTop() {
        int scrollY = shelfHeadParent.getScrollY();
        // A scroll position of zero or more means the head is already at the top, so nothing is
        // scheduled.
        if (scrollY < 0) {
            int step = PLAY_TREND_PADDING_H;
            if (scrollY >= -step) {
                shelfHeadParent.scrollTo(0, 0);
                guideFlag = false;
                shelfHeadParent.setGuideMode(false);
                SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
            } else {
                shelfHeadParent.scrollBy(0, step);
                getHandler().sendEmptyMessageDelayed(70100, 10L);
            }
        }
    }

    private void dismissProgressDialog() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getProgressDialog(BookShelfFragment.this).dismissDialog();
            }
        });
    }

    /**
     * A type 12 book is not opened when the pdf plugin is neither installed nor passes its check.
     * An office file without the office plugin shows the install prompt instead of opening.
     */
    private void tryOpenSelectedItem() {
        if (selectedItem != null && selectedItem.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")
                && !PluginInstallHelper.checkPdfPlugin()) {
            return;
        }
        BookItem2 item = selectedItem;
        if (item != null && FileItem.isOffice(item.type)
                && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
            PluginInstallHelper.promptOfficePlugin();
            return;
        }
        openSelectedItem(true);
    }

    private void removeDragContainer() {
        if (dragContainer != null) {
            BookSHUtil.removeFromParent(dragContainer);
            dragContainer = null;
        }
    }

    private void setSelectAllText(boolean allChecked) {
        isAllChecked = allChecked;
        if (bottomLayout != null) {
            bottomLayout.setSelectText(allChecked ? com.vellelor.iReaderFree.R.string.public_cancel_select_all
                    : com.vellelor.iReaderFree.R.string.public_select_all);
        }
    }

    /**
     * The pending download for the temporary path is finished first, even when message.obj is
     * empty, and the shelf is refreshed only for a nonempty obj.
     */
    private void handleBookDownloaded(Message message) {
        if (message.getData() != null) {
            String path = message.getData().getString("cloudBookPathTmp");
            if (path != null) {
                Download download = DownloadManager2.getInstance().getDownload(path);
                if (download != null) {
                    download.finish();
                }
            }
        }
        if (StringUtil.isEmpty((String) message.obj)) {
            return;
        }
        refreshShelfData();
        // An open folder is rebuilt so it shows the new book.
        if (isFolderShown()) {
            showFolder(currentClassName, true);
        }
    }

    private void finishEdit() {
        // Only the two edit modes can be finished, and a running animation makes the call do
        // nothing.
        if (shelfMode == ShelfMode.Edit_Normal || shelfMode == ShelfMode.Eidt_Drag) {
            if (isInAnimation()) {
                return;
            }
            hideAllBars(null, false);
            ShelfEventLogger.log("finish", "", "", "", "", "edit");
            BEvent.event("edit_finish");
        }
    }

    /**
     * Renames the open folder to the trimmed text. Empty text, an unchanged name or a name that
     * already exists is ignored.
     */
    private void renameFolder() {
        String name = classNameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name) && !name.equals(currentClassName)) {
            if (checkCategoryNameExists(name)) {
                return;
            }
            // The list entry is replaced only if the old name is in it. The title and database are
            // still updated even when it is not.
            int index = classNames.indexOf(currentClassName);
            if (index > -1 && index < classNames.size()) {
                classNames.set(index, name);
            }
            titleText.setText(name);
            DBAdapter.getInstance().updateShelfClassByClass(currentClassName, name);
            DBAdapter.getInstance().updateClass(currentClassName, name);
            // currentClassName is changed only after both database updates, since they look up
            // rows by the old name.
            currentClassName = name;
            getCurrentFolderGrid().setmClassName(name);
            refreshFolder(currentClassName);
        }
    }

    /**
     * Pushes the count to a CustomActionProvider and the badge count to a BadgeActionProvider. A
     * provider can be both, and then both are updated. A missing item or provider is skipped.
     */
    private void updateMenuItemProvider(android.view.MenuItem item, int count, int badgeCount) {
        if (item == null) {
            return;
        }
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
        if (actionProvider == null) {
            return;
        }
        if (actionProvider instanceof CustomActionProvider) {
            ((CustomActionProvider) actionProvider).update(count);
        }
        if (actionProvider instanceof BadgeActionProvider) {
            BadgeActionProvider badgeProvider = (BadgeActionProvider) actionProvider;
            badgeProvider.setOnClickListener(actionClickListener);
            badgeProvider.setBadgeCount(badgeCount);
            Util.setContentDesc(badgeProvider.getView(), item.getTitle());
        }
    }

    /**
     * Clicks are ignored while shouldIgnoreClick is true or while the guide is shown.
     */
    private void onMoreClick() {
        if (shouldIgnoreClick()) {
            return;
        }
        if (guideFlag) {
            return;
        }
        ShelfEventLogger.log("add", "", "", "", "", "");
        onMenuOpened();
        EventTracker.track("\u4e66\u67b6\u9875", "libraryClickMore", "");
    }

    public static void performApplySortOrder(BookShelfFragment fragment, int sortMode) {
        fragment.applySortOrder(sortMode);
    }

    public static ReadTimeLayout getReadTimeLayout(BookShelfFragment fragment) {
        return fragment.readTimeLayout;
    }

    public static boolean isFolderShowing(BookShelfFragment fragment) {
        return fragment.folderShowing;
    }

    public static BookSelectHelper getBookSelectHelper(BookShelfFragment fragment) {
        return fragment.bookSelectHelper;
    }

    public static ProgressDialogHelper getProgressDialog(BookShelfFragment fragment) {
        return fragment.progressDialog;
    }

    public static void performLoadShelfHead(BookShelfFragment fragment) {
        fragment.loadShelfHead();
    }

    public static boolean isAnimating(BookShelfFragment fragment) {
        return fragment.animating;
    }

    public static boolean checkNetBookItem(BookShelfFragment fragment, BookItem2 item) {
        return fragment.isNetBookItem(item);
    }

    /**
     * Setters here return the assigned value so they can be used inside expressions.
     */
    public static boolean setHasLoaded(BookShelfFragment fragment, boolean loaded) {
        fragment.hasLoaded = loaded;
        return loaded;
    }

    public static ZYToolbar getShelfToolbar(BookShelfFragment fragment) {
        return fragment.toolbar;
    }

    public static boolean setAnimating(BookShelfFragment fragment, boolean value) {
        fragment.animating = value;
        return value;
    }

    public static boolean setHeaderFlag(BookShelfFragment fragment, boolean value) {
        fragment.headerFlag = value;
        return value;
    }

    public static RelativeLayout getContentLayout(BookShelfFragment fragment) {
        return fragment.contentLayout;
    }

    public static FragmentPresenter getFragmentPresenter(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static void performInitWithActivity(BookShelfFragment fragment, Activity activity) {
        fragment.initWithActivity(activity);
    }

    public static BookItem2 setSelectedItem(BookShelfFragment fragment, BookItem2 item) {
        fragment.selectedItem = item;
        return item;
    }

    public static TextView getEditButton(BookShelfFragment fragment) {
        return fragment.editButton;
    }

    public static boolean setRecBookShown(BookShelfFragment fragment, boolean shown) {
        fragment.isRecBookShown = shown;
        return shown;
    }

    public static void performRefreshAfterLogin(BookShelfFragment fragment) {
        fragment.refreshAfterLogin();
    }

    public static boolean checkCanOpenBook(BookShelfFragment fragment, BookItem2 item) {
        return fragment.canOpenBook(item);
    }

    public static void performUpdateShelfHead(BookShelfFragment fragment) {
        fragment.updateShelfHead();
    }

    public static void performRefreshCoverView(BookShelfFragment fragment, int position, boolean isNeedScroll) {
        fragment.refreshCoverView(position, isNeedScroll);
    }

    public static FolderViewPager getFolderPager(BookShelfFragment fragment) {
        return fragment.folderPager;
    }

    public static void performOpenBook(BookShelfFragment fragment, BookItem2 item, View view, OpenMode mode) {
        fragment.openBook(item, view, mode);
    }

    public static void performUpdateEmptyView(BookShelfFragment fragment) {
        fragment.updateEmptyView();
    }

    public static void performUpdateHeadState(BookShelfFragment fragment, boolean value) {
        fragment.updateHeadState(value);
    }

    public static FolderNameListener getFolderNameListener(BookShelfFragment fragment) {
        return fragment.folderNameListener;
    }

    public static void performShowBookDetail(BookShelfFragment fragment, BookItem2 item) {
        fragment.showBookDetail(item);
    }

    public static FragmentPresenter getShelfPresenter(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static void performResumeShelf(BookShelfFragment fragment) {
        fragment.resumeShelf();
    }

    public static FolderShelfHelper getFolderShelfHelper(BookShelfFragment fragment) {
        return fragment.folderShelfHelper;
    }

}
