package com.torbedor.iReader.bookshelf.ui;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.app.ACTION;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbum;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.manager.BookDeleteThread;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.ReadEvaluationHelper;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FeatureFlags;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowControl;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.LoginTipsView;

import shelfview.BookShelfView;

import voice.PlayVoiceDrawable;

import org.json.JSONObject;

import bookadd.BookAddedChecker;

import shelfaction.AnimationEndCallback;
import shelfaction.ShelfActionListener;

public class BaseFAVFragment extends BaseFragment<BookShelfPresener>
        implements BookShelfView, ShelfActionListener, ITTSStatusListener {
    private        FrameLayout            mRootView;
    public         ShelfMode              mShelfMode           = ShelfMode.Normal;
    private        BookItemHolder         mCurrSelectedBookHolder = null;
    private        boolean                mIsUpdateCorner         = false;
    private        int                    mUpdateCount;
    protected      BookshelfGridAdapter   mAdapterGridList;           // 书架item为GridAdapter
    protected      AdapterRecyclerList    mAdapterRecyclerList;        // 书架item为ListAdapter
    private        ViewShelfHeadParent    mViewShelfHeadParent;
    private        LoginTipsView          mLoginTips;
    protected      ViewGridBookShelf      mViewGridShelf;
    private        BookShelfFrameLayout   mFolderViewFl;
    private        String                 mFolderClassName;
    private        BookCityWindowControl  mBkWdControl;
    private        SmartRefreshLayout     mRefreshLayout;
    private        ProgressDialogHelper   mProgressDialogHelper;              // 进度框
    private        AdProxy                mAdProxy;
    private        BookItemHolder         mLastClickBookHolder;
    LinearLayout              mEditTopLayout;               // 编辑模式顶部
    EditShelfBottomLayout     mBottomLl;
    /**
     * 书架顶部布局,标题签到控件
     */
    private        ShelfTopSignBar        mShelfTopBar;
    private        TaskStatusLayoutManager taskStatusLayoutManager;
    private        PlayVoiceDrawable       mPlayVoiceDrawable;
    private        TextView                mTitleSelectedNum;  // 编辑模式已选书籍数 ，无选的情况显示默认标题
    IAdView mShelfBookAdView;

    /**
     * 更新阅读任务
     */
    private void updateTodayReadTime() {
        if (isBookShelf() && taskStatusLayoutManager != null) {
            resumeTaskLayout(false);
        }
        if (mShelfTopBar != null) {
            mShelfTopBar.updateReadTime();
        } else {
            LOG.D("readTimeHelper", "mShelfTitleBarLayout is null  ");
        }
    }

    private void updateTopEditLayoutSelectedNum(int num) {
        if (mTitleSelectedNum != null) {
            mTitleSelectedNum.setText(num > 0 ? getSelectString(num) : getSelectTitleString());
        }

    }

    public boolean canGoBack() {
        return mBkWdControl != null && mBkWdControl.canGoBack();
    }

    public void changeCursor() {
        changeCursor(false);
    }


    /**
     * 进入/退出编辑模式
     * 主动退出的时候参数都为null
     */
    public void changeStatus(ShelfMode newMode, BookImageView imgv, AnimationEndCallback endCallback) {
        // The click debounce is reset both before and after the mode switch, so a tap made during
        // the transition is not swallowed as a double click.
        Util.resetLastClickTime();
        if (newMode == ShelfMode.Normal) {  // 普通模式
            onNormalMode(endCallback);
        } else if (newMode == ShelfMode.Eidt_Drag) {  // 拖动
            // Pull-to-refresh stays off while dragging so a vertical drag gesture cannot start a
            // shelf refresh.
            setEnableRefresh40(false); // 拖动模式屏蔽刷新功能
            // Drag mode is entered from two different states; from any other current mode the drag
            // request only disables refresh and updates the head layout.
            if (mShelfMode == ShelfMode.Edit_Normal) {  // 编辑模式转拖动模式
                onEditDragAgainMode();
            } else if (mShelfMode == ShelfMode.Normal) {   // 普通模式转拖动模式
                onEditDragMode(imgv);
            }
            changeHeadLayoutStatus();
        } else if (newMode == ShelfMode.Edit_Normal) {    // 编辑模式
            setEnableRefresh40(false); // 编辑模式屏蔽刷新功能
            onEditNormalMode(imgv);
            if (!isListShelf()) {
                // The grid is redrawn only when a voice drawable exists; the folder selection
                // count is updated either way.
                if (mPlayVoiceDrawable != null && mAdapterGridList != null) {
                    mAdapterGridList.notifyDataSetChanged();
                }
                updateEditFolderSelectCounts();
            } else {
                if (mAdapterRecyclerList != null) {
                    mAdapterRecyclerList.notifyDataSetChanged();
                }
            }
            changeHeadLayoutStatus();
        }
        Util.resetLastClickTime();
    }

    protected boolean dataChange() {
        return BookCoverManager.getInstance().isDataChanged();
    }

    public void dismissEditTopBottomBarIfShow() {
        // Either isShown() or plain VISIBLE counts as showing, so a bar that is visible but inside
        // a hidden parent is still dismissed.
        boolean bottomShown = mBottomLl != null
                && (mBottomLl.isShown() || mBottomLl.getVisibility() == View.VISIBLE);
        boolean topShown = mEditTopLayout != null
                && (mEditTopLayout.isShown() || mEditTopLayout.getVisibility() == View.VISIBLE);
        if (bottomShown || topShown) {
            dismissEditTopBottomBar(null, false);
        }
    }

    // 埋点：进入书架页
    protected void enterPage() {
        // Tracking failures are swallowed so that a JSON or reporting error never stops the page
        // from opening.
        try {
            JSONObject object = new JSONObject();
            object.put("position", "书架");
            MineRely.sensorsTrack("enter_Page", object);
        } catch (Exception e) {
        }
    }

    public void hideLoginGuide() {
        // 关闭登录提示
        if (mLoginTips != null && mLoginTips.isShowing()) {
            mLoginTips.dismiss();
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // Every action handled in handlerReceive must be registered here, or its broadcast never
        // reaches this fragment.
        return ACTION.getIntentFilter("com.torbedor.iReader.dj.todayReadTimeBroadCast",
                "com.torbedor.iReader.dj.signBroadCast", "dj.action.preference_sex_change",
                "dj.action.ad_strategy_change", "dj.action.ad.wall.destroy",
                "com.torbedor.iReader.dj.privilegeBroadCast", "com.torbedor.iReader.dj.unlockprivilegeBroadCast",
                "action_has_real_read");
    }

    public void dismissFolderAnimation(BookItemHolder holder, BookDragView dragView) {
        dismissFolderAnimation(holder, dragView, true);
    }

    @Override
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected ViewGridBookShelf getViewGridShelf() {
        return new ViewGridBookShelf(getActivity());
    }

    public BookshelfGridAdapter getAdapterGridList() {
        return new BookshelfGridAdapter(getActivity(), this);
    }
    protected String getSelectString(int num){
        return getResources().getString(R.string.shelf_fold_selected_num, num);
    }

    protected String getSelectTitleString(){
        return getResources().getString(R.string.shelf_selected_none_book);
    }

    public IAdView getShelfBookAdView() {
        // The ad view is created lazily once and then reused; mAdProxy must be set before the
        // first call.
        if (mShelfBookAdView == null) {
            mShelfBookAdView = mAdProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFBOOK");
        }
        return mShelfBookAdView;
    }

    public ShelfAlbum getShelfOneAlbum() {
        return mPresenter.getShelfOneAlbum();
    }

    public int getGridViewScrollOffset() {
        // Row index is the first visible adapter position divided by the column count, so with 3
        // columns and first position 7 the row is 2; each full row is assumed to be
        // BookImageView.mImageViewHeight tall.
        int row = (int) (mViewGridShelf.getFirstVisiblePosition() / mViewGridShelf.getNumColumns());
        int offsetY = 0;
        View view = mViewGridShelf.getChildAt(0);
        if (view != null) {
            // The first child's top is zero or negative once it is partly scrolled off, so
            // negating it gives the hidden part; with top -40 the offset is 40 pixels.
            offsetY = 0 - view.getTop();
        }
        // Total offset is hidden part plus whole rows plus top padding, e.g. 40 + 2 * 300 + 16 =
        // 656 pixels for an image height of 300 and padding of 16.
        return offsetY + row * BookImageView.mImageViewHeight + mViewGridShelf.getPaddingTop();
    }

    protected BookDeleteThread getDeleteThread(boolean isCheckTTSBook) {
        return new BookDeleteThread(getHandler(), isCheckTTSBook, true);
    }

    protected String getDeleteDialogTitle() {
        return APP.getString(R.string.remove_book);
    }

    protected String getDeleteDialogMsg() {
        return APP.getString(R.string.bookshelf_dialog_delete_book);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.tab_bookshelf);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.tab_bookshelf);
    }

    public int getHeadHeight() {
        return mViewShelfHeadParent.getHeadHeight();
    }

    protected int getViewGridShelfTopMargin(){
        ReadGoldTask readGoldTask = ReadTaskManager.getInstance().getTask("reading_task");
        // The taller 124dp margin applies only while the read-task test is on and the task bar is
        // not closed, and then only if a reading task exists or its status view is visible;
        // otherwise 80dp.
        if(ABTestUtil.isReadTaskTest() && !TaskStatusLayoutManager.Companion.isClosed()
        ) {
            if (readGoldTask!=null){
                return Util.dipToPixel2(124);
            }else {

                if(taskStatusLayoutManager!=null   && taskStatusLayoutManager.getMReadTaskStatus()!=null
                && taskStatusLayoutManager.getMReadTaskStatus().getVisibility()== View.VISIBLE) {
                    return Util.dipToPixel2(124);
                }
                else {
                    return Util.dipToPixel2(80);
                }
            }
        }else{
            return Util.dipToPixel2(80);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handled messages return true; only the cases that fall through to super take the
        // parent's result.
        boolean ret = true;
        switch (msg.what) {
            case 207:
                changeCursor();
                mProgressDialogHelper.dismissDialog();
                break;
            case 208:
                showProgressDialog2((String) msg.obj, null);
                break;
            case 25:
                msgMoveToFirst();
                break;
            case 116:
                // The corner flag is cleared before showing the new-chapter count; a non-Integer
                // payload is treated as zero updates.
                mIsUpdateCorner = false;
                chapHaveNew(msg.obj instanceof Integer ?
                        (Integer) msg.obj : 0);
                break;
            case 455:
                // When the evaluation dialog is shown the message is consumed here; otherwise the
                // parent still gets to handle it.
                if (ReadEvaluationHelper.shouldShowEvaluation((Long) msg.obj)
                        && MineRely.showEvaluationDialog(false, "书架") != null) {
                    break;
                }
                ret = super.handleMessage(msg);
                break;
            case 8005:
            case 10010:
                // The open folder view is refreshed along with the main shelf, so its contents do
                // not go stale after the data change.
                if (mFolderViewFl != null && mFolderViewFl.isShown()) {
                    changeFolderCursor(mFolderClassName, true);
                }
                changeCursor();
                break;
            case 70100:
                msgHeadRecommendGuide();
                break;
            case 102001:
                if (mPresenter.isViewAttached() && FeatureFlags.isEnabled()) {
                    mPresenter.requestSign();
                }
                break;
            case 11001:
            case 210002:
                if (mIsOnResume) {
                    setColdPopGone();
                }
                break;
            case 11002:
                if (mIsOnResume && ColdReadManager.canShow()) {
                    checkContinueReadView(true);
                }
                break;
            case 910030:
                onNviAgain();
                break;
            case 920006:
                // No "added" toast is shown for the book currently being acted on, since arg1
                // carries the book id.
                BookItemHolder select = mCurrSelectedBookHolder;
                if (select != null && select.bookId == msg.arg1) {
                    break;
                }
                if (!BookAddedChecker.shouldSkipToast(msg.arg1)) {
                    APP.showToast(getString(R.string.add_bookshelf_succ));
                }
                changeCursor();
                break;
            case 920024:
            case 124:
                BookCoverManager.getInstance().reload();
                notifyAdapter();
                break;
            case 920026:
            case 123:
                // A download-complete toast is skipped for the selected book or when the checker
                // suppresses it; a missing file name falls back to the file path without its
                // extension.
                BookItemHolder select2 = mCurrSelectedBookHolder;
                if (select2 != null && select2.bookId == msg.arg1) {
                    break;
                }
                if (BookAddedChecker.shouldSkipToast(msg.arg1)) {
                    break;
                }
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String bookName = bundle.getString("book_file_name");
                    if (TextUtils.isEmpty(bookName)) {
                        APP.showToast(FILE.getNameNoPostfix(bundle.getString("book_file_path"))
                                + getResources().getString(R.string.download_complete));
                    } else {
                        APP.showToast(bookName + getResources().getString(R.string.download_complete));

                    }
                }
                break;
            case 1111113:
                SoftUpdateManager.checkUpdate(this);
                break;
            case 1111115:
                onBookShelfAnim(msg);
                break;
            case 120:
                BookItemHolder lastClick = mLastClickBookHolder;
                // The last clicked book is forgotten when its path contains the name of the file
                // in msg.obj; the parent still handles the message afterwards.
                if (lastClick != null
                        && lastClick.bookPath.contains(FILE.getNameNoPostfix((String) msg.obj))) {
                    mLastClickBookHolder = null;
                }
                ret = super.handleMessage(msg);
                break;
            case 121:
            case 920021:
                // The message data must hold a DOWNLOAD_INFO under "downloadInfo"; without it this
                // case throws.
                DOWNLOAD_INFO downloadInfo = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                updateBookCover(downloadInfo.filePathName, false);
                break;
            case 122:
            case 920022:
                ebkDownloadFinish(msg);
                break;
            case 201:
                showProgressDialog2(APP.getString(R.string.tip_bookshelf_removeAll_book), null);
                break;
            case 202:
                changeStatus(ShelfMode.Normal, null, null);
                mProgressDialogHelper.dismissDialog();
                break;
            case 203:
                msgOpenBook();
                break;
            case 204:
            // These messages are accepted with no action, so they never reach the parent handler.
            case 3003:
                break;
            case 3002:
            case 3004:
            case 10110:
            case 10111:
            case 10112:
                changeCursor();
                break;
            case 10113:
                // Refresh is finished only if one is running, and the pending update count is
                // shown unless the corner was already updated.
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.finishRefresh();
                }
                changeCursor();
                // mIsUpdateCorner stays false after message 116, so a later refresh result still
                // shows a positive mUpdateCount.
                if (!mIsUpdateCorner && mUpdateCount > 0) {
                    chapHaveNew(mUpdateCount);
                }
                break;
            case 10114:
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.finishRefresh();
                }
                if (!mIsUpdateCorner && mUpdateCount > 0) {
                    chapHaveNew(mUpdateCount);
                }
                break;
            case 920043:
                // Menu and search are opened only while the presenter still has its view attached.
                if (mPresenter.isViewAttached()) {
                    showBookShelfMenu();
                }
                break;
            case 920044:
                if (mPresenter.isViewAttached()) {
                    // A missing bundle or search name becomes an empty string rather than null.
                    onSearchClick(msg.getData() != null ? msg.getData().getString("searchName", "") : "");
                }
                break;
            case 920045:
                startOpenBookViewEndAnim(true, false);
                break;
            default:
                ret = super.handleMessage(msg);
                break;
        }
        return ret;
    }
    @Override
    protected void handlerReceive(Context context, Intent intent) {
        // Broadcasts with no action are ignored before any comparison is made.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        if ("com.torbedor.iReader.dj.todayReadTimeBroadCast".equals(intent.getAction())) {
            // 阅读时长
            LOG.D("readTimeHelper", "书架收到了阅读时长刷新消息");
            updateTodayReadTime();
        } else if ("com.torbedor.iReader.dj.signBroadCast".equalsIgnoreCase(intent.getAction())) {
            mPresenter.requestSign();
        } else if ("dj.action.ad_strategy_change".equalsIgnoreCase(intent.getAction())) {
            AdUtil.getAdStrategy(ProxyFactory.createProxy(AdProxy.class), "VIDEO");
        } else if ("dj.action.preference_sex_change".equalsIgnoreCase(intent.getAction())) {
            mPresenter.clearAlbum();
            mPresenter.requestShelfAlbum();
        } else if ("dj.action.ad.wall.destroy".equalsIgnoreCase(intent.getAction())) {
            // The ad-wall float is checked again only when the wall was closed from the shelf
            // float entry.
            if (TextUtils.equals(intent.getStringExtra("backType"), "shelf_float")) {
                checkShowAdWallFloat();
            }
        } else if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(intent.getAction())) {
            PrivilegeControl.getInstance().refreshPrivilege();
        } else if ("com.torbedor.iReader.dj.unlockprivilegeBroadCast".equals(intent.getAction())) {
            PrivilegeControl.getInstance().refreshPrivilege();
        } else if ("action_has_real_read".equals(intent.getAction())) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "开书成功，收到信息：关闭继续阅读");
            }
            // A real open of a book hides the cold-start continue-reading popup.
            setColdPopGone();
        }
    }


}
