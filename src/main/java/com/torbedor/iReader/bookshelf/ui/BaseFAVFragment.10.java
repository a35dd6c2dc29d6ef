package com.torbedor.iReader.bookshelf.ui;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager.ShelfEntry;
import com.torbedor.iReader.bookshelf.manager.BookshelfNotifier;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.guide.GuideUi;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.widget.LoginTipsView;

import signbar.BookShelfView;
import signbar.SignData;
import java.util.concurrent.CopyOnWriteArrayList;

import animutil.AnimationUtil;
import shelfcallback.GridFolderDismissListener;
import shelfcallback.ShelfActionListener;
import voiceicon.PlayVoiceDrawable;

public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, ShelfActionListener, ITTSStatusListener {

    private View mDecorationView;

    private TextView mTitleMoveToFolder;
    private TextView mTitleSelectedNum;

    public ShelfMode mShelfMode = ShelfMode.Normal;
    protected BookShelfGridAdapter mAdapterGridList;
    protected AdapterRecyclerList mAdapterRecyclerList;

    protected ZYDialog mAddDialog;

    EditShelfBottomLayout mBottomLl;
    LinearLayout mEditTopLayout;
    ViewGroup mEditTitleLayout;
    private int mEditTitleBarHeight;

    private BookShelfFrameLayout mFolderViewFl;

    private BookShelfFrameLayout mMoveToFolderFl;

    private GridFolderDismissListener mIGridFolderDismissListener;
    private GuideUi mGuideUI;

    private ColdOpenBookPopView mOpenBookPop;
    private FrameLayout mColdParent;
    private OpenBookView mOpenBookView;

    private ShelfTopSignBar mShelfTopBar;
    private ViewShelfHeadParent mViewShelfHeadParent;
    private View mTopShadow;
    private PlayVoiceDrawable mPlayVoiceDrawable;
    private IAdView mAdWallFloat;
    IAdView mShelfBookAdView;
    private boolean mHasReadHistoryWhenFragmentCreated;
    private TaskStatusLayoutManager taskStatusLayoutManager;
    private LoginTipsView mLoginTips;

    private long ANIMATION_BOTTOMBAR_DURATION = 150L;
    private boolean mIsScrolling = false;
    /**
     * 是否已全选
     */
    private boolean isCheckAll = false;
    private int mBooksCount = 0;

    @Override
    public void onDestroy() {
        // The TTS listener is removed first so no playback state callback reaches this fragment
        // while it is being torn down.
        TTSEntryUtils.removeStatusListener(this);
        BookshelfNotifier.getInstance().release();
        if (null != mShelfBookAdView) {
            mShelfBookAdView.onDestroy();
        }
        if (null != mAdapterGridList)
        {
            mAdapterGridList.release();
        }
        if (mAdWallFloat != null) {
            mAdWallFloat.onDestroy();
        }
        if (mAdapterRecyclerList != null) {
            // Each list ad view is fetched and null-checked on its own, because either one may be
            // absent.
            if (mAdapterRecyclerList.getFirstAdView() != null) {
                mAdapterRecyclerList.getFirstAdView().onDestroy();
            }
            if (mAdapterRecyclerList.getSecondAdView() != null) {
                mAdapterRecyclerList.getSecondAdView().onDestroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 切换MainTab，其他Tab回到书架，刷新数据
     */
    public void onMainTabOtherClick() {
        if (mPresenter != null) {
            mPresenter.setRefreshAlbum(true);
        }
        if (mGuideUI != null) {
            mGuideUI.hideGuide();
        }
    }

    public void onTabClickToShelf() {
        loadAdForceShelfBook();
        localRefreshShelfTopBar();
        updateAlbumUi();
        if (ABTestUtil.isShelfRefreshTimeEnabled()) {
            refreshTime();
        }
    }

    public void onVoicePlaying(PlayVoiceDrawable drawable) {
        this.mPlayVoiceDrawable = drawable;
    }

    @Override
    public void onThemeChanged(boolean isNight) {
        super.onThemeChanged(isNight);
        // The shadow drawable is only reapplied while the edit top layout exists, which is checked
        // before that field is cleared below.
        if (mTopShadow != null && mEditTopLayout != null) {
            mTopShadow.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
        }
        // Clearing mEditTopLayout means the next showEditTitleBar() builds a fresh edit title bar
        // with the new theme, rather than reusing the old views.
        mEditTopLayout = null;
        initTheme();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Both the folder content and the move-to-folder panel depend on the window size, so both
        // are laid out again when multi-window mode changes.
        changeFoldContentViewParams();
        sheMoveToFolderParams();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayVoiceDrawable != null) {
            mPlayVoiceDrawable.pause();
        }
        if (mShelfBookAdView != null) {
            AdUtil.setLifecycle(mShelfBookAdView, "lifecycle_on_pause");
        }
        if (mAdapterRecyclerList != null) {
            AdUtil.setLifecycle(mAdapterRecyclerList.getFirstAdView(), "lifecycle_on_pause");
            AdUtil.setLifecycle(mAdapterRecyclerList.getSecondAdView(), "lifecycle_on_pause");
        }
    }

    @Override
    public void onResume() {
        // The page type, page and resume time are set before super.onResume(), so the base class
        // sees this resume's values.
        mPageType = getPageType();
        mPage = getPage();
        mResumeTime = System.currentTimeMillis();
        super.onResume();
        enterPage();
        // The database is opened before changeCursor() so the shelf query that follows can run.
        DBAdapter.getInstance().open();
        LOG.time("changeCursor");
        changeCursor();
        LOG.time("changeCursor2");
        resumeBookShelf();
        resumeTaskLayout(true);
    }

    /**
     * 按 ext_txt3 重排本地书籍的书架顺序，返回下一个可用序号
     */
    protected int onSortByLocal() {
        // Only shelf items of type 1 joined to booklist rows with bookid 0 are renumbered, visited
        // in ascending ext_txt3 order, so the shelf order follows that column for these books.
        Cursor cursor = DBAdapter.getInstance().execRawQuery(" select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  (select * from shelfitem where shelfItemType == 1 )  a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3");
        // Renumbering starts at 1000000 and rises by one per row. For three matching books they
        // get 1000000, 1000001 and 1000002, and the method returns 1000003.
        int maxOrder = 1000000;
        // On a null or empty cursor nothing is updated and the start value 1000000 is returned
        // unchanged.
        if (cursor != null && cursor.getCount() > 0) {
            int columnIndex = -1;
            while (cursor.moveToNext()) {
                // The column index is looked up once, on the first row, and reused for every later
                // row.
                if (columnIndex == -1) {
                    columnIndex = cursor.getColumnIndex("shelfItemId");
                }
                int resId = cursor.getInt(columnIndex);
                DBAdapter.getInstance().updateShelfOrderById(resId, maxOrder);
                ++maxOrder;
            }
        }
        // The cursor is closed on every path, including when it has no rows.
        Util.close(cursor);
        return maxOrder;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStateChange(TTSStatus status, int position) {
        // The voice icon is handed true only while TTS is in the Play state; every other status
        // passes false.
        cancelPlayVoiceIcon(position, status == TTSStatus.Play);
    }

    @Override
    public void onStop() {
        super.onStop();
        leavePage();
        if (mOpenBookView != null) {
            mOpenBookView.clearAnimation();
            mOpenBookView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUpate(SignData data) {
        // The dereference of data here comes before the null check further down, so the sign info
        // is read first.
        SignManager.getInstance().setSignInfo(data.signInfo);
        if (mShelfTopBar != null) {
            mShelfTopBar.updateSign(data);
        }
        // The task status layout is refreshed only on the bookshelf page. Other views are
        // repositioned only when the read task view is GONE.
        if (isBookShelf() && taskStatusLayoutManager != null) {
            resumeTaskLayout(false);
            if (data != null && taskStatusLayoutManager.getMReadTaskStatus() != null
                    && taskStatusLayoutManager.getMReadTaskStatus().getVisibility() == View.GONE) {
                setOtherPosition();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The read history is sampled once, when the view is created, and only on the bookshelf
        // page; on other pages it is always false.
        mHasReadHistoryWhenFragmentCreated = isBookShelf() ? mOpenBookPop.hasReadHistory() : false;
    }

    /**
     * Mode 2 moves the selected books to a folder and mode 1 deletes them. Any other mode does
     * nothing once the guards below have passed.
     */
    public void onEditModeClick(int mode) {
        if (isDragShow()) {
            return;
        }
        // Repeated taps within 100 ms are ignored.
        if (Util.inQuickClick(100)) {
            return;
        }
        // While a folder is open, a tap closes the folder through the shadow area listener and
        // does not edit anything.
        if (mFolderViewFl != null && mFolderViewFl.isFolderVisible()) {
            mIClickShadowAreaListener.onShadowAreaClick(mFolderViewFl);
            return;
        }
        int num = ShelfEditManager.getInstance().getSelectedCount();
        // With no books selected a toast asks the user to pick some, and nothing else happens.
        if (num == 0) {
            APP.showToast(getResources().getString(R.string.bookshelf__toast__request_select_book));
            return;
        }

        ArrayMap<String, String> map = new ArrayMap<>();

        switch (mode) {
            case 2:
                map.put("num", num + "");
                BEvent.event("ps0601", map);

                ThirdPartyTracker.trackClick(
                    "bookshelf_click"
                    , "书架"
                    , "分组至");
                moveToFolder(num);
                break;
            case 1:
                ThirdPartyTracker.trackClick(
                    "bookshelf_click"
                    , "书架"
                    , "删除");

                tryDeleteBook(getActivity(), true, R.string.bookshelf_dialog_delete_book);
                break;
        }
    }

    /**
     * This toggles between selecting all and clearing all in Edit_Normal mode. It is ignored while
     * dragging, pulling the header or scrolling, and inside an open folder it hands off to the
     * folder's own select-all.
     */
    public void selectAll() {
        if (isDragShow()) {
            return;
        }
        if (isPullingHead()) {
            return;
        }
        if (mIsScrolling) {
            return;
        }
        if (isFolderShow()) {
            onFolderSelectAll();
            return;
        }
        if (mShelfMode == ShelfMode.Edit_Normal) {
            BookCoverManager bookCoverManager = BookCoverManager.getInstance();
            // mBooksCount is rebuilt from zero on every toggle. It counts loose books and the
            // books inside folders, not shelf entries.
            mBooksCount = 0;
            ThirdPartyTracker.trackClick("bookshelf_click", "书架", isCheckAll ? "取消全选" : "全选");
            // 取消全选
            if (isCheckAll) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "0");
                BEvent.event("mu0201", map);
                for (int i = 0; i < bookCoverManager.getCount(isBookShelf()); i++) {
                    ShelfEntry entry = bookCoverManager.getEntry(i, isBookShelf());
                    // A single book entry qualifies only when its folder type is 1 or 7. A folder
                    // entry is expanded below so every book inside it is unselected too.
                    if (entry != null && entry.folder != null && entry.book != null && (entry.folder.type == 1 || entry.folder.type == 7)) {
                        mBooksCount++;
                        removeSelectedEditBook(entry.book);
                    } else if (BookCoverManager.isFolderEntry(entry)) {
                        CopyOnWriteArrayList<BookItemHolder> books = BookCoverManager.getInstance().getFolderBooks(entry.folder.id);
                        // A null folder book list counts as zero books.
                        int booksSize = books == null ? 0 : books.size();
                        for (int j = 0; j < booksSize; j++) {
                            removeSelectedEditBook(books.get(j));
                        }
                        mBooksCount += booksSize;
                    }
                }
                updateCheckStatus(false);

            } else {// 全选
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "1");
                BEvent.event("mu0201", map);
                for (int i = 0; i < bookCoverManager.getCount(isBookShelf()); i++) {
                    ShelfEntry entry = bookCoverManager.getEntry(i, isBookShelf());
                    // These are the same entry rules as when clearing, but here each book is added
                    // to the selection.
                    if (entry != null && entry.folder != null && entry.book != null && (entry.folder.type == 1 || entry.folder.type == 7)) {
                        mBooksCount++;
                        addSelectedEditBook(entry.book);
                    } else if (BookCoverManager.isFolderEntry(entry)) {
                        CopyOnWriteArrayList<BookItemHolder> books = BookCoverManager.getInstance().getFolderBooks(entry.folder.id);
                        int booksSize = books == null ? 0 : books.size();
                        for (int j = 0; j < booksSize; j++) {
                            addSelectedEditBook(books.get(j));
                        }
                        mBooksCount += booksSize;
                    }
                }
                updateCheckStatus(true);
            }
            // Only the adapter for the layout that is currently active, grid or list, is
            // refreshed.
            if (!isListShelf()) {
                mAdapterGridList.notifyDataSetChanged();
            } else {
                mAdapterRecyclerList.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onMenuOpened() {
        // While any overlay panel or the guide is showing, the menu key is consumed and the menu
        // does not change.
        if (mMoveToFolderFl != null && mMoveToFolderFl.isShown()) {
            return true;
        }
        if (mFolderViewFl != null && mFolderViewFl.isShown()) {
            return true;
        }
        if (mBottomLl != null && mBottomLl.isShown()) {
            return true;
        }
        if (mGuideUI != null && mGuideUI.isGuideShowing()) {
            return true;
        }
        // A header that is fully pulled open is scrolled back to 0 before the menu is toggled.
        if (mViewShelfHeadParent.getScrollY() == -ViewShelfHeadParent.MAX_SCROLL_Y) {
            mViewShelfHeadParent.scrollTo(0);
        }
        // The menu key works as a toggle: it hides the add dialog when that dialog is showing and
        // shows the shelf menu otherwise.
        if (mAddDialog != null && mAddDialog.isShowing()) {
            hideBookShelfMenu(null);
        } else {
            showBookShelfMenu();
        }

        return true;
    }

    public void setColdPopGone() {
        if (mOpenBookPop != null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead", "继续阅读 setColdPopGone");
            }
            mColdParent.setVisibility(View.GONE);
            mOpenBookPop.setVisibility(View.GONE);
        }
    }

    protected void setShelfTop() {
        if (null != mShelfTopBar) {
            mShelfTopBar.setOnSignClickListener(signId -> {
                onSignItemClick(signId);
            });
        }
    }


    public void setmIGridFolderDismissListener(GridFolderDismissListener mIGridFolderDismissListener) {
        this.mIGridFolderDismissListener = mIGridFolderDismissListener;
    }

    /**
     * 显示编辑模式标题栏
     */
    public void showEditTitleBar() {
        // The edit title bar is built only once and added to the activity content. Later calls
        // just reveal it again if it was hidden as INVISIBLE.
        if (mEditTopLayout == null) {
            mEditTopLayout = new LinearLayout(APP.getAppContext());
            mEditTopLayout.setOrientation(LinearLayout.VERTICAL);

            mEditTitleLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_eidt_top_layout, null);
            // With a transparent status bar, the status bar height is added to both the bar height
            // and its top padding so the content sits below the status bar.
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            	//沉浸式状态栏
                mEditTitleBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_titlebar_height) + Util.getStatusBarHeight();
                mEditTitleLayout.setPadding(mEditTitleLayout.getPaddingLeft(), mEditTitleLayout.getPaddingTop() + Util.getStatusBarHeight(), mEditTitleLayout.getPaddingRight(),
                        mEditTitleLayout.getPaddingBottom());
            }

            mEditTitleLayout.findViewById(R.id.Id_edit_done).setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    editDone();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // This empty handler takes clicks on the title bar so they do not reach the shelf
            // views underneath.
            mEditTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // 拦截点击事件
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            mTitleMoveToFolder = mEditTitleLayout.findViewById(R.id.Id_edit_move_folder);
            // The move-to-folder action is hidden as INVISIBLE, keeping its space, in list layout
            // or when this is not the bookshelf.
            if (isListShelf() || !isBookShelf()) {
                mTitleMoveToFolder.setVisibility(View.INVISIBLE);
            }
            // Tag 2 matches mode 2 in onEditModeClick, which is the move-to-folder action, and the
            // presenter handles the click.
            mTitleMoveToFolder.setTag(2);
            mTitleMoveToFolder.setOnClickListener(mPresenter);
            mTitleSelectedNum = mEditTitleLayout.findViewById(R.id.Id_edit_select_num);
            updateTopEditLayoutSelectedNum(ShelfEditManager.getInstance().getSelectedCount());

            mEditTopLayout.addView(mEditTitleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mEditTitleBarHeight));

            getActivity().addContentView(mEditTopLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mEditTitleBarHeight));

            // The bar slides down from one full height above its own position to its resting
            // place.
            AnimationUtil.translate(mEditTopLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0f,
                    ANIMATION_BOTTOMBAR_DURATION, new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }
                    });
        } else {
            if (mEditTopLayout.getVisibility() == View.INVISIBLE) {
                mEditTopLayout.setVisibility(View.VISIBLE);
                AnimationUtil.translate(mEditTopLayout, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0f,
                        ANIMATION_BOTTOMBAR_DURATION, new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }
                        });
            }
        }
        if (mDecorationView != null) {
            mDecorationView.setVisibility(View.GONE);
        }
    }

    /**
     * The login guide is shown at most once a day, and only to a user who is not logged in. It is
     * hidden if the user is already logged in while it is showing.
     */
    public void showLoginGuide() {
        String spKey = "sp_key_login_guide";
        if (mLoginTips == null) {
            return;
        }
        if (PluginRely.isLoginSuccess()) {
            LOG.I("login_guide", "不显示：已登录");
            if (isShowingLoginGuide()) {
                hideLoginGuide();
            }
            return;
        }
        int count = AdUtil.getTodayCount(spKey);
        if (count >= 1) { // 一天只提示一次
            LOG.I("login_guide", "不显示：显示次数：" + count);
            return;
        }
        if (isShowingLoginGuide()) {
            LOG.I("login_guide", "不显示：正在显示：显示次数：" + count);
            return;
        }
        // The cold-start pop and the float view are hidden before the tips are shown, so they do
        // not overlap.
        setColdPopGone();
        LOG.I("login_guide", "显示：显示次数：" + count);
        hideFloatView();
        mLoginTips.show();
        // Today's count is recorded only after the guide has actually been shown.
        AdUtil.setTodayCount(spKey);
    }
}
