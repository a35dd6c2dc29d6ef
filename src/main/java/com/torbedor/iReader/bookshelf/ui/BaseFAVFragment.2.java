package com.torbedor.iReader.bookshelf.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.vellelor.iReader.ui.activity.PrivacyAgreement;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.ReadRecordManager;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorScreenSize;
import com.torbedor.iReader.Platform.Collection.behavior.PermissionBehavior;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.manager.BookSyncManager;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.bookshelf.search.SearchDataManager;
import com.torbedor.iReader.bookshelf.ui.view.OperateFloatView;
import com.torbedor.iReader.bookshelf.window.ShelfWindowManager;
import com.torbedor.iReader.cartoon.CartoonCacheManager;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.ebk3.Ebk3Downloader;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUi;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.TtsNew.ui.view.BottomDialogContentView;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fetcher.FloatWindowItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.DialogButtonListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import i9.BookShelfView;
import ga.PlayVoiceDrawable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import v7.DataDeliverListener;
import v7.ShelfActionListener;
import v7.ShelfRefreshListener;

public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, ShelfActionListener, ITTSStatusListener {

    protected ViewGridBookShelf mViewGridShelf;
    protected AdapterRecyclerList mAdapterRecyclerList;
    protected BookshelfGridAdapter mAdapterGridList;
    private ShelfTopSignBar mShelfTopBar;
    private LinearLayout mFoldContentView;//折叠布局
    private BookShelfFrameLayout mFolderViewFl;
    private BookImageView mOpenBook;
    private ColdOpenBookPopView mOpenBookPop;
    private OpenBookView mOpenBookView;
    private FrameLayout mRootView;
    private GuideUi mGuideUI;
    private FrameLayout mAdFloatContainer; // 悬浮窗广告
    public ShelfMode mShelfMode = ShelfMode.Normal;
    private int mTitleBarHeight;
    private String mFolderClassName;
    private int mUpdateCount;
    private boolean mBookRefreshing = false;
    private PlayVoiceDrawable mPlayVoiceDrawable;
    private DataDeliverListener mDataDeliverListener;
    private boolean mHasReadHistoryWhenFragmentCreated;
    //悬浮窗是否显示
    private boolean isNeedShowFloatView;
    private ViewShelfHeadParent mViewShelfHeadParent; //head

    private ViewGridBookShelf.DrawCompleteListener mIdrawCompleteListener = new ViewGridBookShelf.DrawCompleteListener() {
        @Override
        public void onDrawComplete() {
            // 只在首次绘制完成后回调一次
            mViewGridShelf.setDrawCompleteListener(null);
        }
    };
    private PermissionUtils.PermissionResultListener mPermissonListener = new PermissionUtils.PermissionResultListener() {
        @Override
        public void onResult(boolean result) {
            PermissionUtils.removePhoneAnnounceView();
            PermissionBehavior.onPermissionResult(result);
        }
    };

    private void addViewGridShelf() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin is set on the same params passed to addView below, so the grid sits under
        // the header area.
        params.topMargin = getViewGridShelfTopMargin();
        mViewGridShelf = getViewGridShelf();
        mViewGridShelf.setLayoutParams(params);
        mViewGridShelf.setCacheColorHint(0);
        mViewGridShelf.setClipChildren(false);
        mViewGridShelf.setClipToPadding(false);
        mViewGridShelf.setColumnWidth(IreaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_with));
        mViewGridShelf.setFadingEdgeLength(0);
        mViewGridShelf.setHorizontalSpacing(IreaderApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.bookshelf_gridview_item_horizontalSpacing));
        mViewGridShelf.setSelector(R.color.transparent);
        mViewGridShelf.setNumColumns(GridView.AUTO_FIT);
        mViewGridShelf.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mViewGridShelf.setFastScrollEnabled(false);
        mViewGridShelf.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        mViewGridShelf.setShelfListener(this);
        mViewGridShelf.setDrawCompleteListener(mIdrawCompleteListener);
        mViewGridShelf.setOnShelfItemClickListener(mListener_ClickItem);
        mViewGridShelf.setOnShelfItemLongClickListener(mILongClickListener);
        mViewGridShelf.setScrollingCacheEnabled(false);
        mViewGridShelf.setVerticalScrollBarEnabled(false);
        mViewGridShelf.setHorizontalScrollBarEnabled(false);
        // The header parent and the grid hold references to each other, and both links are set
        // before the adapter is bound.
        mViewShelfHeadParent.setGridShelf(mViewGridShelf);
        mViewGridShelf.setHeadParent(mViewShelfHeadParent);
        mAdapterGridList = getAdapterGridList();
        mViewGridShelf.setAdapter(mAdapterGridList);
        mViewGridShelf.setRefreshListener(new ShelfRefreshListener() {
            @Override
            public void onRefresh() {
                changeCursor(true);
            }
        });
        // The grid is attached to the header parent only for the grid shelf; the list shelf leaves
        // it unattached, though it is still configured.
        if (!isListShelf()) {
            mViewShelfHeadParent.addView(mViewGridShelf, params);
            BehaviorScreenSize.v(isListShelf());
        }
    }

    private void buttonClickEvent(int btn) {
        try {
            JSONObject object = new JSONObject();
            object.put("window_name", "书架短剧删除");
            // Button id 11 is logged as confirm; every other value counts as cancel.
            object.put("button", btn == 11 ? "确定" : "取消");
            ThirdPartyTracker.trackEvent("click_Window", object);
        } catch (Exception e) {
        }
    }

    private void cancelPlayVoiceIcon(int pos, boolean needRefreshUI) {
        // Only when the grid adapter exists is a clear posted; the work runs on the UI thread
        // because TTS status callbacks may come from other threads.
        if (mAdapterGridList != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mPlayVoiceDrawable) {
                        mPlayVoiceDrawable.stop();
                        mPlayVoiceDrawable = null;
                    }
                    BookCoverManager.getInstance().updatePlayVoiceState(pos, needRefreshUI);
                    if (!isListShelf()) {
                        if (mAdapterGridList != null) {
                            mAdapterGridList.notifyDataSetChanged();
                        }
                        if (mFolderViewFl != null) {
                            // The folder pager is refreshed only while it is visible, so a hidden
                            // folder view is not rebuilt.
                            if (mFolderViewFl.getVisibility() == View.VISIBLE) {
                                notifyFolderViewPager(mFolderClassName);
                            }
                        }
                    } else {
                        if (mAdapterRecyclerList != null) {
                            mAdapterRecyclerList.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    private void changeFoldContentViewParams() {
        if (mFoldContentView != null) {
            // Bottom gravity with a title-bar top margin keeps the fold content under the title
            // bar.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.topMargin = mTitleBarHeight;
            mFoldContentView.setLayoutParams(params);
        }
    }

    private void changeFolderCursor(String folderName) {
        changeFolderCursor(folderName, false);
    }

    private void changeFolderName() {
        dismissEditView();

        updateFolderName();
        if (mShelfMode != ShelfMode.Edit_Normal) {
            if (mShelfMode != ShelfMode.Eidt_Drag) {
            }
        }
        changeCursor();
    }

    /**
     * 根据书架模式切换头部布局状态
     */
    private void changeHeadLayoutStatus() {
        // Every mode other than Normal, edit and drag included, switches the header and top bar
        // out of normal mode.
        if (mShelfMode != ShelfMode.Normal) {
            mViewShelfHeadParent.setNormalMode(false);
            if (mShelfTopBar != null) {
                mShelfTopBar.setNormalMode(false);
            }
        } else {
            mViewShelfHeadParent.setNormalMode(true);
            if (mShelfTopBar != null) {
                mShelfTopBar.setNormalMode(true);
            }
        }
    }

    private void changeSort(int sort) {
        try {
            // Check-all state is reset before sorting, and a sort failure is logged rather than
            // thrown.
            initCheckAll();
            refreshSort(sort);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    private void chapHaveNew(int update) {
        // While a sync is running the count is only stored, and the adapter is not refreshed until
        // a later call arrives with sync finished.
        if (BookSyncManager.getInstance().isSyncing()) {
            mUpdateCount = update;
            return;
        }
        mUpdateCount = 0;
        // A refresh the user started always redraws the adapter once, even with zero updates, and
        // then clears the flag; otherwise only a positive count redraws.
        if (mBookRefreshing && mShelfTopBar != null) {
            notifyAdapter();
            mBookRefreshing = false;
            return;
        }

        if (update > 0) {
            notifyAdapter();
        }
    }

    private void checkContinueReadView(boolean toast) {
        if (APP.isContinueReadHasShow) {
            return;
        }
        if (isShowingLoginGuide()) {
            return;
        }
        if (!PluginRely.isLoginSuccess()) {
            // A user who is not logged in sees the continue-reading pop only after the login guide
            // has been counted at least once today.
            if (AdUtil.getTodayCount("sp_key_login_guide") < 1) {
                return;
            }
        }
        // Without the toast flag the pop shows only when read history existed at fragment
        // creation; with the flag it always shows.
        if (!toast) {
            if (mHasReadHistoryWhenFragmentCreated) {
                if (getActivity() instanceof ActivityBookShelf) {
                    mOpenBookPop.setActivity((ActivityBookShelf) getActivity());
                }
                mOpenBookPop.show();
            }
        } else {
            if (getActivity() instanceof ActivityBookShelf) {
                mOpenBookPop.setActivity((ActivityBookShelf) getActivity());
            }
            mOpenBookPop.show();
        }
    }

    private void checkOpenBookViewNull() {
        if (mOpenBookView == null) {
            mOpenBookView = new OpenBookView(APP.getAppContext());
            ViewGroup rootView = null;
            if (mDataDeliverListener != null) {
                rootView = mDataDeliverListener.getRootView();
            }
            if (rootView == null) {
                // With no root view from the deliver listener, the decor view is used; getActivity
                // must be non-null at this point.
                rootView = (ViewGroup) getActivity().getWindow().getDecorView();
            }
            // The open-book view is created and attached only once; later calls make it visible
            // again.
            rootView.addView(mOpenBookView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            if (mOpenBookView.getVisibility() != View.VISIBLE) {
                mOpenBookView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkPermission() {
        final String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        boolean granted = PermissionUtils.checkPermission(Manifest.permission.READ_PHONE_STATE);
        // The phone-state request runs only when the permission is missing, the last refusal is
        // over 48 hours old, the privacy agreement was accepted and the SDK is at most Android P.
        if (!granted && PermissionUtils.isOut48HourDisagreePermission("disagree_phone_state_time")
                && PrivacyAgreement.isAgreed() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            PermissionBehavior.onPermissionRequest();
            // The refusal time is stamped before the request, so the 48-hour gap counts from this
            // prompt even if the user never answers.
            PermissionUtils.recordDisagreePermission("disagree_phone_state_time");
            PermissionUtils.showPhoneAnnounceView(mRootView, getString(R.string.request_phone_state_tip));
            PermissionUtils.alertNecessaryPermisson(permissions, new Runnable() {

                @Override
                public void run() {
                    PermissionUtils.requestPermissionAsync(permissions, 0, mPermissonListener);
                }
            });
        } else if (PermissionUtils.mPhoneAnnounceView != null) {
            PermissionUtils.removePhoneAnnounceView();
            PermissionBehavior.onPermissionResult(granted);
        }
    }

    // 检测是否显示AdWall浮窗
    private void checkShowAdWallFloat() {
        // The AdWall float is toggled only while this fragment is the bookshelf; otherwise its
        // state is left as is.
        if (isBookShelf()) {
            if (isShowAdWallFloatView()) {
                showAdWallFloatView();
            } else {
                hideAdWallFloatView();
            }
        }
    }

    private void checkShowFolderGuide() {
        if (mRootView == null) {
            return;
        }
        if (ShelfWindowManager.getInstance().isShowing()) {
            return;
        }

        // The guide with key "guideNew2" and id 1001 is shown only while the helper still reports
        // it as needed.
        if (!GuideHelper.needShowGuide("guideNew2", 1001)) {
            return;
        }

        // The guide is placed 800 ms later so the grid has laid out; the shelf-window check is
        // repeated because a window may have opened during the delay.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mGuideUI == null) {
                    mGuideUI = new GuideUi();
                }
                if (ShelfWindowManager.getInstance().isShowing()) {
                    return;
                }
                int[] pos = determinPosition(mOpenBook);
                // Under time sort the guide's x coordinate comes from the grid child returned by
                // getChildBook rather than from mOpenBook.
                if (BookSHUtil.isTimeSort()) {
                    if (mViewGridShelf != null && mViewGridShelf.getChildCount() > 0) {
                        View childView = getChildBook();
                        if (childView != null) {
                            pos[0] = determinWidthPosition(childView);
                        }
                    }
                }
                pos[1] = determinYPosition();
                mGuideUI.show(getActivity(), mOpenBook, pos, "guideNew2");
            }
        }, 800);
    }

    private void checkToShowSynchronizationTips() {
        // The sync tip appears only with at least one unsynced book, no other shelf dialog
        // showing, and a live ActivityBase host.
        if (BookSyncManager.getInstance().getUnsyncedCount() <= 0) {
            return;
        }
        if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !(activity instanceof ActivityBase)) {
            return;
        }
        BottomDialogContentView contentView = new BottomDialogContentView(activity);
        contentView.updateDescText(
                String.format(APP.getString(R.string.bkshelf_synchronization_tips), BookSyncManager.getInstance().getUnsyncedCount()),
                "暂不操作", "加入书架");
        contentView.updateTitle("发现书籍未同步");
        final Dialog dialog = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setWindowFormat(WindowManager.LayoutParams.FORMAT_TRANSLUCENT)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setWindowWidth(-1).create();
        contentView.setListener(new DialogButtonListener() {

            @Override
            public void onClickClose(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickLeftBtn(View v) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickRightBtn(View v) {
                // The dialog closes before the network check, so an offline tap still dismisses it
                // and then shows the toast without syncing.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (NetworkUtil.isNetInvalid()) {
                    APP.showToast(APP.getString(R.string.open_book_drm_no_net));
                    return;
                }
                BookSyncManager.getInstance().startSync(true);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowShelfGuide = false;
                BookSyncManager.getInstance().onSyncTipsDismissed();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
        // The shelf-guide flag is set after show and cleared in the dismiss listener, so every way
        // of closing the dialog resets it.
        GlobalFieldRely.isShowShelfGuide = true;
    }

    private void clearInvalidBook() {
        try {
            Cursor c = new ShelfBookQuery().queryBooks();
            // A null cursor ends the loop at once, leaving nothing to purge; the shelf is still
            // reset to Normal mode afterwards.
            while (c != null && c.moveToNext()) {
                int downloadState = c.getInt(c.getColumnIndex("downtotalsize"));
                int fileType = c.getInt(c.getColumnIndex("type"));
                // Cartoon-type rows and file types 26 and 27 are skipped entirely, so they are
                // never purged even when no file exists at their path.
                if (CartoonTool.isCartoonType(downloadState) || fileType == 26 || fileType == 27) {
                    continue;
                }
                String filePath = c.getString(c.getColumnIndex("path"));
                // Books whose file is missing are purged only when the path is not the network
                // placeholder and neither EBK3 downloader is still fetching it; an in-progress
                // download has no file yet and must not be deleted.
                if (!FILE.isExist(filePath) && !filePath.equals("Net_Book_Path") && !Ebk3Downloader.getInstance().isDownloading(filePath) && !Ebk3DownloadManager.getInstance().isDownloading(filePath)) {
                    SearchDataManager.getInstance().removeBook(filePath);
                    String coverPath = c.getString(c.getColumnIndex("coverpath"));
                    int bid = c.getInt(c.getColumnIndex("bookid"));
                    // The database row is removed before the files, so a failure while deleting
                    // files leaves no shelf entry pointing at a missing book.
                    DBAdapter.getInstance().deleteBook(filePath);
                    FILE.delete(filePath);
                    FILE.delete(coverPath);
                    FILE.delete(PATH.getChapListPathName_New(bid));
                    FILE.clearChapCache(bid);
                    CartoonCacheManager.getInstance().removeBook(String.valueOf(bid));
                    ReadRecordManager.getInstance().deleteByBookId(String.valueOf(bid));
                }
            }
            // The shelf returns to Normal mode once the scan ends, even when nothing was removed,
            // so an edit mode never outlives the cleanup.
            changeStatus(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void createFolder(Activity activity) {
        PlayerRecordUploader.showInputDialog(activity, APP.getString(R.string.add_new_folder_name),
                mCreateFolderListener);
    }

    private View createOperateFloatView(final FloatWindowItem floatWindowItem) {
        OperateFloatView floatView = new OperateFloatView(getActivity());
        floatView.setId(R.id.id_operate_float);
        floatView.setData(floatWindowItem);
        floatView.setOnFloatClickListener(new OperateFloatView.OnFloatClickListener() {
            @Override
            public void onItemClick(OperateFloatView floatView, FloatWindowItem floatWindowItem) {
                PluginRely.startActivityOrFragment(getActivity(), floatWindowItem.getUrl(), null);
                Map<String, String> bEventProperty = new HashMap<>();
                bEventProperty.put("page_type", "float_window");
                bEventProperty.put("page_key", "BookShelf");
                bEventProperty.put("cli_res_type", "float_window");
                bEventProperty.put("cli_res_name", floatWindowItem.getResName());
                bEventProperty.put("cli_res_id", String.valueOf(floatWindowItem.getResId()));
                bEventProperty.put("block_type", "float_window");
                bEventProperty.put("block_name", floatWindowItem.getBlockName());
                bEventProperty.put("block_id", String.valueOf(floatWindowItem.getBlockId()));
                BEvent.clickEvent(bEventProperty, true, null);
                ThirdPartyTracker.trackClick("书架浮层", String.valueOf(floatWindowItem.getResId()), String.valueOf(floatWindowItem.getBlockId()), "浮层");
            }

            @Override
            public void onItemClose(OperateFloatView floatView, FloatWindowItem floatWindowItem) {
                mAdFloatContainer.setVisibility(View.GONE);
                isNeedShowFloatView = false;
                AdUtil.setTodayEvent("sp_bookstore_float_today_show_event", floatWindowItem.getEventValue());

                Map<String, String> bEventProperty = new HashMap<>();
                bEventProperty.put("page_type", "float_window");
                bEventProperty.put("page_key", "BookShelf");
                bEventProperty.put("cli_res_type", "close");
                bEventProperty.put("cli_res_name", floatWindowItem.getResName());
                bEventProperty.put("cli_res_id", String.valueOf(floatWindowItem.getResId()));
                bEventProperty.put("block_type", "float_window");
                bEventProperty.put("block_name", floatWindowItem.getBlockName());
                bEventProperty.put("block_id", String.valueOf(floatWindowItem.getBlockId()));
                BEvent.clickEvent(bEventProperty, true, null);
                ThirdPartyTracker.trackClick("书架浮层", String.valueOf(floatWindowItem.getResId()), String.valueOf(floatWindowItem.getBlockId()), "关闭");
            }
        });
        return floatView;
    }

    private int[] determinPosition(BookImageView iconView) {
        int[] result = new int[2];
        // A null icon yields {0, 0}, which callers may still overwrite field by field.
        if (iconView == null) {
            return result;
        }
        iconView.getLocationInWindow(result);
        int statusBarHeight = 0;
        // This cast assumes the host activity is an ActivityBase; any other host throws here.
        if (!((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            statusBarHeight = Util.getStatusBarHeight();
        }
        // The y coordinate is the icon's window top plus the cover padding, minus the status bar
        // only when the status bar is not transparent. Example: top 300, paddings 20 and 10, bar
        // 60 gives 270.
        int guideYPosition = result[1] + BookImageView.BKSH_PADDING_TOP + BookImageView.mBookPaddingBGTop - statusBarHeight;
        result[1] = guideYPosition;
        result[0] = result[0] + ShelfSpacing.outerPadding;
        return result;
    }

    private int determinWidthPosition(View childView) {
        // The grid's left edge plus the child's left edge plus the outer padding gives the x
        // coordinate the guide uses.
        return mViewGridShelf.getLeft() + childView.getLeft() + ShelfSpacing.outerPadding;
    }

    private int determinYPosition() {
        int[] gridViewPos = new int[2];
        mViewGridShelf.getLocationInWindow(gridViewPos);
        // The y coordinate is the grid's top in the window plus its top padding and the book
        // paddings, independent of any child.
        return BookImageView.mPaddingTop + BookImageView.mBookPaddingBGTop + mViewGridShelf.getPaddingTop() + gridViewPos[1];
    }
}
