package com.torbedor.iReader.bookshelf.ui;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.ChannelConfigManager;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.manager.BookShelfOpenHelper;
import com.torbedor.iReader.bookshelf.manager.BookshelfNotifier;
import com.torbedor.iReader.bookshelf.manager.ShelfRefreshManager;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import animation.AnimationUtil;
import download.BatchDownloadManager;
import shelf.BookShelfView;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.AnimationEndCallback;
import listener.GridFolderDismissListener;
import listener.ShelfActionListener;
import task.CoinTaskManager;
import voice.PlayVoiceDrawable;

public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, ShelfActionListener, ITTSStatusListener {
    private int mTitleBarHeight;
    IAdView mShelfBookAdView;
    private RecyclerViewBookSelf recyclerViewBookSelf;
    private com.torbedor.iReader.guide.GuideUi mGuideUI;
    private GridFolderDismissListener mIGridFolderDismissListener;
    private ProgressDialogHelper mProgressDialogHelper;

    private BookShelfFrameLayout mFolderViewFl;
    private TaskStatusLayoutManager taskStatusLayoutManager;
    private String mFolderClassName;

    private IAdView mAdWallFloat;

    private SmartRefreshLayout mRefreshLayout;

    private long ANIMATION_BOTTOMBAR_DURATION = 150;

    private RelativeLayout mMoveToFolderContentView;
    EditShelfBottomLayout mBottomLl;

    public ShelfMode mShelfMode = ShelfMode.Normal;
    private boolean isCheckAll = false;//多选 全选 选中状态
    private PlayVoiceDrawable mPlayVoiceDrawable;
    private boolean mOpenBookAnimationRun = false;
    boolean mEditTopBottomAnimationRun = false;

    private boolean mIsSorting = false;
    protected ViewGridBookShelf mViewGridShelf;
    private BaseShelfTitleBar mBaseShelfTitleBarLayout;
    protected AdapterRecyclerList mAdapterRecyclerList;

    private int mShowRecommendDelayed = 0;

    private ShelfEditManager.SelectCountChangeListener mSelectCountChangeListener = new ShelfEditManager.SelectCountChangeListener() {

        @Override
        public void onSelectCountChanged(final int countSelect) {
            updateBottomBarStatus();
        }
    };

    /*
     * 按所选排序方式重新排列书架
     */
    private void refreshSort(final int sortType) {
        // Sorting rewrites order columns for every shelf row, so it is kept off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 选择排序
                String sql = "";
                // This default order base is passed on for sort types 1 to 3. Sort type 4 replaces
                // it with the value from onSortByLocal, so local items keep the order that call
                // computed.
                int order = 1000000;
                switch (sortType) {
                    // 选择排序
                    case 1:
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";
                        break;
                    // 选择排序
                    case 2:
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";
                        break;
                    // 选择排序
                    case 3:
                        // For a folder row the sort time is the newest readlasttime among the
                        // books in that folder class, so a folder ranks by its most recently read
                        // book. Ties fall back to the pinyin key.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  time desc , sortpinyin";
                        break;
                    // 选择排序
                    case 4:
                        order = onSortByLocal();
                        // Only rows whose book has a nonzero bookid, or folder rows, are
                        // re-ordered here. Rows the filter leaves out keep their current order
                        // values.
                        sql = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  order by  sortpinyin ";
                        break;
                    // For an unknown sort type the sql stays empty, and it is still handed to
                    // updateBookAndFolderOrder and to the folder sort.
                    default: {
                        break;
                    }
                }

                // The sort runs on a worker thread, so it locks the shared DBAdapter instance to
                // keep other writers out while both order updates are applied in one transaction.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    //不分部门，一起排序。
                    updateBookAndFolderOrder(sql, order);
                    updateBooksInFolderSort(sortType);
                    // The transaction is marked successful only after both order updates return.
                    // If either throws, endTransaction is never reached from this path and the
                    // lock is released by the exception.
                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }

                // Adapter and view updates must happen on the UI thread. mIsSorting is cleared
                // only here, after the rows are rewritten and the dialog is dismissed.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        notifyAdapter();
                        mProgressDialogHelper.dismissDialog();
                        mViewGridShelf.smoothScrollToPosition(0);
                        mIsSorting = false;
                    }
                });
            }
        }).start();
    }

    private void refreshTaskInfo() {
        CoinTaskManager.fetchTaskInfo(new CoinTaskManager.TaskRewardCallback() {
            @Override
            public void onSuccess(final int bottomTxtType, int coins) {
                if (taskStatusLayoutManager != null) {
                    taskStatusLayoutManager.refreshView(false);
                    //任务区域刷新后重新调整书架位置
                    setOtherPosition();
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    /**
     * The read-time refresh is delayed 1000 ms after a book closes. With no network it updates the
     * local count, otherwise it asks the presenter to request sign data.
     */
    private void refreshTime() {        //关书后延迟刷新阅读时长
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetInvalid() == true) {
                    LOG.D("readTimeHelper", "关书后刷新阅读时长  NetUtil.isNetInvalid()==true  ");
                    updateTodayReadTime();
                } else {
                    mPresenter.requestSign();
                }
            }
        }, 1000);

    }

    private void removeFolderView() {
        if (mFolderViewFl != null) {
            BookSHUtil.removeFromParent(mFolderViewFl);
            mFolderViewFl = null;
        }
    }

    private void removeSelectedEditBook(BookItemHolder bookItemHolder) {
        ShelfEditManager.getInstance().removeSelected(bookItemHolder);
    }

    /**
     * Leaving edit mode clears select-all, detaches the count listener, tears down the bottom bar
     * and folder view, and returns the grid to non-editing. The selection is cleared before the
     * cursor is reloaded. The callback runs before the header status is updated.
     */
    final void restoreNormal(AnimationEndCallback callback) {
        //管理：属于从编辑中恢复到初始状态
        isCheckAll = false;
        // isCheckAll is reset before updateCheckStatus, so the check status is always cleared
        // here.
        updateCheckStatus(isCheckAll);
        setEnableRefresh40(true);
        // The count listener is removed before clearSelected, so clearing does not call
        // updateBottomBarStatus on a bar that is being removed.
        ShelfEditManager.getInstance().removeSelectCountChangeListener(mSelectCountChangeListener);
        if (mBottomLl != null) {
            BookSHUtil.removeFromParent(mBottomLl);
            mBottomLl = null;
        }
        removeFolderView();
        setShelfMode(ShelfMode.Normal);
        mViewGridShelf.setEditing(false);
        ShelfEditManager.getInstance().clearSelected();
        changeCursor();
        if (callback != null) {
            callback.onAnimationEnd();
        }
        changeHeadLayoutStatus();
    }

    private void resumeBookShelf() {
        if (!isBookShelf()) return;

        // The refresh header is closed only when the manager reports no refresh in flight, so a
        // running refresh is not cut short.
        if (!ShelfRefreshManager.getInstance().isRefreshing()) {
            if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                mRefreshLayout.finishRefresh();
            }
        }
        TTSEntryUtils.addStatusListener(this);
        loadAdShelfBook();
        // An open folder view is reloaded so its contents match any changes made while the page
        // was away.
        if (null != mFolderViewFl && mFolderViewFl.getVisibility() == View.VISIBLE) {
            changeFolderCursor(mFolderClassName, true);
        }
        mOpenBookAnimationRun = false;
        mEditTopBottomAnimationRun = false;
        reallyShow();

        mShowRecommendDelayed = 0;

        if (mPlayVoiceDrawable != null) {
            mPlayVoiceDrawable.resume();
        }
        BatchDownloadManager.getInstance().start(false);
        BookShelfOpenHelper.handleResume(getActivity());

        if (mBaseShelfTitleBarLayout != null && mBaseShelfTitleBarLayout.getVisibility() != View.VISIBLE) {
            mBaseShelfTitleBarLayout.setVisibility(View.VISIBLE);
        }

        BookshelfNotifier.getInstance().check();

        initOperateFloat();//操作入口

        loadFloatAd();


        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "bookshelf");
        params.put("page_name", "书架页");
        params.put("cli_res_type", "show");
        BEvent.showEvent(params, true, null);

        //广告监播
        if (mShelfBookAdView != null) {
            AdUtil.setLifecycle(mShelfBookAdView, "lifecycle_on_resume");
        }

        if (mAdapterRecyclerList != null) {
            AdUtil.setLifecycle(mAdapterRecyclerList.getFirstAdView(), "lifecycle_on_resume");
            AdUtil.setLifecycle(mAdapterRecyclerList.getSecondAdView(), "lifecycle_on_resume");
        }
        showLoginGuide();

        checkShowAdWallFloat();

        //书架悬浮窗
        showFloatView();
        eventShowFloat();

        showSubscribeGuide();

        if (isShowingLoginGuide()) {
            APP.sendEmptyMessage(102002);
        }
        //延迟检查权限
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsOnResume) {
                    checkPermission();
                }
            }
        }, 2000);

        if (PermissionUtils.mPhoneAnnounceView != null) {
            PermissionUtils.removePhoneAnnounceView();
        }

        VideoBookShelfMgr.resetAndReportEntrance();

        checkContinueReadView(false);
    }
    
    /**
     * 恢复任务栏状态
     */
    private void resumeTaskLayout(boolean isRefreshTaskInfo) {
        if (!(isBookShelf())) return;
        // The task bar is created only when the caller asks for a refresh. An existing one is
        // re-initialised and its data fetched again.
        if (ABTestUtil.isTaskLayoutEnabled() && !TaskStatusLayoutManager.Companion.isClosed()) {
            // 初始化或刷新任务栏
            if (taskStatusLayoutManager == null) {
                if (isRefreshTaskInfo) {
                    addTaskStatusLayout();
                    setOtherPosition();
                }
            } else {
                taskStatusLayoutManager.initTaskTop(isRefreshTaskInfo);
                taskStatusLayoutManager.showTaskList(false);
                refreshTaskInfo();
            }
        }
        // With the shelf activity enabled and the task bar not closed, repositioning is left to
        // other code.
        if (ABTestUtil.isShelfActivityEnabled() && !TaskStatusLayoutManager.Companion.isClosed()) {
            return;
        }
        if (taskStatusLayoutManager == null) return;
        setOtherPosition();
    }
    
    
    private void setDataEditMode() {
        ShelfEditManager.getInstance().addSelectCountChangeListener(mSelectCountChangeListener);
        // The pending 920046 message is removed before a new one is sent, so only one is queued.
        APP.removeMessage(920046);
        APP.sendMessage(920046, 0, 0);
        APP.sendEmptyMessage(102002);
        showEditTitleBar();
        showBottomBar();
        changeCursor();
        refreshFolderAndTitle();
    }

    //拖拽解散文件夹结束时，删除空文件夹
    private void setDataForDragDismissFolderEnd(BookItemHolder holder) {
        if (holder != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(holder.folderId);
            changeCursor();
            ViewTreeObserver observer = mViewGridShelf.getViewTreeObserver();
            // The empty folder is deleted and the cursor changed first. Waiting for the next
            // pre-draw lets the grid lay out the new data before folderDismissing is cleared and
            // listeners are told. The listener removes itself so it fires once.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing through the captured observer lets this one-shot listener drop
                    // itself.
                    observer.removeOnPreDrawListener(this);
                    mViewGridShelf.folderDismissing = false;
                    if (mIGridFolderDismissListener != null) {
                        mIGridFolderDismissListener.onDismiss(2);
                    }
                    return true;
                }
            });
        }
    }

    private void setDataForDragDismissFolderStart(BookItemHolder holder, BookDragView dragView) {
        if (holder != null && dragView != null) {
            // The holder's shelf type is changed before the drag view is attached, so the database
            // already reflects the dismissal when dragging starts.
            DBAdapter.getInstance().updateShelftype(holder.itemId, 4);
            mViewGridShelf.addDragView(holder, dragView);
            dragView.dragged = true;
        }
    }

    private void setDragViewSelected(BookImageView bookImageView) {
        if (bookImageView != null) {
            if (bookImageView.isFolder) {
                // Selecting a folder selects every book it holds. A null list from the cover
                // manager counts as zero books, so nothing is added.
                CopyOnWriteArrayList<BookItemHolder> items = BookCoverManager.getInstance().getBooksInFolder(bookImageView.mClassName);
                int size = items == null ? 0 : items.size();
                for (int i = 0; i < size; i++) {
                    BookItemHolder itemHolder = items.get(i);
                    if (itemHolder != null) {
                        ShelfEditManager.getInstance().addSelected(itemHolder);
                    }
                }
                ThirdPartyTracker.reportClick("bookshelf_click", "书架", "选择文件夹");
            } else {
                // A non-folder image holds one book, so only child 0 is selected.
                BookItemHolder itemHolder = bookImageView.getChildHolderAt(0);
                if (itemHolder != null) {
                    ShelfEditManager.getInstance().addSelected(itemHolder);
                    ThirdPartyTracker.reportClick("bookshelf_click", "书架", "选择书籍");
                }
            }
        }
    }

    private void setEnableRefresh40(boolean enable) {
        if (mRefreshLayout != null) {
            // A pull-to-refresh in progress is finished before refreshing is disabled, so the
            // header is not left showing.
            if (!enable && mRefreshLayout.isRefreshing()) {
                mRefreshLayout.finishRefresh();
            }
            mRefreshLayout.setEnableRefresh(enable);
        }
    }

    private void setFrsitToTop(long delayed) {
        // 延迟滚动到顶部
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BookSHUtil.isTimeSort()) {
                    mViewGridShelf.smoothScrollToPosition(0);
                    recyclerViewBookSelf.smoothScrollToPosition(0);
                }
                GridView currentFolderGrid = getCurrentFolderGrid();
                if (currentFolderGrid != null) {
                    currentFolderGrid.smoothScrollToPosition(0);
                }
            }
        }, delayed);
    }

    /**
     * The grid and the list both get the same top margin, so whichever one is shown starts below
     * the title and task area.
     */
    private void setOtherPosition() {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp.topMargin = getViewGridShelfTopMargin();
        mViewGridShelf.setLayoutParams(flp);
        FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp1.topMargin = getViewGridShelfTopMargin();
        recyclerViewBookSelf.setLayoutParams(flp1);
    }

    private void setShelfMode(ShelfMode newMode) {
        mShelfMode = newMode;
        ShelfEditManager.getInstance().setShelfMode(mShelfMode);
    }

    private void sheMoveToFolderParams() {
        if (mMoveToFolderContentView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMoveToFolderContentView.getLayoutParams();
            lp.topMargin = mTitleBarHeight;
            mMoveToFolderContentView.setLayoutParams(lp);
        }
    }

    private void showAdWallFloatView() {
        // The ad wall float and the shelf float view are not shown together, so the float view is
        // hidden after the ad wall is shown.
        if (null != mAdWallFloat && ((View) mAdWallFloat).getVisibility() != View.VISIBLE) {
            ((View) mAdWallFloat).setVisibility(View.VISIBLE);
        }

        // 广告墙浮层显示了
        ThirdPartyTracker.reportShow("\u4e66\u67b6", "item", "\u6d6e\u5c42\u5e7f\u544a\u5899",
                "\u5e7f\u544a\u5899", "\u5165\u53e3");

        hideFloatView();
    }

    private void showBookShelfMenu() {
        showBookShelfMenu(false);
    }

    private void showBookShelfWindow() {
        if (!isBookShelf()) return;
        //引导蒙层显示时不弹窗
        if (mGuideUI != null && mGuideUI.isShowing()) {
            return;
        }
        // The flag is treated as a bit set: bit 1 selects config key "10oduf" with "10" as
        // fallback. A value of 0, or bits 1 and 2 both set, uses "10". A net type of -1 blocks the
        // window either way.
        int flag = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        if (!BookCityWindowHelper.canShow()) {
            return;
        }
        // No shelf window is shown while the shelf is in either edit mode.
        if (mShelfMode == ShelfMode.Edit_Normal
                || mShelfMode == ShelfMode.Eidt_Drag) {
            return;
        } else {
            // When bit 1 is set this branch is taken first, so the flag == 3 case below is only
            // reached when bit 1 is clear.
            if ((flag & 1) == 1) {
                String config = ChannelConfigManager.getInstance().getConfig("10oduf");
                //不为空，不为关闭
                if (!TextUtils.isEmpty(config) && Device.getNetType() != -1) {
                    initBookShelfWindow(0);
                } else {
                    config = ChannelConfigManager.getInstance().getConfig("10");
                    if (!TextUtils.isEmpty(config) && Device.getNetType() != -1) {
                        initBookShelfWindow(1);
                    }
                }
            } else if (flag == 0 || (flag & 3) == 3) {
                String nowConfig = ChannelConfigManager.getInstance().getConfig("10");
                if (!TextUtils.isEmpty(nowConfig) && Device.getNetType() != -1) {
                    initBookShelfWindow(1);
                }
            }
        }
    }

    private void showBottomBar() {
        boolean needAnim = true;
        // The bottom bar is inflated and added to the activity content once. Later calls only
        // animate it when it was left INVISIBLE.
        if (mBottomLl == null) {
            LinearLayout shelfBottom = (LinearLayout) ((LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bookshelf_bottom_linearlayout, null, false);
            mBottomLl = (EditShelfBottomLayout) shelfBottom.findViewById(R.id.bottom_ll);
            mBottomLl.setPresenter(mPresenter);
            mBottomLl.setOnBottomClickListener(mPresenter);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height),
                    Gravity.BOTTOM);
            getActivity().addContentView(shelfBottom, layoutParams);
            updateBottomBarStatus();
        } else {
            needAnim = mBottomLl.getVisibility() == View.INVISIBLE;
        }
        if (needAnim) {
            mBottomLl.setVisibility(View.VISIBLE);
            // The bar slides up from one full own height below to its place over
            // ANIMATION_BOTTOMBAR_DURATION, which is 150 ms.
            AnimationUtil.translate(mBottomLl, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, ANIMATION_BOTTOMBAR_DURATION, null);
        }
    }
}
