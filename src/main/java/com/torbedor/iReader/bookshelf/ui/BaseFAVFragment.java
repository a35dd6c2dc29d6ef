package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.header.MaterialHeader;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorScreenSize;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.history.ui.SpaceItemDecoration;
import com.torbedor.iReader.read.util.TaskStatusLayoutManager;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.sign.DefaultShelfTitleBar;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import shelfcontract.BookShelfView;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView,
                                                                                shelflistener.ShelfActionListener, ITTSStatusListener
{
    private boolean isNeedShowFloatView;
    private FrameLayout mAdFloatContainer;
    protected AdapterRecyclerList mAdapterRecyclerList;
    private com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowController mBkWdControl;
    private shelflistener.DataDeliverListener mDataDeliverListener;
    private LinearLayout mFoldContentView;
    private EditText mFoldNameEtv;
    private View mFoldNameIv;
    private LinearLayout mFoldNameLL;
    private TextView mFoldNameTv;
    private TextView mFoldTitle;
    private BookShelfFrameLayout mFolderViewFl;
    private LinearLayoutManager mLinearLayoutManager;
    private boolean mNeedShow;
    private SmartRefreshLayout mRefreshLayout;
    private FrameLayout mRootView;
    protected ViewGridBookShelf mViewGridShelf;
    private ViewShelfHeadParent mViewShelfHeadParent;
    private RecyclerViewBookSelf recyclerViewBookSelf;
    private TaskStatusLayoutManager taskStatusLayoutManager;
    public ShelfMode mShelfMode = ShelfMode.Normal;

    private com.torbedor.iReader.guide.GuideUi mGuideUI;


    private int mTitleBarHeight;
    private int mEditTitleBarHeight;
    private ShelfTopSignBar mShelfTopBar;
    private BaseShelfTitleBar mBaseShelfTitleBarLayout;



    public BaseFAVFragment()
    {
        setPresenter(new BookShelfPresener(this));
    }

    private void BEventFirstLoad()
    {
        // For logged-out users the new-user event fires only once; the preference flag is set
        // right after the event so later loads skip it.
        if (!Account.getInstance().hasLogin())//未登录
        {
            if (SPHelper.getInstance().getBoolean("newuser_first_loadshelf", false)) { return; }
            BEvent.event("newuser_bkshelf");
            SPHelper.getInstance().setBoolean("newuser_first_loadshelf", true);
        }

    }

    private void addFloatView(View floatView)
    {
        // The container starts invisible and is sized 100 dp square in the bottom-right corner,
        // 104 dp up and 2 dp in from the right; whether it becomes visible is left to
        // showFloatView.
        isNeedShowFloatView = true;
        FragmentActivity activity = getActivity();
        mAdFloatContainer = new FrameLayout(activity);
        mAdFloatContainer.setVisibility(View.INVISIBLE);
        mAdFloatContainer.addView(floatView, -1, -1);

        int width = Util.dipToPixel2(100);
        int height = Util.dipToPixel2(100);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = Util.dipToPixel2(104);
        params.rightMargin = Util.dipToPixel2(2);
        mRootView.addView(mAdFloatContainer, params);
        showFloatView();
    }

    @SuppressLint("InflateParams")
    private void addFolderView()
    {
        // Returns early without a host activity, because the decor-view fallback and the activity
        // checks need one.
        if (getActivity() == null) { return; }

        // Uses the listener's root view when there is one and falls back to the window's decor
        // view.
        ViewGroup viewPager = mDataDeliverListener == null ? null : mDataDeliverListener.getRootView();
        if (viewPager == null) {
            viewPager = (ViewGroup) getActivity().getWindow().getDecorView();
        }
        mFolderViewFl = (BookShelfFrameLayout) LayoutInflater.from(APP.getAppContext()).inflate(
                R.layout.bookshelf_folder_layout, null);
        mFolderViewFl.setClipToPadding(false);
        mFolderViewFl.findViewById(R.id.Id_close_folder).setOnClickListener(mFolderCloseClickListener);
        mFoldNameTv = (TextView) mFolderViewFl.findViewById(R.id.tv_folder_name);
        mFoldNameTv.setOnClickListener(mBookShelfClickListener);
        mFoldNameEtv = (EditText) mFolderViewFl.findViewById(R.id.etv_folder_name);
        mFoldNameEtv.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mFoldNameLL = (LinearLayout) mFolderViewFl.findViewById(R.id.ll_folder_name);
        mFoldNameIv = mFolderViewFl.findViewById(R.id.iv_folder_name);
        mFolderViewFl.setClickShadowAreaListener(mIClickShadowAreaListener);
        mFoldTitle = (TextView) mFolderViewFl.findViewById(R.id.title_selected_books);
        mFoldContentView = (LinearLayout) mFolderViewFl.findViewById(R.id.bookshelf_folder_ll);
        // Consumes clicks on the folder content so they don't reach the shadow area behind it
        mFoldContentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        changeFoldContentViewParams();

        // Picks the last child of the container whose subtree holds the shelf root view; if none
        // does, the index stays 0.
        int index = 0;
        for (int i = 0; i < viewPager.getChildCount(); i++)
        {
            View rootView = viewPager.getChildAt(i);
            if (rootView.findViewById(R.id.id_shelf_root_view) != null)
            {
                index = i;
            }
        }

        // Outside normal mode the folder goes directly above the shelf child so later siblings
        // stay on top of it; in normal mode it is appended last, on top of everything.
        if (mShelfMode != ShelfMode.Normal)
        {
            viewPager.addView(mFolderViewFl, index + 1);
        }
        else
        {
            viewPager.addView(mFolderViewFl);
        }
        refreshFolderSelectAllTv();
    }


    private void addRecyclerView()
    {
        // The list view and its adapter exist only on the bookshelf, so code that uses
        // mAdapterRecyclerList or recyclerViewBookSelf must check isBookShelf first.
        if (!isBookShelf()) { return; }

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout.LayoutParams) layoutParams).topMargin = getViewGridShelfTopMargin();

        recyclerViewBookSelf = new RecyclerViewBookSelf(getActivity());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewBookSelf.setLayoutManager(mLinearLayoutManager);
        recyclerViewBookSelf.addItemDecoration(new SpaceItemDecoration(0, 0, 0, Util.dipToPixel2(4)));
        mAdapterRecyclerList = new AdapterRecyclerList(getActivity());
        recyclerViewBookSelf.setAdapter(mAdapterRecyclerList);
        recyclerViewBookSelf.setLayoutParams(layoutParams);

        mAdapterRecyclerList.setOnItemClickListener(mListener_ClickItem);
        mAdapterRecyclerList.setShelfActionListener(this);

        mViewShelfHeadParent.setRecyclerView(recyclerViewBookSelf);
        // The recycler is always handed to the head parent, but it is only added as a child in
        // list mode.
        if (isListShelf())
        {
            mViewShelfHeadParent.addView(recyclerViewBookSelf);
            BehaviorScreenSize.reportListShelf(isListShelf());
        }

    }


    private void addRrefreshLayout()
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        // Pushes the whole root below the title bar; the same params are then reused when adding
        // the refresh layout or head parent.
        params.topMargin = mTitleBarHeight;
        mRootView.setLayoutParams(params);

        mViewShelfHeadParent = new ViewShelfHeadParent(getActivity());
        FrameLayout.LayoutParams headParentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        mViewShelfHeadParent.setLayoutParams(headParentParams);
        mViewShelfHeadParent.setScrollChangedListener(headScrollChangedListener);
        mViewShelfHeadParent.initView(getActivity());

        // Only the bookshelf gets pull-to-refresh; other shelves add the head parent directly.
        if (isBookShelf())
        {
            mRefreshLayout = new SmartRefreshLayout(APP.getAppContext());
            mRefreshLayout.setRefreshContent(mViewShelfHeadParent);
            mRefreshLayout.setOnRefreshListener(mOnRefreshListener);
            mRootView.addView(mRefreshLayout, params);
            // The header drag rate is given a pixel value converted from dp.
            mRefreshLayout.setHeaderMaxDragRate(Util.dipToPixel2(270));
            MaterialHeader header = new MaterialHeader(APP.getAppContext());
            mRefreshLayout.setRefreshHeader(header);
        }
        else
        {
            mRootView.addView(mViewShelfHeadParent, params);
        }

    }

    private void addScrollListener()
    {
        APP.setPauseOnScrollListener(mViewGridShelf, new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The first child's top, floored at 0, is the downward offset while the grid is
                // pulled past its top; when there are no children the offset is 0.
                int scrollDur = view.getChildAt(0) == null ? 0 : view.getChildAt(0).getTop();
                if (scrollDur < 0)
                {
                    scrollDur = 0;
                }
                // The title bar is only recomputed while the first row is visible; past that it
                // keeps its last position.
                if (mViewShelfHeadParent.getScrollY() >= 0)
                {
                    if (firstVisibleItem == 0)
                    {
                        // Percent is how far the grid has moved past its top padding, measured in
                        // edit-bar heights, clamped between 0 and the title bar's share; with top
                        // padding 200, child top 50 and edit bar 100, it is 1.5 before the upper
                        // clamp. The bar is then shifted up by that many edit-bar heights.
                        float percent = Math.max(0, Math.min((mViewGridShelf.getPaddingTop() - scrollDur) * 1.0f / mEditTitleBarHeight, mTitleBarHeight * 1.0f / mEditTitleBarHeight));

                        adjustTitleBarVertical(-percent * mEditTitleBarHeight);
                    }
                }
                else
                {
                    // Pulled down: reset the title bar
                    adjustTitleBarVertical(0);
                }
                mViewGridShelf.setScrollOffset(scrollDur);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // On idle the guide is skipped while a shelf window is showing or when
                    // mNeedShow is false.
                    if (com.torbedor.iReader.bookshelf.window.ShelfWindowManager.getInstance().isShowing())
                    {
                        return;
                    }

                    if (!mNeedShow)
                    {
                        return;
                    }

                    // Show guide10 once the shelf is scrolled past its first two rows
                    if (com.torbedor.iReader.guide.GuideHelper.needShowGuide("guide10"))
                    {
                        // The guide appears only in normal mode and only once the first visible
                        // position reaches two full rows; the column-count check keeps a
                        // zero-column grid from matching at position 0.
                        if (mShelfMode == ShelfMode.Normal && mViewGridShelf.getNumColumns() > 0 && view.getFirstVisiblePosition() >= mViewGridShelf.getNumColumns() * 2)
                        {
                            if (mGuideUI == null)
                            {
                                mGuideUI = new com.torbedor.iReader.guide.GuideUi();
                            }
                            mGuideUI.showGuide(getActivity(), mRootView, "guide10");
                        }
                    }
                }
            }
        });

        if (isBookShelf())
        {
            recyclerViewBookSelf.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    View firstVisibleItem = mLinearLayoutManager.findViewByPosition(0);
                    // Only a positive top of item 0 counts as offset; when item 0 is off screen or
                    // above the top edge the offset is 0.
                    int scrollDur = firstVisibleItem != null && firstVisibleItem.getTop() > 0 ? firstVisibleItem.getTop() : 0;
                    recyclerViewBookSelf.setScrollOffset(scrollDur);
                }
            });
        }

    }

    private void addSelectedEditBook(BookItemHolder bookItemHolder)
    {
        ShelfEditManager.getInstance().addSelectedBook(bookItemHolder);

    }

    private void addShelfBar()
    {
        if (!isBookShelf()) { return; }

        mShelfTopBar = new ShelfTopSignBar(getActivity());
        mViewShelfHeadParent.addView(mShelfTopBar);
    }

    private void addShelfTitleBar()
    {
        if (!isBookShelf()) { return; }
        mBaseShelfTitleBarLayout = new DefaultShelfTitleBar(getActivity());

        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mTitleBarHeight);

        // Leave room for the status bar
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble())
        {
            mBaseShelfTitleBarLayout.setPadding(mBaseShelfTitleBarLayout.getPaddingLeft(),
                    mBaseShelfTitleBarLayout.getPaddingTop() + Util.getStatusBarHeight(), mBaseShelfTitleBarLayout.getPaddingRight(),
                    mBaseShelfTitleBarLayout.getPaddingBottom());
        }

        // Sets the padding to its current values, which leaves it unchanged.
        mBaseShelfTitleBarLayout.setPadding(mBaseShelfTitleBarLayout.getPaddingLeft(), mBaseShelfTitleBarLayout.getPaddingTop(), mBaseShelfTitleBarLayout.getPaddingRight(), mBaseShelfTitleBarLayout.getPaddingBottom());

        mBaseShelfTitleBarLayout.setOnMenuClickListener(mMenuListener);
        mRootView.addView(mBaseShelfTitleBarLayout, titleBarParams);
    }

    private void addTaskStatusLayout()
    {
        if (!isBookShelf()) { return; }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The task status layout sits 80 dp below the top of the head parent, and its task list
        // starts hidden.
        layoutParams.topMargin = Util.dipToPixel2(80);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout taskStatusLayout = (LinearLayout) inflater.inflate(R.layout.layout_top_task_status, null, false);
        taskStatusLayout.setLayoutParams(layoutParams);
        taskStatusLayoutManager = new TaskStatusLayoutManager(this, taskStatusLayout);
        taskStatusLayoutManager.init();
        taskStatusLayoutManager.showTaskList(false);
        mViewShelfHeadParent.addView(taskStatusLayout);
    }


    private IDefaultFooterListener mCreateFolderListener = new IDefaultFooterListener()
    {
        @Override
        public void onEvent(int eventType, Object data)
        {
            // Only event type 11 with a non-null payload creates a folder; the payload is cast to
            // String, so any other payload type throws here.
            if (eventType == 11 && data != null)
            {
                final String folderName = (String) data;
                // An existing name ends the handler before the progress bar is shown and before
                // the feature task is added.
                if (isFolderExist(folderName)) { return; }
                showLoadProgressBar(APP.getString(R.string.bksh_dialog_processing));
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The new folder is inserted one below the current first order so it sorts
                        // ahead of every existing shelf item; with a first order of 5 the folder
                        // gets 4.
                        int firstOrder = DBAdapter.getInstance().queryFirstOrder();
                        DBAdapter.getInstance().insertShelfItemFolder(folderName, firstOrder - 1);
                        ConcurrentHashMap<Long, BookItemHolder> selectedBooks = ShelfEditManager.getInstance().getSelectedBooks();
                        ArrayList<String> sourceClasses = new ArrayList<>();
                        // Orders start well above any normal shelf value so the moved books form
                        // their own numbered run inside the folder, 1000000, 1000001 and so on, in
                        // the map's iteration order.
                        int order = 1000000;
                        for (Map.Entry<Long, BookItemHolder> entry : selectedBooks.entrySet())
                        {
                            Long bookId = entry.getKey();
                            String sourceClass = DBAdapter.getInstance().queryShelfItemClassById(bookId);
                            // Only non-folder source classes are collected, and each only once, so
                            // the later empty-folder cleanup gets each class a single time and
                            // never a folder-type class.
                            if (!DBAdapter.isFolderTypeBookShelf(sourceClass) && !sourceClasses.contains(sourceClass))
                            {
                                sourceClasses.add(sourceClass);
                            }
                            BookItemHolder holder = entry.getValue();
                            // The map can hold a book id without a holder; the database rows are
                            // still moved even when there is no in-memory holder to update.
                            if (holder != null)
                            {
                                holder.folderName = folderName;
                            }
                            DBAdapter.getInstance().updateBookClass(bookId, folderName);
                            DBAdapter.getInstance().updateShelfItemAll(bookId, folderName, order, -1, 3);
                            order++;
                        }
                        // Runs after every selected book has been moved, so a class emptied by
                        // this move is seen as empty.
                        DBAdapter.getInstance().deleteFolderIfIsEmpty(sourceClasses);
                        // The database work runs on a plain background thread, so the return to
                        // normal mode is posted through the handler; the mode change comes 300 ms
                        // later and the scroll to the top and the dismissal of the progress dialog
                        // come 300 ms after that.
                        getHandler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                changeStatus(ShelfMode.Normal, null, null);
                                getHandler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mViewGridShelf.smoothScrollToPosition(0);
                                        dissmissLoad();
                                    }
                                }, 300L);
                            }
                        }, 300L);
                    }
                }).start();
                // Added on the calling thread right after the worker starts, so it does not wait
                // for the database work to finish.
                TaskMgr.getInstance().addFeatureTask(2);
            }
        }
    };

    private com.torbedor.iReader.ui.view.bookCityWindow.RecycleBkWdcListener mIRecyleBkWDCListener = new com.torbedor.iReader.ui.view.bookCityWindow.RecycleBkWdcListener()
    {

        @Override
        public void onRecycle()
        {
            // Detaches the listener before dropping the controller so the recycled controller no
            // longer calls back into this fragment.
            if (mBkWdControl != null)
            {
                mBkWdControl.setListener(null);
                mBkWdControl = null;
            }
            BaseFAVFragment.this.changeCursor();
        }
    };

    private BaseShelfTitleBar.OnMenuClickListener mMenuListener = new BaseShelfTitleBar.OnMenuClickListener()
    {
        @Override
        public void onMenuItemClick(View view, int menuIndex)
        {
            if (Util.inQuickClick()) { return; }
            // Menu clicks are ignored in Edit_Normal mode and while a quick repeated click is in
            // progress.
            if (mShelfMode == ShelfMode.Edit_Normal) { return; }
            switch (menuIndex)
            {
                case 0:
                    showBookShelfMenu();
                    break;
                case 1:
                    onSearchClick();
                    break;
                // With no break, this case continues into case 4, so a game click also opens the
                // sign-in jump URL when that data is present.
                case 3://点击游戏，打开游戏中心。
                    PluginRely.startActivityOrFragment(getActivity(), "plugin://pluginwebdiff_djad/GameYiZhiMainFragment?launch=outside", null);
                    ThirdPartyTracker.reportEvent("bookshelf_click", "书架", "游戏按钮");
                    // falls through
                case 4:
                    // getSignDataDJ is read twice; the check only protects the second call if the
                    // value does not change between them.
                    if (((BookShelfPresener) mPresenter).getSignDataDJ() != null)
                    {
                        PluginRely.startActivityOrFragment(getActivity(), ((BookShelfPresener) mPresenter).getSignDataDJ().jumpUrl, null);
                    }
                    break;
                case 2:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("argument_pageType", "书架");
                    PluginRely.startActivityOrFragment(getActivity(), "page://main/ReadHistoryFragment", bundle2);
                    BehaviorScreenSize.reportClick("reading_log");
                    break;
            }
        }
    };

    private View.OnClickListener mLoginListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view)
        {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "书架登录引导弹窗");
            AccountHelper.login(getActivity(), bundle,null);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

}
