package com.torbedor.iReader.bookshelf.ui;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.rec.adapter.ShelfRecBookPagerAdapter;
import com.torbedor.iReader.bookshelf.rec.bean.BookShelfRankBean;
import com.torbedor.iReader.bookshelf.rec.bean.ShelfRecBookData;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyPolyEyesFrameLayout;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyTwoLevel;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import java.util.ArrayList;
import java.util.List;

import o9.BookShelfView;
import o9.ReadTimeHelper;
import org.json.JSONObject;
import app.bookshelf.BookShelfAdapter;
import app.bookshelf.BookShelfManager;
import app.bookshelf.RecommendPanel;
import app.bookshelf.ShelfChangeNotifier;

import app.fee.BookShelfRecPresenter;
import xa.AnimationHelper;

public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginListener, ShelfChangeNotifier.ShelfChangeListener {
    public android.view.MenuItem menuItem;
    public yb.BookShelfHelper bookShelfHelper;
    public TextView mTitleTextView;
    public int editBarHeight;
    public View bottomBackground;
    public View bottomView;
    public ZYDialog popupDialog;
    public String lastFolderName;
    public ya.DragHelper dragHelper;
    public TextView coinText;
    public ReadTimeLayout readTimeLayout;
    public View bottomSpacerView;
    public RecommendPanel folderController;
    public FrameLayoutWithListener rootLayout;
    public FrameLayout bannerLayout;
    public ViewPager recPager;
    public BottomRelativeLayout bottomLayout;
    public ShelfRecBookPagerAdapter recPagerAdapter;
    public LinearLayout searchContainer;
    public LinearLayout editBarLayout;
    public LinearLayout editBarLayout2;
    public RelativeLayout bottomContainer;
    public ZYToolbar toolbar;
    public View backgroundView;
    public View emptyView2;
    public BookShelfFrameLayout shelfFrame;
    public MyPolyEyesFrameLayout polyEyesLayout;
    public BookShelfFrameLayout shelfFrame2;
    public MyTwoLevel twoLevelView;
    public BookReadTaskRewardView rewardView;
    public BookShelfAdapter shelfAdapter;
    public ViewShelfHeadParent shelfHeadParent;
    public boolean hasPendingLoad;
    public ViewGridBookShelf gridShelf;
    public boolean guideShown;
    public ProgressDialogHelper progressHelper;
    public TitleBar titleBar;
    public String currentClassName;
    public long animDuration2 = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    public int lastReadTime = 0;

    public void updateRecBooks(List<ShelfRecBookData> items) {
        if (recPagerAdapter != null) {
            recPagerAdapter.setData(items);
        }
        // The pager is moved to the presenter's saved position without animation after the data is
        // replaced, and that position is then reported as exposed.
        if (recPager != null && mPresenter != null) {
            recPager.setCurrentItem(((BookShelfRecPresenter) mPresenter).position, false);
        }
        if (mPresenter != null) {
            ((BookShelfRecPresenter) mPresenter).reportRecBlockExpose(((BookShelfRecPresenter) mPresenter).position);
        }
    }

    /**
     * Expands the head at most once per fragment instance. It does nothing until the reward view
     * exists.
     */
    public void showGuideOnce() {
        if (rewardView == null) {
            return;
        }
        if (shelfHeadParent != null && shelfHeadParent.getHeadView() != null && !guideShown) {
            shelfHeadParent.expandHead(false);
            guideShown = true;
        }
    }

    @Override
    public void startGuide() {
        if (shelfHeadParent == null)
            return;
        // Scrolls the grid to the top before guide mode starts so the head area is visible. It
        // assumes gridShelf is already set whenever shelfHeadParent is.
        gridShelf.smoothScrollToPosition(0);
        shelfHeadParent.setGuideMode(true);
        shelfHeadParent.showGuide(((ActivityBase) getActivity()).isTransparentStatusBarAble());
    }

    /**
     * Closes open layers from the innermost out: the folder shelf, the second edit panel, drag
     * mode, the bottom or top bars, then the dialog. Only one bar hide runs, because the top edit
     * bar is hidden by the same call as the bottom layout.
     */
    public void dismissAllPopups() {
        if (shelfFrame2 != null && shelfFrame2.getVisibility() == View.VISIBLE) {
            hideFolderShelf(false, null);
        }
        if (editBarLayout2 != null && editBarLayout2.getVisibility() == View.VISIBLE) {
            refreshShelfMode();
        }
        if (shelfFrame != null && shelfFrame.getVisibility() == View.VISIBLE) {
            beginDragBook(null, null);
        }
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            hideAllBars(null, false);
        } else if (editBarLayout != null && editBarLayout.getVisibility() == View.VISIBLE) {
            hideAllBars(null, false);
        }
        if (popupDialog != null && popupDialog.isShowing()) {
            dismissDialogAndRun(null);
        }
    }

    public boolean isPopupShowing() {
        return dragHelper != null && dragHelper.isShowing();
    }

    public void pauseTwoLevel() {
        if (polyEyesLayout != null && twoLevelView != null) {
            twoLevelView.onLevelPause();
        }
    }

    /**
     * A dialog is shown only when the saved flag is on, giftCount is positive, and total read time
     * has grown by more than 30 since the last call. For example, with lastReadTime 100 and a
     * total of 140, the gap is 40 and the dialog opens. lastReadTime is advanced on every call
     * that gets past the null check, so each gap is measured from the previous call rather than
     * from the last dialog.
     */
    public void showCoinReward(String amount, String title, int giftCount, String prizeTitle) {
        if (this.coinText == null)
            return;
        // The amount is shown in a fixed orange color with the coin suffix appended.
        coinText.setTextColor(Color.parseColor("#FFFF6F2D"));
        coinText.setText(amount + "金币");
        lastFolderName = title;
        boolean showDialog = SPHelperTemp.getInstance().getBoolean("book_read_thirty", false);
        int totalTime = app.readtime.ReadTimeDataSource.getInstance().getReadTimeBean().getCurReadTotalTime();
        if (getActivity() != null && giftCount > 0 && showDialog && (totalTime - lastReadTime) > 30) {
            showFolderDialog(giftCount, prizeTitle, totalTime - lastReadTime);
        }
        lastReadTime = totalTime;
    }

    public static interface ShelfCallback {
        public void onEnd();

        public void onBarHidden();
    }

    @Override
    public boolean isHeadScrolledDown() {
        // Negative scrollY means the head area is pulled down past its resting position.
        return shelfHeadParent == null ? false : shelfHeadParent.getScrollY() < 0;
    }

    @Override
    public void onFinishWithAnimation(boolean keepScroll) {
        refreshOnFinish(keepScroll);
    }

    public void refreshShelf() {
        reloadShelf(false);
    }

    @Override
    public void onFinishImmediately(boolean keepScroll) {
        refreshOnFinish(keepScroll);
    }

    /**
     * Any failure while rebuilding the adapters is logged and swallowed, so a bad cursor does not
     * crash the shelf.
     */
    public void reloadShelf(boolean edit) {
        try {
            refreshEditState();
            refreshAdapters(edit);
        } catch (Throwable t) {
            LOG.E("log", t.getMessage());
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }

    /**
     * The first call builds the edit bar and inserts it just above the toolbar in rootLayout.
     * Later calls only re-show it if it was left INVISIBLE. The shelf decoration is hidden in both
     * cases.
     */
    public void initEditBar() {
        if (editBarLayout == null) {
            // 书架编辑栏
            editBarLayout = new LinearLayout(APP.getAppContext());
            editBarLayout.setOrientation(LinearLayout.VERTICAL);
            titleBar = new TitleBar(APP.getAppContext());
            // With a transparent status bar, the bar grows by the status bar height and the title
            // is padded down by the same amount so it sits below the status bar.
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height) + Util.getStatusBarHeight();
                titleBar.setPadding(titleBar.getPaddingLeft(), Util.getStatusBarHeight(), titleBar.getPaddingRight(), titleBar.getPaddingBottom());
            }
            editBarLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes every touch on the edit bar so taps cannot reach the shelf beneath
                    // it.
                    return true; // 如果不返回true，会让事件继续传递，导致点击事件穿透。
                }
            });

            titleBar.setTitlePadding(Util.dipToPixel(APP.getAppContext(), 10));
            TextMenu menu = new TextMenu.Builder()
                    .setText(APP.getString(
                            R.string.plugin_finish))
                    .setPadding(Util.dipToPixel(APP.getAppContext(), 10))
                    .setTextSize(16)
                    .setTextColor(getResources().getColorStateList(R.color.bookshelf_select_all_selector))
                    .setOnMenuClickListener(new Menu.OnMenuClickListener() {
                @Override
                public void onClick(View v) {
                    BookShelfFragment.refreshBooks(BookShelfFragment.this);
                }
            }).build();
            titleBar.addMenu(menu);
            ThemeUtil.setViewBackground(titleBar);
            addThemeView(titleBar.getTitleView(), "textColor", R.color.theme_big_title_color);
            addThemeView(menu.getMenuView(), "textColor", R.color.theme_big_title_color);
            mTitleTextView = new TextView(APP.getAppContext());
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            mTitleTextView.setSingleLine();
            mTitleTextView.setTextColor(getResources().getColor(R.color.color_FF4A4A4A));
            mTitleTextView.setGravity(Gravity.CENTER);
            // The selected count is read before the title view is added so the label starts with
            // the current selection.
            int count = BookShelfManager.getInstance().getSelectedCount();
            mTitleTextView.setText("书籍管理");
            updateSelectedCount(count);
            titleBar.addView(mTitleTextView, new TitleBar.LayoutParams(Gravity.CENTER));
            editBarLayout.addView(titleBar,
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));
            bottomView = new View(APP.getAppContext());
            Drawable mDrawable = ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer);
            bottomView.setBackgroundDrawable(mDrawable);
            editBarLayout.addView(bottomView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height)));

            // Inserting at index + 1 places the edit bar directly above the toolbar in drawing
            // order. The extra 6dp of height leaves room for the shadow view below the title bar.
            int index = rootLayout.indexOfChild(toolbar);
            // 书架顶部显示编辑栏
            rootLayout.addView(editBarLayout, index + 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight
                    + Util.dipToPixel2(APP.getAppContext(), 6)));

            // 从顶部滑入
            AnimationHelper.startTranslateAnimation(editBarLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, animDuration2, new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });

            // The banner fades out only while it is a direct child of rootLayout.
            if (bannerLayout != null && bannerLayout.getParent() == rootLayout) {
                AnimationHelper.startAlphaAnimation(bannerLayout, 1, 0,
                        animDuration2, true, null);
            }
        } else if (editBarLayout.getVisibility() == View.INVISIBLE) {
            editBarLayout.setVisibility(View.VISIBLE);
            AnimationHelper.startTranslateAnimation(editBarLayout, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, animDuration2, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });

            if (bannerLayout != null && bannerLayout.getParent() == rootLayout) {
                AnimationHelper.startAlphaAnimation(bannerLayout, 1, 0,
                        animDuration2, true, null);
            }
        }

        if (bottomSpacerView != null) {
            bottomSpacerView.setVisibility(View.GONE);
        }
    }

    /**
     * Renumbers the sort order of every shelf item whose type is 1 and that has no matching
     * booklist row with a book id other than 0. Rows are visited in ext_txt3 order and given
     * consecutive values starting at 1000000. Returns the next unused value, so 3 matching rows
     * yield 1000000, 1000001 and 1000002 and the method returns 1000003. With no rows it returns
     * 1000000 unchanged.
     */
    public int resetShelfOrder() {
        Cursor cu = DBAdapter.getInstance().execRawQuery(
                " select shelfItemId , shelfItemType , shelfItemClass , id , name , ext_txt3 from  "
                        + "(select * from shelfitem where shelfItemType == 1 ) "
                        + " a  left join booklist b  on shelfItemId == id where bookid == 0 order by ext_txt3");
        int orderBase = 1000000;
        if (cu != null && cu.getCount() > 0) {
            int mIndex = -1;
            // The column index is looked up once on the first row and reused for the remaining
            // rows.
            while (cu.moveToNext()) {
                if (mIndex == -1) {
                    mIndex = cu.getColumnIndex("shelfItemId");
                }
                int mShelfItemId = cu.getInt(mIndex);
                DBAdapter.getInstance().updateShelfOrderById(mShelfItemId, orderBase);
                orderBase++;
            }
        }
        // Runs whether or not the query returned rows, so the cursor is released on the empty path
        // too.
        Util.close(cu);
        return orderBase;
    }

    /**
     * View lookups are scoped to rootLayout, so this only works after the root layout has been
     * built.
     */
    @Override
    public View findViewById(int resId) {
        return rootLayout.findViewById(resId);
    }

    public void setRankList(ArrayList<BookShelfRankBean> rankList) {
        if (folderController != null) {
            folderController.updateData(rankList);
        }
    }

    public void updateRankList(ArrayList<BookShelfRankBean> rankList) {
        if (folderController != null) {
            folderController.bindRankList(rankList);
        }
    }

    public enum ShelfMode {
        Normal, Edit_Normal, Eidt_Drag
    }

    @Override
    public void showMenuTips() {
        // Each hint is shown only once, and only for tab style 0. The history hint comes first,
        // and the local book hint is shown on a later call after the first flag is saved.
        if (MainTabConfig.tabStyle == 0 && !d3.GuideSPHelper.getInstance().getBoolean("read_history", false)) {
            ShelfChangeNotifier tip = new ShelfChangeNotifier(getContext(), 16, "点击可查看历史浏览记录",
                    this);
            tip.setArrowPosition(3);
            tip.showAsDropDown(menuItem.getActionView(), 0, 0);
            d3.GuideSPHelper.getInstance().setBoolean("read_history", true);
        } else if (MainTabConfig.tabStyle == 0 && !d3.GuideSPHelper.getInstance().getBoolean("local_book", false)) {
            ShelfChangeNotifier tip = new ShelfChangeNotifier(getContext(), 4,
                    "列表模式、本地书上传都在这", this);
            tip.showAsDropDown(menuItem.getActionView(), 0, 0);
            d3.GuideSPHelper.getInstance().setBoolean("local_book", true);
            tip.setArrowPosition(2);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean result = false;
        switch (msg.what) {
            case 25:
                scrollToTopAndHideMask();
                result = true;
                break;
            case 26:
            case 204:
            case 3003:
                result = true;
                break;
            case 116:
                showTipMessage(msg);
                result = true;
                break;
            case 121:
            case 920021:
                // Both download codes carry a DOWNLOAD_INFO under the "downloadInfo" key in the
                // message data. The shelf scrolls to the book at its file path.
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                scrollToBook(info.filePathName, false);
                result = true;
                break;
            case 122:
            case 920022:
                handleCloudDownloadMessage(msg);
                result = true;
                break;
            case 123:
            case 920026:
                // For these codes msg.obj holds the book file name. Its extension is stripped
                // before the completion toast is shown.
                String bookName = (String) msg.obj;
                String fmt = getResources().getString(R.string.download_complete);
                APP.showToast(FILE.getNameNoPostfix(bookName) + fmt);
                result = true;
                break;
            case 124:
            case 920024:
                app.misc.BookSyncManager.getInstance().refresh();
                refreshShelfData();
                result = true;
                break;
            case 201:
                showDialog(APP.getString(
                        R.string.tip_bookshelf_removeAll_book), null);
                result = true;
                break;
            case 202:
                changeShelfMode(ShelfMode.Normal, null, null);
                progressHelper.dismissDialog();
                result = true;
                break;
            case 203:
                openBookWithPlugin();
                result = true;
                break;
            case 207:
                refreshShelf();
                progressHelper.dismissDialog();
                result = true;
                break;
            case 208:
                showDialog((String) msg.obj, null);
                result = true;
                break;
            case 3002:
                refreshShelf();
                result = true;
                break;
            case 3004:
                refreshShelf();
                result = true;
                break;
            case 8005:
                // When the folder view is open, its contents are reloaded for the current class
                // before the main shelf refreshes, so both grids stay in step.
                if (shelfFrame != null && shelfFrame.isShown()) {
                    refreshFolderBooks(currentClassName, true);
                }
                refreshShelf();
                result = true;
                break;
            case 10010:
                if (shelfFrame != null && shelfFrame.isShown()) {
                    refreshFolderBooks(currentClassName, true);
                }
                refreshShelf();
                result = true;
                break;
            case 10110:
            case 10111:
            case 10112:
            case 920006:
                refreshShelf();
                result = true;
                break;
            case 70100:
                snapHeadToGuide();
                result = true;
                break;
            case 910030:
                onTabBarClick();
                result = true;
                break;
            case 920045:
                endOpenBookAnimation(true, false);
                result = true;
                break;
            case 1111113:
                d6.ShelfMessageHandler.handle(this);
                result = true;
                break;
            case 1111115:
                onSortMessage(msg);
                result = true;
                break;
            case 1800000:
                if (shelfHeadParent != null) {
                    shelfHeadParent.playShowAnimation();
                }
                result = true;
                break;
        }
        // Codes not matched above fall through to the base class, which decides whether the
        // message is consumed.
        return result ? result : super.handleMessage(msg);
    }

    public void updateDecoration() {
        gridShelf.applyTheme();
        shelfHeadParent.applyTheme();

        if (ThemeManager.getInstance().getBoolean(R.bool.has_shelf_decoration)) {
            // A new decoration view is created only when none is attached, so repeated theme
            // changes do not stack duplicates.
            if (bottomSpacerView == null || bottomSpacerView.getParent() == null) {
                bottomSpacerView = new View(getContext());
                Drawable mDrawable = ThemeManager.getInstance().getDrawable(R.drawable.theme_shelf_header_decoration);
                bottomSpacerView.setBackgroundDrawable(mDrawable);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_width), ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shelf_decoration_height));
                lp.gravity = Gravity.LEFT;
                lp.leftMargin = Util.dipToPixel(getResources(), 100);
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                    lp.topMargin = Util.getStatusBarHeight();
                }
                rootLayout.addView(bottomSpacerView, lp);
                // 初始化
                if (gridShelf != null) {
                    View topView = gridShelf.getChildAt(0);
                    // Estimates how far the grid has scrolled: the first visible position times
                    // the cached item height, plus the header offset, minus the top of the first
                    // child. The decoration is shifted up by that amount so it tracks the shelf.
                    // For example, position 2 with an item height of 300, a header offset of 0 and
                    // a child top of -50 gives 650. Negative results are clamped to 0 so the
                    // decoration never moves below its resting place.
                    int translationY = -(topView == null ? 0 : topView.getTop()) + (gridShelf.getFirstVisiblePosition() * BookImageView.cachedItemHeight) + gridShelf.getHeaderOffset();
                    if (translationY < 0) {
                        translationY = 0;
                    }
                    bottomSpacerView.setTranslationY(-translationY);
                }
            }
        } else {
            // When the theme drops the decoration, the view is detached and the field cleared, so
            // a later theme can add a fresh one.
            if (bottomSpacerView != null && bottomSpacerView.getParent() != null) {
                rootLayout.removeView(bottomSpacerView);
                bottomSpacerView = null;
            }
        }
        if (shelfHeadParent.getHeadView() != null) {
            shelfHeadParent.getHeadView().applyTheme();
        }
    }

    public void setBookShelfListener(yb.BookShelfHelper bookShelfHelper) {
        this.bookShelfHelper = bookShelfHelper;
    }

    /**
     * Click timing is reset before and after the switch so taps made during the transition are not
     * treated as rapid repeats. Entering drag mode goes through different paths from edit mode and
     * from normal mode. Both edit modes then clear the controller flag and update the background
     * and edit state, in that order.
     */
    public void changeShelfMode(ShelfMode mode, BookImageView liftImage, ShelfCallback callback) {
        Util.resetLastClickTime();
        if (mode == ShelfMode.Normal) {
            finishDrag(callback);
        } else if (mode == ShelfMode.Eidt_Drag) {
            if (shelfMode == ShelfMode.Edit_Normal) {
                enterDragMode();
            } else if (shelfMode == ShelfMode.Normal) {
                startDragMode(liftImage);
            }
            setControllerFlag(false);
            updateBackgroundAlpha();
            updateEditMode();
        } else if (mode == ShelfMode.Edit_Normal) {
            handleSelectionChange(liftImage);
            if (bookShelfHelper != null && shelfAdapter != null) {
                shelfAdapter.notifyDataSetChanged();
            }
            setControllerFlag(false);
            updateBackgroundAlpha();
            updateEditMode();
        }
        Util.resetLastClickTime();
    }

    /**
     * Checks the main grid's cover first, then the current folder grid's cover.
     */
    public boolean isAnyCoverShown() {
        if (gridShelf != null && gridShelf.coverView != null && gridShelf.coverView.isShown())
            return true;// 首页书架打开show item
        ViewGridFolder folder = getCurrentFolderGrid();
        if (folder != null && folder.coverView != null
                && folder.coverView.isShown()) {
            return true;// 二级书架打开show item
        }
        return false;
    }

    public boolean isCoverShown() {
        ViewGridFolder folder = getCurrentFolderGrid();
        return folder != null
                && folder.coverView != null && folder.coverView.isShown();
    }

    /**
     * The rec pager adapter is refreshed only while the pager shows page 0 or 1.
     */
    @Override
    public void onDataChanged(int flags) {
        // Both pieces are required here, since either may be absent before the view is built.
        if (recPager != null && recPagerAdapter != null && recPager.getCurrentItem() < 2) {
            recPagerAdapter.notifyDataSetChanged();
        }
        // 标志位 2 表示需要刷新阅读时长
        if ((flags & 2) == 2) {
            ReadTimeHelper.update(readTimeLayout);
        }
    }

    /**
     * Pulling the head down marks the load as pending, which stops the automatic expand below. The
     * head is expanded at most once, when it is ready and nothing is pending. After that,
     * hasPendingLoad stays set.
     */
    public void updateRewardData(JSONObject jsonObject) {
        if (shelfHeadParent != null && shelfHeadParent.getHeadView() != null) {
            if (shelfHeadParent.getScrollY() < 0) {
                hasPendingLoad = true;
            }
            if (shelfHeadParent.getHeadView().isReady() && !hasPendingLoad) {
                shelfHeadParent.expandHead(true);
                hasPendingLoad = true;
            }
        }

        if (rewardView != null) {
            rewardView.setData(jsonObject);
        }
    }

    public boolean isPopupShown() {
        return shelfFrame != null && shelfFrame.isShown();
    }

    public boolean isEditBarShown() {
        return editBarLayout != null && editBarLayout.isShown();
    }

    public boolean isEditPanelShown() {
        return editBarLayout2 != null && editBarLayout2.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true while the head is scrolled down but not resting exactly at the full head
     * height. This covers the state of being partly pulled.
     */
    public boolean isHeadPulledDown() {
        int scrollY = shelfHeadParent.getScrollY();
        return scrollY < 0 && scrollY != -ViewShelfHeadParent.HEAD_HEIGHT;
    }

}
