package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.bookDetail.BookDetailPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.view.SimilarFloatView;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.DigestData;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;

import animutil.AnimationHelper;
import bookdetail.BookDetailPanel;
import bookitem.BookCoverInfo;
import bookitem.BookItem;
import bookitem.ShelfSortInfo;
import pluginloader.BookOpener;
import app.misc.BookDeleteThread;
import shelfdata.BookOpenNotifier;
import shelfdata.BookSelectHelper;
import app.misc.BookShelf;
import shelfevent.BookShelfPresenterHelper;
import app.fee.BookShelfRecPresenter;
import app.bookshelf.BookCoverDrawable;
import shelfui.BookShelfManager;
import app.bookshelf.BookshelfDialogs;
import app.bookshelf.BookshelfGridAdapter;
import shelfui.FolderBookAdapter;
import app.bookshelf.NotificationSwitchHelper;
import app.bookshelf.ReadTimeRewardDialog;
import app.bookshelf.ShelfChangeNotifier;
import shelfview.BookManager;
import shelfview.BookShelfView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginFinishListener, ShelfChangeNotifier.ShelfChangeListener {
    public ViewGridBookShelf.GridDrawCompleteListener drawCompleteListener = new ViewGridBookShelf.GridDrawCompleteListener() {
        @Override
        public void onDrawComplete() {
            getGridView(BookShelfFragment.this).setIdrawCompleteListener(null);
        }
    };

    public OpenBookView openBookView;
    public BookImageView animBookImage;
    public boolean hasPendingLoad;

    public String currentClassName;

    public BookDetailPanel bookDetailPanel = null;

    public ViewGridBookShelf gridShelf;
    public RelativeLayout bottomContainer;

    // 动画执行的时间设置
    public long animDuration = 250;
    public long animDuration2 = 150;
    public ShelfMode shelfMode = ShelfMode.Normal;

    // 功能按钮相关
    public ZYToolbar toolbar;

    public BookShelfMenuHelper menuHelper;
    public BookItem selectedItem = null;
    public BookshelfGridAdapter shelfAdapter;
    public boolean isAnimating = false;
    public View contentView2;

    public BookSelectHelper bookSelectHelper;
    public BookDeleteThread shelfDataManager;
    public boolean isFolderShowing = false;
    public boolean isFolderShowing2;
    public TextView titleText;

    public TextView mSubTitleTextView;
    public ImageView backgroundImage;
    public BookManager bookManager;
    public int sortType;

    public static HashSet<PluginRely.IPluginShelfLongClickListener> pluginLongClickListeners = new HashSet<>();

    public LinearLayout editBarLayout;
    public FrameLayout bannerLayout;
    public SimilarFloatView similarFloatView;
    public TextView editButton;
    public EditText classNameEdit;
    public ArrayList<String> classNames;
    public ReadTimeRewardDialog folderPresenter;
    public LinearLayout editBarLayout2;
    public TextView selectCountText;
    public LinearLayout searchContainer;
    public BottomRelativeLayout bottomLayout;
    public LinearLayout dragContainer;
    public ObjectAnimator showAnimator;
    public View backgroundView;
    public FolderViewPager folderPager;
    public FolderPagerAdapter folderPagerAdapter;
    public BookShelfFrameLayout shelfFrame;
    public BookShelfFrameLayout shelfFrame2;

    public View bottomSpacerView;
    public ObjectAnimator hideAnimator;
    public boolean guideShown;
    public int statusBarHeight;

    public BookShelfPresenterHelper shelfCallback;
    public ViewShelfHeadParent shelfHeadParent;
    public ShelfSortInfo currentSortInfo;
    public ProgressDialogHelper progressHelper;
    public TitleBar titleBar;

    public ZYDialog shelfDialog;
    public LocalBroadcastManager localBroadcastManager;
    public FrameLayoutWithListener rootLayout;
    public Dialog loadingDialog = null;

    // 书架编辑状态枚举
    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    private boolean refreshBookImageState(BookImageView view, String bookPath, boolean animate,
                                          int index) {
        BookItem item = view.getBookItem(index);
        // Only the item whose path matches bookPath is refreshed; an empty or different path
        // returns false so the caller can try another index or view.
        if (item != null && !TextUtils.isEmpty(item.bookPath) && item.bookPath.equals(bookPath)) {
            // Status and progress are copied from the database into the existing cover info rather
            // than replacing the object, so other holders of coverInfo see the update.
            BookCoverInfo coverInfo = DBAdapter.getInstance().initState(item.bookPath);
            item.coverInfo.status = coverInfo.status;
            item.coverInfo.progress = coverInfo.progress;
            BookCoverDrawable cover = view.getCover(index);
            if (cover == null) {
                // The cover at the requested index may be absent, so slot 10 is tried as a
                // fallback before giving up on the animation flag.
                cover = view.getCover(10);
            }
            if (cover != null && animate) {
                cover.setNeedAnim(true);
            }
            // postInvalidate is used so the redraw is queued and this method can be called off the
            // UI thread.
            view.postInvalidate();
            return true;
        } else {
            return false;
        }
    }

    private void openWifiSendPage() {
        Intent intent = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(intent);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    private void applyThemeChange() {
        boolean isDefaultTheme = ThemeManager.getInstance().isDefaultTheme();
        // The stored theme mode is compared with the live theme; work is done only when they
        // differ, i.e. the theme switched since the value was last written.
        int lastThemeType = SPHelperTemp.getInstance().getInt("themeMode", 0);
        boolean isWhite = lastThemeType == 0;
        if (isDefaultTheme != isWhite) {
            gridShelf.setPaddingBottom(
                    ThemeManager.getInstance().isDefaultTheme() ? ViewGridBookShelf.PADDING_BOTTOM_DEFAULT_THEME :
                            ViewGridBookShelf.PADDING_BOTTOM_OTHER_THEME);
            // Both measured-height caches are reset to -1 so the next measure recomputes item
            // heights under the new bottom padding.
            BookImageView.measuredHeightCache = -1;
            BookImageFolderView.folderMeasuredHeightCache = -1;
            // 通过反射清空回收池并重新布局子项，失败时重建适配器
            Object obj = Util.getField(gridShelf, "mRecycler");
            boolean allViewsRemoved = false;
            if (obj != null) {
                Method m = Util.getMethod(obj.getClass(), "clear");
                if (m != null) {
                    m.setAccessible(true);
                    try {
                        m.invoke(obj);
                        // After the recycled views are dropped, every attached child is asked to
                        // lay out again so it picks up the new sizes.
                        for (int i = 0; i < gridShelf.getChildCount(); i++) {
                            gridShelf.getChildAt(i).requestLayout();
                        }
                        allViewsRemoved = true;
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    } catch (InvocationTargetException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Creating a new adapter is the fallback path and replaces shelfAdapter, so anything
            // holding the old adapter no longer drives the grid.
            if (!allViewsRemoved) {
                shelfAdapter = new BookshelfGridAdapter(getActivity());
                gridShelf.setAdapter(shelfAdapter);
            }
        }
    }


    public static FragmentPresenter getFragmentPresenter3(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static TextView getFolderTitleView(BookShelfFragment fragment) {
        return fragment.titleText;
    }

    public static LinearLayout getSearchBarLayout(BookShelfFragment fragment) {
        return fragment.editBarLayout2;
    }

    private int computeBookLeft(View bookImageView) {
        // The left edge is in the shelf's parent coordinates: grid offset plus item offset plus
        // the fixed cover margin.
        int left = gridShelf.getLeft() + bookImageView.getLeft() +
                BookImageView.COVER_LEFT_MARGIN;
        return left;
    }

    private void refreshFolderView() {
        ViewGridFolder grid = getCurrentFolderGrid();
        if (grid != null) {
            // The null check here repeats the outer one; the real gate is isShown, so a hidden
            // folder grid is left alone.
            if (grid == null || !grid.isShown()) return;
            updateSelectAllText();
            showFolder(grid.getClassName());
        }
    }

    private void unregisterReceiver() {
        // The free-mode receiver is local and the login receiver is registered on the activity, so
        // each must be removed through its own manager.
        if (this.localBroadcastManager != null) {
            this.localBroadcastManager.unregisterReceiver(this.freeModeReceiver);
        }

        // The login receiver is unregistered only while both the view and the activity exist.
        if (this.getView() != null) {
            if (this.getActivity() != null) {
                this.getActivity().unregisterReceiver(this.loginReceiver);
            }
        }
    }

    public static ViewGridBookShelf getGridView(BookShelfFragment fragment) {
        return fragment.gridShelf;
    }

    public static void refreshShelfLayout(BookShelfFragment fragment) {
        fragment.selectAllBooks();
    }

    public static void refreshFolderTitle2(BookShelfFragment fragment) {
        fragment.initFolder();
    }

    public static void updateEditBarState(BookShelfFragment fragment) {
        fragment.commitClassRename();
    }

    /**
     * 书摘卡点击上报
     */
    private void reportDigestClick(DigestData data) {
        EventMapData map = new EventMapData();
        map.page_type = "digest";
        map.page_name = data.mDigest;
        map.page_key = data.mID;
        map.cli_res_type = "digest";
        map.cli_res_name = "书摘";
        Util.clickEvent(map);
    }

    private void updateSelectAllText() {
        if (this.editButton == null) {
            return;
        } else {
            // The select-all button shows in both edit modes; its text flips between select all
            // and cancel depending on the folder adapter's state.
            if (this.shelfMode == ShelfMode.Edit_Normal || this.shelfMode == ShelfMode.Eidt_Drag) {
                this.editButton.setVisibility(View.VISIBLE);
                FolderBookAdapter adapter = getFolderAdapter();
                if (adapter != null) {
                    if (adapter.isAllSelected()) {
                        editButton.setText(R.string.public_cancel_select_all);
                    } else {
                        editButton.setText(R.string.public_select_all);
                    }
                }
            } else {
                this.editButton.setVisibility(View.GONE);
            }
        }
    }

    private void openDigestFragment(DigestData data, DigestData nextData, int index) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("data_digest", data);
        bundle.putSerializable("data_calendar", nextData);
        bundle.putInt("location_where", index);
        BaseFragment fragment = BookOpener.createFragment(BookOpener.getPluginPath("pluginwebdiff_bookshelfcard") + "/DigestFragment", bundle);
        if (fragment != null) {
            this.getCoverFragmentManager().startFragment(fragment);
        }
    }

    public static View getContentView(BookShelfFragment fragment) {
        return fragment.contentView2;
    }

    public static Dialog getDetailDialog(BookShelfFragment fragment) {
        return fragment.loadingDialog;
    }

    public static ViewGridFolder getFolderGridView(BookShelfFragment fragment) {
        return fragment.getCurrentFolderGrid();
    }

    public static void refreshFolderLayout(BookShelfFragment fragment) {
        fragment.refreshShelfMode();
    }

    private void hideBottomBar(BookShelfFragment.ShelfCallback cb, boolean animate) {
        if (this.bottomLayout != null && this.bottomLayout.isShown()) {
            // If an animation is already running the call returns without hiding and without
            // calling refreshShelf, so callers must not rely on the callback firing.
            if (this.isAnimating) {
                return;
            }
            // Relative translation with Y going from 0 to 1.0 slides the bar down by its own
            // height; BottomBarHideListener runs the follow-up.
            AnimationHelper.startTranslate(this.bottomLayout, 1, 0.0F, 1, 0.0F, 1, 0.0F, 1, 1.0F, animDuration2, new BottomBarHideListener(this, animate, cb));
        } else {
            // When the bar is already hidden the shelf is refreshed directly so the caller's flow
            // still continues.
            this.refreshShelf();
        }
    }

    private void updateSelectedCount(int selectCount) {
        if (this.mSubTitleTextView != null) {
            if (this.shelfMode == ShelfMode.Normal) {
                this.mSubTitleTextView.setVisibility(View.GONE);
            } else {
                this.mSubTitleTextView.setVisibility(View.VISIBLE);
                // A zero or negative count shows the generic selected label instead of a number.
                if (selectCount <= 0) {
                    this.mSubTitleTextView.setText(this.getResources().getString(R.string.selected_book));
                } else {
                    this.mSubTitleTextView.setText(this.getResources().getString(R.string.fold_selected_num, new Object[]{selectCount}));
                }
            }
        }

        this.updateSelectAllText();
    }

    private void endOpenBookAnimation(final boolean needNotify, final boolean notifyFlag) {
        if (this.openBookView == null) {
            return;
        }

        // When the open-book animation never got its start point there is nothing to reverse, so
        // the cache is cleared at once; otherwise clearing waits for the end animation.
        if (!this.openBookView.isFirstPointSetted()) {
            this.clearOpenBookCache();
        } else {
            this.openBookView.endAnim(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    BookShelfFragment.callClearOpenBookCache(BookShelfFragment.this);
                    // The opened notification is sent only after the closing animation ends, and
                    // only when needNotify is set.
                    if (needNotify) {
                        BookOpenNotifier.notifyOpened(getActivity(), notifyFlag);
                    }

                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            }, this.currentSortInfo);
        }
    }

    public static FragmentPresenter getShelfPresenter3(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static BookImageView getDraggedBookView(BookShelfFragment fragment) {
        return fragment.animBookImage;
    }

    public static OpenBookView getOpenBookView(BookShelfFragment fragment) {
        return fragment.openBookView;
    }

    public static BookImageView callFindBookImageView(BookShelfFragment fragment, View view) {
        return fragment.findBookImageView(view);
    }

    private void hideHeaderLayout(BookShelfFragment.ShelfCallback cb, boolean animate) {
        if (this.editBarLayout != null && this.editBarLayout.getVisibility() == View.VISIBLE) {
            if (this.isAnimating) {
                return;
            }

            // Y from 0 to -1.0 slides the header up by its own height.
            AnimationHelper.startTranslate(this.editBarLayout, 1, 0.0F, 1, 0.0F, 1, 0.0F, 1, -1.0F, this.animDuration2, new HeaderHideListener(this, animate));
            // The banner is faded only while it is attached directly to the root layout.
            if (this.bannerLayout != null && this.bannerLayout.getParent() == this.rootLayout) {
                AnimationHelper.startAlpha(this.bannerLayout, 0.0F, 1.0F, this.animDuration2, true, (Animation.AnimationListener) null);
            }

            if (this.bottomSpacerView != null) {
                this.bottomSpacerView.setVisibility(View.VISIBLE);
            }
        } else {
            this.refreshShelf();
        }
    }

    public void showBookDetailDialog() {
        this.bookDetailPanel = new BookDetailPanel(this.getActivity());
        this.loadingDialog = ZYDialog.newDialog(this.getActivity()).
                setGravity(Gravity.BOTTOM).
                setContent(this.bookDetailPanel.getContentView()).
                setOnZYKeyCallbackListener(
                        new OnZYKeyListener() {
                            public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                                // Returns true only for key code 82 on action 1, consuming that
                                // key release while the dialog shows.
                                return event.getKeyCode() == 82 && 1 == event.getAction();
                            }
                        }).create();
        // The panel's dismiss goes through the static accessor to reach the dialog field built
        // above.
        this.bookDetailPanel.setDismissListener(new BookDetailPagerAdapter.OnDismissListener() {
            public void onDismiss() {
                getDetailDialog(BookShelfFragment.this).dismiss();
            }
        });

        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }

    }

    private void sendHideNotificationMessage() {
        // The hide message is sent only when a tip was shown earlier, and the flag is cleared so
        // repeat calls send nothing.
        if (isFolderShowing) {
            Handler handler = getHandler();
            Message msg = handler.obtainMessage(130002);
            Bundle data = new Bundle();
            data.putInt("id", R.id.book_shelf_content_container);
            data.putInt("notification_view_id", R.id.notification_switch_view);
            msg.setData(data);
            handler.sendMessage(msg);
            isFolderShowing = false;
        }
    }

    public void updateHeaderPadding(boolean paddingFlag) {
        // The status bar height is read again each time because it can change with the transparent
        // status bar setting.
        this.statusBarHeight = BookSHUtil.getStatusBarHeight();
        this.refreshShelfAfterChange();
        if (this.shelfHeadParent != null && this.shelfHeadParent.getHeadLayout() != null) {
            ViewHeadLayout headLayout = this.shelfHeadParent.getHeadLayout();
            // Head height is status bar height plus sortType plus the default top padding; -1 is
            // MATCH_PARENT width.
            headLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, this.statusBarHeight + this.sortType + this.getResources().getDimensionPixelOffset(R.dimen.bookshelf_default_top_padding)));
            headLayout.refreshLayout();
        }

        if (this.dragContainer != null) {
            // The extra top padding scales with screen height against a 1920 baseline, e.g. a
            // 1280-pixel screen gives 1280 * 300 / 1920 = 200 pixels.
            this.dragContainer.setPadding(0, this.statusBarHeight + this.sortType + DeviceInfor.DisplayHeight() * 300 / 1920, 0, 0);
        }

        if (this.shelfHeadParent != null && paddingFlag) {
            this.shelfHeadParent.setTransparentStatusBar(((ActivityBase) this.getActivity()).isTransparentStatusBarAble());
        }

    }

    public int getScrollOffset() {
        int firstVisiblePosition = this.gridShelf.getFirstVisiblePosition();
        // The offset assumes every row has the cached item height: with 3 columns and first
        // visible position 7, row is 2, so the result is 2 * cachedItemHeight plus how far the
        // first child is scrolled off plus top padding.
        int row = firstVisiblePosition / this.gridShelf.getNumColumns();
        View view = this.gridShelf.getChildAt(0);
        int y = 0;
        if (view != null) {
            // The first child's top is zero or negative when partly scrolled off, so subtracting
            // it adds the hidden part.
            y -= view.getTop();
        }

        return y + row * BookImageView.cachedItemHeight + this.gridShelf.getPaddingTop();
    }

    public int getHeadHeight() {
        return this.shelfHeadParent.getHeadHeight();
    }

    public void scrollToTop() {
        // Scrolling is skipped when the grid has one child or none.
        if (this.gridShelf.getChildCount() > 1) {
            this.gridShelf.smoothScrollToPosition(0);
        }
    }

    private void refreshCoverView(int index, boolean shouldRemove) {
        if (this.shelfFrame != null) {
            if (this.shelfFrame.getVisibility() == View.VISIBLE) {
                if (this.mSubTitleTextView != null) {
                    BookImageView bookImageView = this.gridShelf.findFolderView(this.currentClassName);
                    if (bookImageView != null) {
                        // shouldRemove true adds a book to the folder view and false removes one;
                        // the name reads opposite to the effect.
                        if (shouldRemove) {
                            bookImageView.addFolderBook();
                        } else {
                            bookImageView.removeFolderBook();
                        }

                        bookImageView.invalidate();
                    }
                }
            }
        }
    }

    private void cancelAnimators() {
        if (this.showAnimator != null && this.showAnimator.isRunning()) {
            this.showAnimator.cancel();
        }

        if (this.similarFloatView != null) {
            this.similarFloatView.setVisibility(View.GONE);
        }

        if (this.hideAnimator != null && this.hideAnimator.isRunning()) {
            this.hideAnimator.cancel();
        }

    }

    public static String getCurrentFolderName(BookShelfFragment fragment) {
        return fragment.currentClassName;
    }

    public static int[] computeBookPosition(BookShelfFragment fragment, BookImageView view) {
        return fragment.getBookLocation(view);
    }

    public static OpenBookView setOpenBookView(BookShelfFragment fragment, OpenBookView view) {
        fragment.openBookView = view;
        return view;
    }

    public static FragmentPresenter getPresenterFromFragment(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    private void hideAllBars(BookShelfFragment.ShelfCallback cb, boolean animate) {
        // Header and bottom bar are hidden independently; each one falls back to refreshShelf when
        // it is already hidden.
        hideHeaderLayout(cb, animate);
        hideBottomBar(cb, animate);
        setControllerFlag(true);
    }

    private void refreshSelectedText(int bookCount) {
        if (this.shelfFrame2 != null && this.shelfFrame2.getVisibility() == View.VISIBLE) {
            if (this.selectCountText != null) {
                String text;
                if (bookCount <= 0) {
                    text = this.getResources().getString(R.string.selected_book);
                } else {
                    text = this.getResources().getString(R.string.fold_selected_num, bookCount);
                }

                this.selectCountText.setText(text);
            }
        }
    }

    private void showFooterDialog(Activity activity, final boolean shouldShow, int flag) {
        BookshelfDialogs.showRemoveBookDialog(activity, new IDefaultFooterListener() {
            public void onEvent(int i, Object obj) {
                // The dialog result is forwarded only for event 11 with a non-null Boolean
                // payload, and only when shouldShow was requested.
                boolean needShow = i == 11;
                if (needShow && obj != null && shouldShow) {
                    BookShelfFragment.showDialogStatic(BookShelfFragment.this, (Boolean) obj);
                }

            }
        });
    }

    public static void searchFolder(BookShelfFragment fragment, String className) {
        fragment.showFolder(className);
    }

    public static int getBookLeftPosition(BookShelfFragment fragment, View view) {
        return fragment.computeBookLeft(view);
    }

    public static void refreshSelectedCount(BookShelfFragment fragment, int count) {
        fragment.refreshSelectedText(count);
    }

    public static void updateBookOnPosition(BookShelfFragment fragment, int position, BookImageView view) {
        fragment.handleEditClick(position, view);
    }

    private void hideSearchLayout() {
        LinearLayout layout = this.editBarLayout2;
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            this.searchContainer.setOnClickListener(null);
            this.classNameEdit.removeTextChangedListener(this.searchWatcher);
            this.titleText.setVisibility(View.VISIBLE);
            this.editBarLayout2.setVisibility(View.INVISIBLE);
            AnimationHelper.startScale(this.editBarLayout2, 1.0F, 0.0F, 1.0F, 1.0F, 200L, false, new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    BookShelfFragment.getSearchInput(BookShelfFragment.this).post(new Runnable() {
                        public void run() {
                            UiUtil.hideVirtualKeyboard(BookShelfFragment.this.getActivity(), BookShelfFragment.getSearchInput(BookShelfFragment.this));
                        }
                    });
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

    }

    private void sendNotificationMessage() {
        if (getContext() == null) {
            return;
        }
        // The notification tip is skipped while another bookshelf dialog is showing or when the
        // helper says not to show it.
        if (GlobalFieldRely.isShowingDialogOnBookshelf()) {
            return;
        }
        if (!NotificationSwitchHelper.shouldShowNotificationTip()) {
            return;
        }
        Handler handler = getHandler();
        Message msg = handler.obtainMessage(130001);
        // The tip spans the width with wrap height, anchored to the bottom 41dp above the edge
        // with 10dp side margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = Util.dipToPixel2(41);
        layoutParams.rightMargin = layoutParams.leftMargin = Util.dipToPixel2(10);
        msg.obj = layoutParams;
        Bundle data = new Bundle();
        data.putInt("id", R.id.book_shelf_content_container);
        data.putInt("notification_view_id", R.id.notification_switch_view);
        data.putString("page", "bookshelf");
        msg.setData(data);
        handler.sendMessage(msg);
        // Records that a tip was requested so sendHideNotificationMessage knows to send the hide
        // message.
        isFolderShowing = true;
    }

    private void refreshShelfAfterChange() {
        try {
            if ((this.getActivity() != null) && ((this.getActivity()) instanceof ActivityBookShelf)) {
                ((ActivityBookShelf) (this.getActivity())).initStatusBarView();
            }
        } catch (Throwable e) {

        }

        FreeControl.getInstance().getCurrentMode();
        this.shelfHeadParent.updateStatusBar(this.getActivity());
        this.updatePaddingTop();
    }

    private void refreshTimeSortHeader() {
        if (BookSHUtil.isTimeSort()) {
            if (this.shelfFrame != null) {
                if (this.shelfFrame.getVisibility() == View.VISIBLE) {
                    this.loadFolderPages((String) null);
                }
            }
        }
    }

    public void refreshSelectedState() {
        if (this.bottomLayout == null) {
            return;
        }
        int count = BookShelfManager.getInstance().getSelectedCount();
        // Select-all is marked only when the selected count equals the total book count on the
        // shelf.
        if (count == BookShelf.getInstance().getBookCount()) {
            this.setSelectAllText(true);
        } else {
            this.setSelectAllText(false);
        }

        this.updateSelectedCount(count);
        this.refreshSelectedText(count);
        this.bottomLayout.setDeleteCount(count);
        this.bottomLayout.setSelectedNum(count);
        this.bottomLayout.setMoreLayoutEnable();
        this.bottomLayout.setSelectAllEnable();
    }

    public void loadFolderPages(String className) {
        this.backgroundView = this.shelfFrame.findViewById(R.id.view_bg);
        this.gridShelf.setIGridFolderDismissListener();
        this.gridShelf.dragPosition = -1;
        this.gridShelf.resetDrag();
        this.classNames = DBAdapter.getInstance().queryShelfItemAllClass();
        int index = 0;
        // A null name opens the first class; the list must not be empty here or get(0) throws.
        if (className == null) {
            this.currentClassName = this.classNames.get(0);
        } else {
            this.currentClassName = className;
            // indexOf gives -1 for an unknown name, which is then passed to setCurrentItem.
            index = this.classNames.indexOf(className);
        }

        this.titleText.setText(this.currentClassName);
        this.folderPager = (FolderViewPager) this.shelfFrame.findViewById(R.id.folder_view_pager);
        this.folderPager.setBookShelfFragment(this);
        if (this.folderPagerAdapter == null) {
            this.folderPagerAdapter = new FolderPagerAdapter(this.getActivity(), this.classNames);
        } else {
            this.folderPagerAdapter.setClassNames(this.classNames);
        }

        this.folderPager.setAdapter(this.folderPagerAdapter);
        // initFolder is called directly for index 0 because setCurrentItem to the already-current
        // page does not fire onPageSelected.
        if (index == 0) {
            this.initFolder();
        }


        this.folderPager.setCurrentItem(index);
        this.folderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int index) {
                // The page title is looked up by the selected index through the static accessor,
                // so that list must match the adapter's class order.
                getFolderTitleView(BookShelfFragment.this).setText((CharSequence) getSelectedBookPaths(BookShelfFragment.this).get(index));
                BookShelfFragment.refreshFolderTitle2(BookShelfFragment.this);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void refreshLayoutWithStatusBar() {
        this.updateHeaderPadding(true);
    }

    public void setShelfCallback(BookShelfPresenterHelper callback) {
        this.shelfCallback = callback;
    }

    public interface ShelfCallback {
        void onEnd();

        void onBarHidden();
    }
}
