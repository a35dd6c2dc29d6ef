package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;
import android.graphics.Point;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.item.BookShelfAnimBean;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookDeleteThread;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.bookshelf.ui.BookImageView.ImageStatus;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.LoginTipsView;
import com.torbedor.iReader.voice.media.NotificationManager;

import contract.BookShelfView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import listener.FolderChangeListener;
import listener.ShelfActionListener;
import org.json.JSONObject;

public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, ShelfActionListener, ITTSStatusListener {

    private LoginTipsView mLoginTips;
    private FrameLayout mRootView;
    private BookShelfAnimBean mBookShelfAnimBean;
    protected ViewGridBookShelf mViewGridShelf;
    private ViewShelfHeadParent mViewShelfHeadParent;
    private BaseShelfTitleBar mBaseShelfTitleBarLayout;
    public ShelfMode mShelfMode = ShelfMode.Normal;
    private OpenBookView mOpenBookView;
    private BookItemHolder mCurrSelectedBookHolder = null;
    private ShelfTopSignBar mShelfTopBar;
    private ProgressDialogHelper mProgressDialogHelper;
    private static final Object BOOK_DELETE = new Object();
    private boolean mIsScrolling = false;
    private static final int MOVE_UNIT_DISTANCE = Util.dipToPixel2(APP.getAppContext(), 8);
    private BookDeleteThread mThread_DeleteBook;
    private boolean mOpenBookAnimationRun = false;
    private RelativeLayout mMoveToFolderContentView;
    private BookShelfFrameLayout mMoveToFolderFl;
    private Point mFristPoint;

    private String mFolderClassName;

    private FolderViewPager mFolderViewPager;
    private BookShelfFrameLayout mFolderViewFl;
    private FolderChangeListener mINotifyFolderListener = new FolderChangeListener() {

        @Override
        public void onChangeFolder(String currentTitle) {
            changeFolderCursor(currentTitle);
        }
    };

    private IAdView mAdWallFloat;
    private IAdView mAdFloat;

    IAdView mShelfBookAdView;

    private void initFolder() {

        ViewGridFolder topView = getCurrentFolderGrid();
        if (topView != null) {
            mFolderClassName = topView.getFolderName();
            topView.setFolderChangeListener(mINotifyFolderListener);
            topView.setDismissListener(mIDismissFolderLitener);
            topView.setLongClickListener(mILongClickListener);
            topView.setClickItemListener(mListener_ClickItem);
            BaseAdapter adapter = (ShelfGridAdapter) topView.getAdapter();
            // A folder opened during Edit_Normal must become editable, and the adapter is
            // refreshed so its items draw their selection marks.
            if (ShelfStateManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) {
                topView.setEditable(true);
                adapter.notifyDataSetChanged();
            } else
                topView.setEditable(false);
        }
        refreshFolderSelectAllTv();
    }

    private void leavePage() {
        try {
            // The stay time is clamped at 0 so clock changes never report a negative duration;
            // tracking errors are swallowed so leaving the page never throws.
            long stayTime = System.currentTimeMillis() - mResumeTime;
            if (stayTime <= 0) {
                stayTime = 0;
            }
            JSONObject property = new JSONObject();
            property.put("stay_time", stayTime);
            MineRely.sensorsTrack("leave_Page", property);
        } catch (Exception e) {
        }
    }

    private boolean isShowAdWallFloatView() {
        final boolean isStateFloatOk = AdUtil.isShowAd(mAdWallFloat, null);
        // The ad-wall float shows only on the bookshelf page, when the ad state allows it, and
        // when the user has no ad-free privilege.
        return isBookShelf() && (isStateFloatOk && !PrivilegeControl.getInstance().hasAdFreePrivilege(false));
    }

    private void loadAdShelfBook() {
        // The shelf book ad is loaded only in grid layout, not in the list layout.
        if (!isListShelf() && mShelfBookAdView != null) {
            mShelfBookAdView.loadAd();
        }
    }

    private void loadFloatAd() {
        if (mAdFloat != null) {
            mAdFloat.loadAd();
        }
    }

    /**
     * Returns true if any book in the shelf state map has this path. The whole map is scanned even
     * after a match, and a null path in the argument would throw.
     */
    private boolean isTTSBookIsDeleted(String ttsBookPath) {
        boolean isDelete = false;
        Map<Long, BookItemHolder> books = ShelfStateManager.getInstance().getBooks();
        Iterator<Map.Entry<Long, BookItemHolder>> iterator = books.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, BookItemHolder> entry = iterator.next();
            if (ttsBookPath.equals(entry.getValue().path)) {
                isDelete = true;
            }
        }
        return isDelete;
    }

    private boolean isShowingLoginGuide() {
        return mLoginTips != null && mLoginTips.isShowing();
    }

    private void notifyAdapter() {
        notifyAdapter(false);
    }

    private void onBookShelfAnim(Message msg) {
        mBookShelfAnimBean = (BookShelfAnimBean) msg.obj;
        checkOpenBookViewNull();
        ArrayList<BookItemHolder> bookItems;
        boolean open = false;
        // The open-book start point is only searched for when the sort is not by time, the event
        // is type 1 with animation, and the grid already has children.
        if (!BookSHUtil.isTimeSort() && mBookShelfAnimBean.type == 1 &&
                mBookShelfAnimBean.hasAnim && mViewGridShelf != null && mViewGridShelf.getChildCount() > 0) {
            mFristPoint = new Point();
            for (int i = 0; i < mViewGridShelf.getChildCount(); i++) {
                View view = mViewGridShelf.getChildAt(i);
                // Header cells hold no book, so they are skipped before any cast to BookImageView.
                if (BookSHUtil.isHeaderPosition(i))
                    continue;

                BookImageView biv = null;
                // At an ad position the child may be an ad view rather than a book image; only
                // non-ad views go on to the cast.
                if (BookSHUtil.isAdPosition(i)) {
                    if (view instanceof IAdView) {
                        continue;
                    }
                    biv = (BookImageView) view;
                } else {
                    biv = (BookImageView) view;
                }

                bookItems = biv.mChildrenHolder;
                // A grid cell matches when its first child holder's path equals the animated book
                // id; the start point is then the on-screen position of that cell.
                if (bookItems != null && bookItems.get(0) != null && (mBookShelfAnimBean.bookId != null) && mBookShelfAnimBean.bookId.equals(biv.mChildrenHolder.get(0).getPath())) {
                    open = true;
                    int[] res = determinPosition(biv);
                    mFristPoint.x = res[0];
                    mFristPoint.y = res[1];
                    mOpenBookView.setFirstPoint(mFristPoint);
                }
            }
            // When the book is not among the visible cells, the start point is placed off-screen,
            // horizontally centered. For example, with a 1080 px display width and a 300 px book
            // width, x is (1080-300)/2 = 390. The database order comparison decides the direction:
            // if the animated book orders first, y is below the bottom edge, otherwise it is one
            // cover height above the top.
            if (!open) {
                View childBook = getChildBook();
                if (childBook != null && childBook instanceof BookImageView) {
                    BookItemHolder firstItem = ((BookImageView) getChildBook()).mChildrenHolder.get(0);
                    String compareOrderByBookId = DBAdapter.getInstance().compareOrderByBookId(mBookShelfAnimBean.bookId, firstItem.getPath());
                    // An empty comparison result leaves the start point unset, so no start point
                    // is given to the open-book view.
                    if (!TextUtils.isEmpty(compareOrderByBookId)) {
                        if (compareOrderByBookId.equals(mBookShelfAnimBean.bookId)) {
                            mFristPoint.y = DeviceInfor.DisplayHeight() + BookImageView.BKSH_IMAGE_VIEW_HEIGHT;
                        } else
                            mFristPoint.y = -BookImageView.BKSH_IMAGE_VIEW_HEIGHT;
                        mFristPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.mSingleBookWidth) / 2;
                        mOpenBookView.setFirstPoint(mFristPoint);
                    }
                }
            }
        }
    }

    private void onCloseBookAnimationEnd() {
        mOpenBookAnimationRun = false;
        if (mOpenBookView != null) {
            mOpenBookView.clearCache();
        }
        // Recycling is posted to the app handler so it runs after the current animation callback
        // returns; mOpenBookView is cleared only then.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                BookSHUtil.recycleOpenBookView(mOpenBookView);
                mOpenBookView = null;
            }
        });
    }

    private void onAddClick() {
        // Add is ignored while the header is being pulled or the auto-scroll guide is running, so
        // the menu does not open mid-gesture.
        if (isPullingHead()) {
            return;
        }
        if (mIsScrolling) {
            return;
        }
        BehaviorTracker.onEvent("add", "", "", "", "", "");
        onMenuOpened();
    }

    private void onEditDragAgainMode() {
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    private void onEditNormalMode(BookImageView view) {
        // Entering edit mode from Normal needs a pressed view, which gets the first selection.
        // Coming back from drag mode only switches the mode and keeps the current selection.
        ShelfMode mode = mShelfMode;
        if (mode == ShelfMode.Normal) {
            if (view == null)
                return;
            setShelfMode(ShelfMode.Edit_Normal);
            if (!isListShelf())
                setDragViewSelected(view);
            setDataEditMode();
        } else if (mode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }
        mViewGridShelf.setEditable(true);
        // 为文件夹中的GridView设置为可编辑状态
        if (mFolderViewPager != null && mFolderViewPager.getVisibility() == View.VISIBLE) {
            View folderView = mFolderViewPager.findViewById(mFolderViewPager.getCurrentItem());
            if (folderView != null) {
                ((ViewGridFolder) mFolderViewPager.findViewById(mFolderViewPager.getCurrentItem())).setEditable(true);
            }
        }
    }

    private void onEditDragMode(BookImageView view) {
        if (view == null)
            return;
        setShelfMode(ShelfMode.Eidt_Drag);
        setDragViewSelected(view);
        setDataEditMode();
    }

    private void onClickFolder(BookImageView view) {
        if (view == null)
            return;
        if (mFolderViewFl == null) {
            addFolderView();
            initFoldNameEtvListener();
        } else {
            changeFoldContentViewParams();
        }
        notifyFolderViewPager(view.getFolderName());
        showFolderAnimation();
    }

    private void onEditClick(int type, BookImageView view) {
        if (ShelfStateManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal) {
            return;
        }
        BookItemHolder itemHolder = view.getChildHolderAt(0);
        if (itemHolder == null) {
            return;
        }
        // Holder types 13 and 30 cannot be selected in edit mode, so taps on them are ignored.
        if (itemHolder.type == 13 || itemHolder.type == 30) {
            return;
        }
        if (view.isFolder) {
            // Quick repeated taps are ignored so the folder view is not added or animated twice.
            if (Util.inQuickClick()) {
                return;
            }
            onClickFolder(view);
            // 打点
            ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "选择文件夹");
        } else {
            if (!view.isFolder) {
                // A tap toggles between Selected and Edit. The tracking event sends tg=0 for
                // deselect and tg=1 for select, with the network id used for source type 1.
                if (view.getmImageStatus() == ImageStatus.Selected) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    if (itemHolder.sourceType == 1) {
                        map.put("bid", String.valueOf(itemHolder.netBookId));
                    } else {
                        map.put("bid", String.valueOf(itemHolder.bookId));
                    }
                    map.put("tg", String.valueOf(0));
                    BEvent.event("mu020101", map);
                    view.setmImageStatus(ImageStatus.Edit);
                    view.scaleView(0, 1, 0, 1, 255, 255, null);
                    removeSelectedEditBook(view.getChildHolderAt(0));
                } else if (view.getmImageStatus() == ImageStatus.Edit) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    if (itemHolder.sourceType == 1) {
                        map.put("bid", String.valueOf(itemHolder.netBookId));
                    } else {
                        map.put("bid", String.valueOf(itemHolder.bookId));
                    }
                    map.put("tg", String.valueOf(1));
                    BEvent.event("mu020101", map);
                    view.setmImageStatus(ImageStatus.Selected);
                    view.scaleView(0, 1, 0, 1, 255, 255, null);
                    addSelectedEditBook(view.getChildHolderAt(0));
                    // 打点
                    ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "选择书籍");
                }
            } else {
                onFolderSelectAll();
            }
            updateBottomBarStatus();
            // Type 0x01 means the tap came from inside a folder, so the folder cover's selected
            // count is moved by one in the direction of the new state.
            if (type == 0x01) {
                BookImageView folder = mViewGridShelf.findFolderView(view.getFolderName());
                if (folder != null) {
                    if (view.getmImageStatus() == ImageStatus.Edit) {
                        folder.decFolderSelectedBookCounts();
                    } else {
                        folder.incFolderSelectedBookCounts();
                    }
                    folder.invalidate();
                    refreshFolderTitleSelectCounts(folder.mFolderSelectedBookCounts);
                }
                refreshFolderSelectAllTv();
            }
            // Type 0x00 means a tap on the main grid, where the select-all state is recomputed
            // instead.
            if (type == 0x00) {
                initCheckAll();
            }
        }
    }

    private void localRefreshShelfTopBar() {
        if (mShelfTopBar != null) {
            mShelfTopBar.refresh();
        }
    }

    private void onDeleteSelctedBook(boolean isReservedFiles) {
        // When files are to be kept, an available SD card is required; without one the user is
        // told and nothing is deleted.
        if (!StorageUtil.isSdcardAvailable() && isReservedFiles) {
            onConfirm(APP.getString(R.string.no_sdcard), APP.getString(R.string.tip_sdcard_file_not_can), null);
            return;
        }
        // A playing or paused TTS session is stopped first, because the book it reads may be among
        // those being removed.
        if (ShelfStateManager.getInstance().isTtsPlaying() || ShelfStateManager.getInstance().isTtsPaused()) {
            NotificationManager.getInstance().stop();
        }
        mProgressDialogHelper.setDialogListener(new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object tag) {
                // Only a cancel tagged BOOK_DELETE stops the delete thread; the reference is
                // dropped for any cancel.
                if (tag.equals(BOOK_DELETE)) {
                    if (mThread_DeleteBook != null) {
                        mThread_DeleteBook.cancel();
                    }
                }
                mThread_DeleteBook = null;
            }
        }, BOOK_DELETE);

        // The dialog's cancel listener is registered before the thread starts, so a cancel during
        // deletion can reach the thread.
        mThread_DeleteBook = getDeleteThread(isReservedFiles);
        mThread_DeleteBook.execute();

        stopAndReleaseTTSWhenBookIsDeleted(isReservedFiles);
    }

    private void onConfirm(String title, String msg, IDefaultFooterListener listener) {
        mProgressDialogHelper.dismissDialog();
        APP.showDialog_OK_new(title, msg, listener, Boolean.TRUE);
    }

    private void moveToFolderItem(BookImageView bookImageView, String newFolderName, Runnable runnable) {
        MoveToFolderTask moveToFolderTask = new MoveToFolderTask(
                this, newFolderName, bookImageView, runnable);
        new Thread(moveToFolderTask).start();
    }

    private void moveToFolder(int type) {

        initCategoryGridView();
        sheMoveToFolderParams();

        String queryWhereStr = null;
        final String selectedFolder = getEditSameFolder();
        if (TextUtils.isEmpty(selectedFolder)) {
            queryWhereStr = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else {
            if (DBAdapter.isFolderTypeBookShelf(selectedFolder)) {
                // The excluded class names here must match the names that isFolderTypeBookShelf
                // accepts, so the grid never offers the current shelf-type class as a move target.
                queryWhereStr = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '\u5168\u90e8\u5206\u7c7b' and shelfItemClass != '\u5168\u90e8\u56fe\u4e66' and shelfItemClass != '\u4e66\u67b6' order by shelfItemOrder";
            } else {
                // 转义单引号，避免文件夹名破坏查询语句
                queryWhereStr = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '" + selectedFolder.replace("'", "''") + "' order by shelfItemOrder";
            }
        }

        final Cursor cursor = DBAdapter.getInstance().execRawQuery(queryWhereStr);
        // A null cursor aborts before the overlay is built, so no move-to-folder panel appears.
        if (cursor == null) {
            return;
        }
        ViewGridMoveToFolder gv = (ViewGridMoveToFolder) mMoveToFolderContentView.findViewById(R.id.floder_only_grid_view);
        boolean isCanCreateFolder = true;
        // A new folder can be created from this dialog unless the selected books already sit in a
        // shelf-type class; the same flag is passed to the adapter and to the show animation.
        if (TextUtils.isEmpty(selectedFolder) || !DBAdapter.isFolderTypeBookShelf(selectedFolder)) {
            isCanCreateFolder = true;
        } else {
            isCanCreateFolder = false;
        }
        MoveToFolderAdapter adapter = new MoveToFolderAdapter(APP.getAppContext(), gv, cursor, isCanCreateFolder);
        gv.setAdapter(adapter);
        // The overlay is attached to the activity content only once; later calls reuse it, and
        // attaching it a second time would fail because it already has a parent.
        if (mMoveToFolderFl.getParent() == null) {
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            getActivity().addContentView(mMoveToFolderFl, lParams);
        }
        gv.setOnItemClickListener(mMoveToFolderItemClickListener);
        // The animation is sized from the cursor's row count, so the cursor must stay open while
        // the adapter uses it.
        showMoveToFolderAnimation(isCanCreateFolder, cursor.getCount());
    }

    private boolean isFolderExist(String newFolderName) {
        String notSetFolder = getResources().getString(R.string.bookshelf__general__without_category);
        // Shelf-type class names and the "without category" label are reserved and count as
        // existing names.
        if (DBAdapter.isFolderTypeBookShelf(newFolderName) || newFolderName.equals(notSetFolder)) {
            APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
            return true;
        }

        // The name must match a stored class exactly; the comparison is case-sensitive.
        LinkedList<String> folders = DBAdapter.getInstance().queryAllClassfy();
        for (int i = 0; i < folders.size(); i++) {
            if (newFolderName.equals(folders.get(i))) {
                APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
                return true;
            }
        }
        return false;
    }

    private void msgHeadRecommendGuide() {
        int sy = mViewShelfHeadParent.getScrollY();
        // Each step scrolls the header back by 8 dp and posts message 70100 again after 10 ms.
        // Once the header is within one step of the top, it snaps to 0 and the guide is marked as
        // shown for good.
        if (sy < 0 && sy >= -MOVE_UNIT_DISTANCE) {
            mViewShelfHeadParent.scrollTo(0, 0);
            mIsScrolling = false;
            mViewShelfHeadParent.setRecommendGuideVisible(false);
            SPHelper.getInstance().setBoolean("guideHeadRecommend", true);
        } else if (sy < 0) {
            mViewShelfHeadParent.scrollBy(0, MOVE_UNIT_DISTANCE);
            getHandler().sendEmptyMessageDelayed(70100, 10);
        }
    }

    private void msgMoveToFirst() {
        changeCursor();
        dismissMoveToFolderAnimation(true, null);
        // The scroll to the top is delayed 300 ms, which gives the cursor change and the dismiss
        // animation time to run first.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewGridShelf.smoothScrollToPosition(0);
            }
        }, 300);
    }

    private void msgOpenBook() {
        // A type 12 book needs the PDF plugin, and Office types need the Office plugin. When the
        // plugin is missing, the book is not opened and only a tracking call is made.
        if (mCurrSelectedBookHolder.type == 12 && !PluginManager.isInstall("pluginwebdiff_pdf")) {
            PluginTipHelper.trackPdfPluginMissing();
            return;
        }
        if (mCurrSelectedBookHolder != null && FileItem.isOffice(mCurrSelectedBookHolder.type) && !PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
            PluginTipHelper.trackOfficePluginMissing();
            return;
        }
        openBook(true);
    }

    private void initThemeView() {
        addThemeView(mViewShelfHeadParent);
        addThemeView(mBaseShelfTitleBarLayout);
        addThemeView(mViewGridShelf, "paddingBottom", R.dimen.bookshelf_content_padding_bottom);
    }

    private void initTips() {
        mLoginTips = new LoginTipsView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Util.dipToPixel2(12);
        params.rightMargin = Util.dipToPixel2(12);
        params.bottomMargin = Util.dipToPixel2(4);
        params.gravity = Gravity.BOTTOM;
        // A duration of -1 keeps the login tip shown until it is dismissed.
        mLoginTips.setDuration(-1L);
        mLoginTips.show(mRootView, params);
        mLoginTips.setLoginClickListener(mLoginListener);
    }

    private void onBookClick(BookEvent event) {
        try {
            JSONObject property = new JSONObject();
            property.put("item_type", "book");
            property.put("item_id", event.getItemId());
            property.put("content_number", event.getPosNumber());
            property.put("content_style", event.getContentStyle());
            property.put("position", event.getShowLocation());
            property.put("book_source", event.getBookSource());
            MineRely.sensorsTrack("click_Item", property);
        } catch (Exception e) {
        }
    }
}
