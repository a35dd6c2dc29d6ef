package com.torbedor.iReader.bookshelf.ui;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.rec.adapter.ShelfRecBookPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyPolyEyesFrameLayout;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyTwoLevel;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.voice.entity.ChapterBean;

import action.BookClickListener;
import app.analytics.SensorsTracker;
import download.DownloadManager2;
import floating.FloatingViewManager;
import java.util.Map;
import loading.RingLoadingDrawable;
import app.misc.BookPurchaseManager;
import app.misc.BookShelf;
import app.misc.DialogManager;
import misc.DownloadChecker;
import player.PlayerStateListener;
import player.PluginManager2;
import app.fee.BookShelfRecPresenter;
import shelfcore.BookManager;
import shelfcore.BookShelfView;
import shelfcore.ShelfDataSource;
import shelfpanel.BookShelfManager;
import app.bookshelf.RecommendPanel;
import app.bookshelf.ShelfChangeNotifier;

/**
 * 阅读器业务界面 - 书架
 */
public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginListener, ShelfChangeNotifier.ShelfChangeListener {

    public GuideUI guideView;
    public RingLoadingDrawable bookShelfHelper;
    public android.view.MenuItem deleteMenuItem;
    public android.view.MenuItem editMenuItem;
    public PlayTrendsView playTrendsView;
    public View bottomView;
    public ZYDialog moreMenuDialog;
    public View contentView2;
    public PlayerStateListener playerListener;
    public View headerView;
    public RecommendPanel folderController;
    public FrameLayoutWithListener rootLayout;
    public ViewPager recPager;
    public BottomRelativeLayout bottomLayout;
    public ShelfRecBookPagerAdapter recPagerAdapter;
    public LinearLayout editBarLayout;
    public String currentCategory;
    public int openBookId;
    public ZYToolbar toolbar;
    public ObjectAnimator hideAnimator;
    public BookShelfFrameLayout shelfFrame;
    public MyPolyEyesFrameLayout polyEyesLayout;
    public BookShelfFrameLayout shelfFrame2;
    public MyTwoLevel twoLevelView;
    public TextView titleView;
    public ViewShelfHeadParent shelfHeadParent;
    public ViewGridBookShelf gridShelf;
    public boolean isFolderShowing2;
    public BookManager bookManager;
    public OpenBookView openBookView;
    public TitleBar titleBar;
    public String currentClassName;
    public long animDuration = 250L;
    public boolean guideFlag = false;
    public boolean isAnimating = false;
    public boolean dragFlag2 = false;
    public int mOpenDelay = 0;
    public boolean mFirstCreate = true;
    public boolean hasGuide = false;
    public boolean isRecBookShown = false;
    public BookClickListener bookClickListener = null;
    public Dialog loadingDialog = null;
    @Nullable
    public Runnable pendingAction = null;

    @Override
    public void onDestroy() {
        DialogManager.getInstance().clearDialogs();
        bookManager.release(getActivity());
        PluginManager2.getInstance().removeListener(playerListener);
        BookPurchaseManager.getInstance().release();
        unregisterReceiver();
        ShelfDataSource.getInstance().removeObserver(dataSourceObserver);
        if (twoLevelView != null) {
            twoLevelView.onLevelDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        FloatingViewManager.release(playTrendsView);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {

        // Any exception thrown while reading the extras or handling the result is swallowed, so
        // super.onFragmentResult is still reached.
        try {
            // The extras are read for every request code, before the switch, so they are current
            // even when only request 24 is acted on.
            if (intent != null) {
                hasGuide = intent.getBooleanExtra("isShowSimilarityFloat", false);
                openBookId = intent.getIntExtra("bookId", 0);
                currentCategory = intent.getStringExtra("bookName");
            }

            switch (requestCode) {
                case 24:
                    // This flag is read in onResume to pick showPullGuide over checkPullGuide, and
                    // is reset there.
                    isRecBookShown = true;
                    onFragmentReturn();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        super.onFragmentResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onMenuOpened() {
        // While any shelf frame, the bottom layout or the guide is visible, the menu key is
        // consumed without opening the menu.
        if (shelfFrame2 != null && shelfFrame2.isShown()) {
            return true;
        }
        if (shelfFrame != null && shelfFrame.isShown()) {
            return true;
        }
        if (bottomLayout != null && bottomLayout.isShown()) {
            return true;
        } else if (guideView != null && guideView.isShowing()) {
            return true;
        } else if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
            // A second menu press while the menu dialog is open closes it instead of opening
            // another one, so the key toggles the menu.
            dismissDialogAndRun(null);
            return true;
        }
        showMoreMenu();
        // The method always returns true, so the menu event never falls through to the default
        // handling.
        return true;

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        updateContentMargin();
        adjustFolderTopMargin();
    }

    /**
     * 书架暂停的时候
     */
    @Override
    public void onPause() {
        super.onPause();
        isFolderShowing2 = false;
        if (bookShelfHelper != null) {
            bookShelfHelper.stop();
        }

        // The tip view is only removed when it is still attached and the toolbar exists; it is
        // then nulled so the next resume cannot remove it twice.
        if (contentView2 != null && contentView2.getParent() != null && toolbar != null) {
            if (headerView != null) {
                headerView.clearAnimation();
            }

            // The pending removal is cancelled first, so it cannot run after the view has already
            // been detached here.
            if (removeTipRunnable != null) {
                getHandler().removeCallbacks(removeTipRunnable);
            }
            dragFlag2 = false;
            toolbar.removeView(contentView2);
            contentView2 = null;
        }
        BookPurchaseManager.getInstance().onShelfPause();
        if (shelfHeadParent != null) {
            shelfHeadParent.onShelfPause();
        }
        sendHideNotificationMessage();
        LOG.D("devlog", "BookShelfFragment onPause（）");
        pauseTwoLevel();
    }

    @Override
    public void onResume() {
        super.onResume();
        isFolderShowing2 = true;
        // The result is used below: if resuming just closed the head view, its data is not
        // refreshed.
        boolean closedHeadView = tryCloseHeadView();

        if (shelfHeadParent != null) {
            if (!closedHeadView && shelfHeadParent.isHeadShown()) {
                BookManager.getInstance().refreshHeadData();
            }
            if (MainTabConfig.currentTabType == 0) {
                shelfHeadParent.onShelfResume();
            }

            // This is a one-shot flag: it is cleared before the refresh, so a later resume does
            // not refresh the read time again.
            if (APP.mNeedRefreshReadTime) {
                APP.mNeedRefreshReadTime = false;
                bookManager.refreshReadTime(true);
            }
        }
        if (recPagerAdapter != null) {
            // A position of -1 leaves no recommendation page marked as selected on return to the
            // shelf.
            recPagerAdapter.setSelectedPosition(-1);
        }

        ShelfDataSource.getInstance().setCurrentSource("DATA_SOURCE_SHELF");

        // Free mode is pushed to the adapter only for users who are not signed in, and only while
        // the first recommendation page is current and the head is shown.
        if (!BookManager.getInstance().getUserInfo().is_signed && FreeControl.getInstance().isCurrentFreeMode()) {
            if (recPager != null && recPagerAdapter != null && recPager.getCurrentItem() == 0 && shelfHeadParent != null && shelfHeadParent.isHeadShown()) {
                recPagerAdapter.setFreeMode(true);
                recPagerAdapter.notifyDataSetChanged();
            }
        }
        // The database is opened before refreshShelf, which reads the shelf from it.
        DBAdapter.getInstance().open();
        LOG.time("changeCursor");
        refreshShelf();
        LOG.time("changeCursor2");
        // An open folder is refreshed as well, so its contents match the shelf just reloaded.
        if (shelfFrame != null && shelfFrame.getVisibility() == View.VISIBLE) {
            refreshFolderBooks(currentClassName, true);
        }

        guideFlag = false;
        isAnimating = false;
        stopPolyEyeAnimation();

        mOpenDelay = 0;
        bookManager.onShelfResume();
        if (bookShelfHelper != null) {
            bookShelfHelper.start();
        }

        // This is another one-shot flag, cleared before use. The loading dialog is closed, and the
        // detail dialog appears only if the manager holds at least one item.
        if (BookShelfManager.getInstance().needRefresh) {
            BookShelfManager.getInstance().needRefresh = false;
            if (bookClickListener != null && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                if (BookShelfManager.getInstance().getCount() > 0) {
                    showBookDetailDialog();
                }

            }
        }

        DownloadManager2.getInstance().setPaused(false);
        DownloadChecker.check(getActivity());

        BookPurchaseManager.getInstance().onShelfResume();

        Map<String, String> params = new ArrayMap<>();
        params.put("page_type", "bookshelf");
        params.put("page_name", "书架页");
        params.put("cli_res_type", "show");
        BEvent.showEvent(params, true, null);

        PluginRely.setPageInfo(getArguments());
        releaseController();
        trackShelfView();

        // refreshShelfAfterChange runs on the first resume after creation only.
        if (mFirstCreate) {
            refreshShelfAfterChange();
            mFirstCreate = false;
        }
        if (BookShelf.getInstance().isPullShelfEnabled()) {
            // The pull-down shelf is disabled when the poly-eyes layout supports only poly eyes,
            // even if pulling is enabled globally.
            if (polyEyesLayout == null || !polyEyesLayout.isSupportPolyEyesOnly()) {
                shelfHeadParent.setPullShelfDisable(false);
                if (isRecBookShown) {
                    showPullGuide();
                } else {
                    checkPullGuide();
                }
            } else {
                shelfHeadParent.setPullShelfDisable(true);
            }
        } else {
            shelfHeadParent.setPullShelfDisable(true);
        }

        // Reset after its single use above, so the pull guide is shown only on the resume that
        // follows request 24.
        isRecBookShown = false;
        // A deferred action runs once on the next resume and is then dropped.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }

        SensorsTracker.setProfile("library_total_quantity", BookShelf.getInstance().getBookCount(true));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header refresh is delayed by 500 ms and is skipped entirely when the fragment has no
        // view yet.
        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshHeader(BookShelfFragment.this);
                }
            }, 500L);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        isFolderShowing2 = false;
        // The open-book view is hidden on stop, so it is not left visible mid-animation when the
        // shelf comes back.
        if (openBookView != null) {
            openBookView.clearAnimation();
            openBookView.setVisibility(View.INVISIBLE);
        }
        releaseResources();
    }

    @Override
    public void onThemeChanged(boolean isChange) {
        super.onThemeChanged(isChange);
        updateBackground();
        ThemeUtil.setViewBackground(titleBar);
        updateMenuBadge(editMenuItem,
                ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        updateMenuBadge(deleteMenuItem,
                ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        if (playTrendsView != null) {
            playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        }
        // The edit bar background is themed only while both views exist; the edit bar reference is
        // cleared afterwards.
        if (bottomView != null && editBarLayout != null) {
            bottomView.setBackgroundDrawable(ThemeManager.getInstance().
                    getDrawable(R.drawable.cloud_slid_bar_layer));
        }
        editBarLayout = null;
        applyThemeChange();
        updateDecoration();
    }

    public boolean isPolyEyesSupported() {
        if (polyEyesLayout != null) {
            return polyEyesLayout.isSupportPolyEyes();
        }
        return false;
    }

    /**
     * 用于推荐文件夹，关闭文件夹
     *
     * @return 文件夹是否打开
     */
    public boolean closeRecPanel() {
        if (folderController != null && folderController.getPanelLayout() != null && folderController.isPanelExpanded()) {
            folderController.collapsePanel(false);
            return true;
        }
        return false;
    }

    public void setShelfTouchEnabled(boolean enable) {
        shelfHeadParent.setTouchBSHLF(enable);
    }

    @Override
    public void resetHead() {
        if (shelfHeadParent != null) {
            shelfHeadParent.scrollHeadTo(0);
        }
    }

    public boolean isRootLayoutShifted() {
        // Any nonzero vertical translation, up or down, counts as shifted.
        return rootLayout != null && rootLayout.getTranslationY() != 0;
    }

    @Override
    public void setSensorPageInfo() {
        super.setSensorPageInfo("书架", "bookshelf", "none");
    }

    /**
     * Besides answering, this may move the head: a fully pulled head is scrolled back to 0 and
     * false is returned. True is returned only when the scroll is exactly 0.
     */
    public boolean isShelfAtTop() {
        // fully pulled head: scroll it back and report not at top
        if (shelfHeadParent.getScrollY() == -ViewShelfHeadParent.HEAD_HEIGHT) {
            shelfHeadParent.scrollHeadTo(0);
            return false;
        }
        return shelfHeadParent.getScrollY() == 0;
    }

    private void hidePlaceholder() {

    }

    private void applyOffset(float offset) {
    }

    private void bindHeaderView(View header) {


    }

    private void onFragmentReturn() {

    }

    private void hideGuide() {

    }

    private void setGuideVisible(boolean visible) {

    }

    public void setEditMode(boolean edit) {

    }

    public void tryShowBigBangEggGesture() {

    }

    public interface ShelfCallback {
        void onBarHidden();

        void onEnd();
    }

    /**
     * Every player event that concerns a book refreshes that book's layout on the shelf; cancel
     * and error always pass false.
     */
    public class PlaybackCallback extends PlayerStateListener {

        @Override
        public void cancel(int bookId, int status) {
            super.cancel(bookId, status);
            BookShelfFragment.updateShelfLayout(BookShelfFragment.this, bookId, false);
        }

        @Override
        public void onMediaError(int bookId, int status, Exception e) {
            super.onMediaError(bookId, status, e);
            BookShelfFragment.updateShelfLayout(BookShelfFragment.this, bookId, false);
        }


        @Override
        public void onPlayerStateChanged(ChapterBean chapterBean, String chapterId, int state) {
            super.onPlayerStateChanged(chapterBean, chapterId, state);
            // Events without a chapter are ignored, because the book id comes from the chapter.
            if (chapterBean == null) {
                return;
            }
            // The flag is true only for state 3; every other state passes false.
            BookShelfFragment.updateShelfLayout(BookShelfFragment.this, chapterBean.mBookId,
                    state == 3);
        }

    }

    public enum OpenMode {
        NONE, Animation
    }

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }
}
