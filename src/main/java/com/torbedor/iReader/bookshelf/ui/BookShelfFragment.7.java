package com.torbedor.iReader.bookshelf.ui;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.BookshelfMoreHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;

import e8.BookOpener;

import app.analytics.BookJumper;
import app.analytics.SensorsTracker;
import java.util.HashSet;
import java.util.Map;
import app.misc.BookShelf;

import j4.BookItem2;
import o9.BookShelfView;
import app.bookshelf.BookshelfDialogs;
import app.bookshelf.BookshelfGridAdapter;
import app.bookshelf.BookShelfManager;
import app.bookshelf.RecommendPanel;
import app.bookshelf.ShelfChangeNotifier;
import r4.FolderNameListener;

import app.fee.BookShelfRecPresenter;

import xa.AnimationHelper;

public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginFinishListener, ShelfChangeNotifier.ShelfChangeListener {

    public static final String EMPTY_TEXT = "";

    public static HashSet<PluginRely.IPluginShelfLongClickListener> shelfLongClickListeners = new HashSet<>();
    public String currentFolderName;
    public boolean searching;
    public boolean stateFlag;
    public int sortType;
    public int folderState;
    public String welfareUrl;

    public FrameLayoutWithListener rootLayout;
    public FrameLayout backgroundLayout;
    public BottomRelativeLayout bottomLayout;
 
    public ZYToolbar toolbar;
    public BookShelfFrameLayout shelfFrame;
    public ViewGridBookShelf gridShelf;
    public ImageView backgroundImage;
    public EditText classNameEdit;
    public TitleBar titleBar;
    public RelativeLayout titleLayout;
    public ShelfMode shelfMode = ShelfMode.Normal;
    public BookItem2 selectedBook = null;
    public long animDuration = 150L;
  
    public ZYDialog shelfDialog;
    public View refreshView, contentView, emptyView, refreshLoadContainer;
    public LinearLayout searchContainer, headerLayout, welfareLayout;
    public TextView refreshResultText, coinTextView;
    public ReadTimeLayout readTimeLayout;
    public RecommendPanel recommendPanel;
    public boolean isManualRefresh = false; // 手动控制刷新的标记
    public int currentState = 0;

    public FolderNameListener folderNotifyListener = new FolderNameListener() {

        @Override
        public void onNotify(String str) {
            BookShelfFragment.searchFolder(BookShelfFragment.this, str);

        }
    };

    public BookshelfGridAdapter.OnItemSelectListener itemSelectListener = new BookshelfGridAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelectChanged(int i, boolean z) {
       
            BookShelfFragment.updateFolderScroll(BookShelfFragment.this, i, z);

        }
    };

    public long timestamp;
    public Bitmap coverBitmap;
    public boolean isPending = false;
    @Nullable
    public Runnable pendingRunnable = null;
    public BookshelfMoreHelper moreHelper;

    private void onSearchClick() {
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        // In either edit mode the search button hides the bars instead of searching, and does
        // nothing while a cover is shown.
        if (shelfMode == ShelfMode.Edit_Normal ||
                shelfMode == ShelfMode.Eidt_Drag) {
            if (isAnyCoverShown()) return;

            hideAllBars(null, false);
        } else {
            String from = "search";
            String ext = "";
            String itemID = "";
            String itemType = "";
            String pageID = "";
            String pageType = "";
            BookJumper.report(from, ext, itemID, itemType, pageID, pageType);
            PluginFactory.launchSearchPlugin(getActivity(), 1);
            //sensor数据收集
            SensorsTracker.trackEvent("书架页", "libraryClickSearch", "");
        }
    }
    private void updateTvTitleMenuBadge(android.view.MenuItem item, int messageCount) {
        if (item != null) {
            ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
            if (actionProvider != null && actionProvider instanceof  t4.BadgeActionProvider) {
                // Both branches set the same count, so a count of 0 is passed through to the badge
                // provider as well.
                if (messageCount != 0) {
                    ((t4.BadgeActionProvider) actionProvider).setBadgeCount(messageCount);
                } else {
                    ((t4.BadgeActionProvider) actionProvider).setBadgeCount(messageCount);
                }
            }
        }
    }
   
    private void showBottomMenu() {
        if (bottomLayout == null) {
            LayoutInflater inflater = (LayoutInflater) APP
                    .getAppContext()
                    .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(
                    R.layout.bookshelf_bottom_linearlayout, null, false);
            bottomLayout = (BottomRelativeLayout) view.findViewById(R.id.bottom_ll);
            bottomLayout.setIBottomClickListener(toolbarClickListener);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height),
                            Gravity.BOTTOM);

            ViewGroup guideLayout = getGuideContainer();
            // Without a guide container the view is inflated but never attached; bottomLayout
            // stays set, so the next call takes the INVISIBLE branch instead of inflating again.
            if (guideLayout == null) {
                return;
            }

            guideLayout.addView(view, params);

            refreshSelectedState();

            // The bottom bar slides up from one full height below its final position to its
            // resting place over animDuration (150 ms by default).
            AnimationHelper.startTranslate(bottomLayout, 1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f, animDuration, null);
        } else if (bottomLayout.getVisibility() == View.INVISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
            AnimationHelper.startTranslate(bottomLayout, 1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f, animDuration, null);
        }
    }

    public static void startBookDrag(BookShelfFragment shelfFragment, BookItem2 book, BookDragView dragView) {
        shelfFragment.beginDragBook(book, dragView);
    }

    public static View getEmptyView2(BookShelfFragment shelfFragment) {
        return shelfFragment.emptyView;
    }

    public static void setBlurVisible(BookShelfFragment shelfFragment, boolean visible) {
        shelfFragment.setBlurVisible(visible);
    }
    private void setBlurVisible(boolean visible) {
        // The blurred cover is shown only when a bitmap exists and has not been recycled; an image
        // view that is already visible is not reassigned.
        if (visible) {
            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                if (backgroundImage.getVisibility() != View.VISIBLE) {
                    backgroundImage.setImageBitmap(coverBitmap);
                    backgroundImage.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Hiding recycles the cover bitmap first, so a later show does nothing until a new
            // coverBitmap is set.
            recycleCoverBitmap();
            backgroundImage.setVisibility(View.GONE);
            if (backgroundImage.getParent() != null) {
                ViewParent parent = backgroundImage.getParent();
                // The background image is removed only when rootLayout is its direct parent; any
                // other parent keeps it.
                if (parent == rootLayout) {
                    rootLayout.removeView(backgroundImage);
                }
            }
        }
    }
    
    private void refreshEditState() {
        // Edit state is only refreshed outside Normal mode and once the title bar exists.
        if (shelfMode == ShelfMode.Normal || titleBar == null) {
            return;
        }
        int bookCount = BookShelf.getInstance().getBookCount();
        if (bookCount == 0) {
            if (titleBar.getTitleView() != null) {
                titleBar.getTitleView().setEnabled(false);
            }
        } else {
            if (titleBar.getTitleView() != null) {
                titleBar.getTitleView().setEnabled(true);
            }
        }
        boolean isAllSelected;
        isAllSelected = BookShelfManager.getInstance().getSelectedCount() == bookCount;

        //拖拽模式下允许选中数多出一项
        if (shelfMode == ShelfMode.Eidt_Drag && !isAllSelected) {
            isAllSelected = BookShelfManager.getInstance().getSelectedCount() == bookCount + 1;

        }
        // An empty shelf never shows the "all selected" state, even though a selected count of 0
        // equals a book count of 0.
        if (bookCount == 0 || !isAllSelected) {
            setSelectAllText(false);
        } else {
            setSelectAllText(true);
        }

    }
    private void finishDrag(final ShelfCallback shelfCallback) {
        hideFolderShelf(true, shelfCallback);

        // Clearing the dragged book before refreshing keeps the refreshed grid from drawing the
        // book as still being dragged.
        beginDragBook(null,null);
        refreshShelf();

        // An empty shelf leaves nothing to edit, so all bars are hidden once the drag ends.
        if (BookShelf.getInstance().getItemCount() == 0) {
            hideAllBars(null, false);
        }
    }
   
    public static void setDragCallback(BookShelfFragment fragment, boolean hide, ShelfCallback callback) {
        fragment.hideFolderShelf(hide, callback);
    }

    public static int getFolderState(BookShelfFragment fragment) {
        return fragment.folderState;
    }

    public static BookShelfFrameLayout getFrameLayout(BookShelfFragment fragment) {
        return fragment.shelfFrame;
    }

    private void initWelfareView() {
        // The welfare entry is built only once; later calls reuse welfareLayout even if the
        // welfare setting changes.
        if (!FreeControl.getInstance().isShowWelfare()) {
            return;
        }

        if (welfareLayout == null) {
            welfareLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams paramsContaner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(24));
            paramsContaner.leftMargin = Util.dipToPixel2(10);
            welfareLayout.setLayoutParams(paramsContaner);
            welfareLayout.setOrientation(LinearLayout.HORIZONTAL);
            welfareLayout.setGravity(Gravity.CENTER_VERTICAL);

            welfareLayout.setBackgroundResource(R.drawable.bookshelf_title_gold_bg);

            ImageView lightningIconView = new ImageView(getContext());
            lightningIconView.setImageResource(R.drawable.bookshelf_reword_lightning_icon);
            TextView titleView = new TextView(getContext());
            titleView.setText("账户余额:");
            titleView.setTextSize(11);
            titleView.setGravity(Gravity.CENTER);
            // Color string in ARGB form, so A6 gives the text partial transparency.
            titleView.setTextColor(Color.parseColor("#A6181A22"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = Util.dipToPixel2(5);
            params.leftMargin = Util.dipToPixel2(3);

            coinTextView = new TextView(getContext());
            coinTextView.setId(R.id.id_book_shelf_coin);
            coinTextView.setText("0金币");
            coinTextView.setTypeface(Typeface.DEFAULT_BOLD);
            coinTextView.setTextSize(12);
            coinTextView.setTextColor(getContext().getResources().getColor(R.color.color_FF6F2D));
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params2.leftMargin = Util.dipToPixel2(6);
            params2.rightMargin = Util.dipToPixel2(8);
            ImageView imageView = new ImageView(getContext());
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.arrow_next));
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.color_FF6F2D));
            imageView.setImageDrawable(drawable);

            welfareLayout.addView(lightningIconView);
            welfareLayout.addView(titleView, params);
            welfareLayout.addView(coinTextView);
            welfareLayout.addView(imageView, params2);

            toolbar.addView(welfareLayout);

            if (welfareLayout != null) {
                welfareLayout.setOnClickListener(v -> {
                    // Quick repeated taps and blocked states are dropped before any login or
                    // navigation.
                    if (PluginRely.inQuickClick()) {
                        return;
                    }
                    if (isOperationBlocked()) return;

                    if (PluginRely.isLoginSuccess()) {
                        if (PluginRely.getNetType() == -1) {
                            //无网络
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        // Without a welfare route the tap does nothing, but the balance click
                        // event below is still recorded for a logged-in user.
                        if (TextUtils.isEmpty(welfareUrl)) {
                            //福利路由为空
                            return;
                        }

                        PluginRely.startActivityOrFragmentForResult(getActivity(), welfareUrl, null, -1, true);
                    } else {
                        // A user who is not logged in is sent to login first; the route is read
                        // again after login because it may have been set meanwhile.
                        PluginRely.login(getActivity(), () -> {

                            if (TextUtils.isEmpty(welfareUrl)) {
                                //福利路由为空
                                return;
                            }

                            PluginRely.startActivityOrFragmentForResult(getActivity(), welfareUrl, null, -1, true);

                        });
                    }
                    SensorsTracker.trackEvent(null, "libraryTopBalance", null);
                });
            }
        }
    }
    private void onTabBarClick() {
        Map<String, String> args = new ArrayMap<>();
        args.put("page_type", "tab_bar");
        args.put("cli_res_type", "fn_tab");
        args.put("cli_res_id", "0");
        // The first tap while the list is scrolled, or while a manual refresh is running, scrolls
        // back to the top; only a tap at the top with no refresh in progress starts a new refresh.
        if (!gridShelf.isAtTop() || isManualRefresh) {
            gridShelf.smoothScrollToPosition(0);
            args.put("act_type", "top");
        } else {
            // A net type of -1 means no connection; the refresh is abandoned before
            // isManualRefresh is set and no click event is recorded.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.reminder_update_fail);
                return;
            }
            isManualRefresh = true;
            if (refreshView == null) {
                refreshView = View.inflate(getActivity(), R.layout.bookshelf_refresh_layout, null);
                refreshLoadContainer = refreshView.findViewById(R.id.bookshelf_refresh_load_container);
                refreshResultText = (TextView) refreshView.findViewById(R.id.bookshelf_refresh_result_text);

            }
            // Loading state is reset only while the refresh view is detached, so a view already on
            // screen keeps its current result text.
            if (refreshView.getParent() == null) {
                refreshLoadContainer.setVisibility(View.VISIBLE);
                refreshResultText.setVisibility(View.GONE);
                readTimeLayout.setVisibility(View.GONE);
            }
            x8.BadgeManager.getInstance().setManual(true);
            x8.BadgeManager.getInstance().refresh();
            args.put("act_type", "refresh");
        }
        BEvent.clickEvent(args, true, null);
        o9.ShelfDataManager.getInstance().recordClick("DATA_SOURCE_SHELF");
    }

    private void setDragInfo(BookItem2 item) {
    
        if (shelfMode == ShelfMode.Eidt_Drag) {
            return;
        }
        // Books with no path and the "Net_Book_Path" placeholder never open the detail dialog, and
        // nothing happens during drag mode.
        if (item == null || null == item.path) {
            return;
        }
        if (item.path.equals("Net_Book_Path")) {
            return;
        }

        this.selectedBook = null;
        this.selectedBook = item;
        BEvent.event("mu0204");
        if (this.selectedBook != null) {
            showBookDetailDialog();
        }

    }
    public static void exitEditMode(BookShelfFragment fragment) {
        fragment.exitEditMode();
    }

    public static int getSortType(BookShelfFragment fragment) {
        return fragment.sortType;
    }

    public static void refreshGrid(BookShelfFragment fragment) {
        fragment.openReadHistory();
    }

    private void updateBackground() {
        boolean isGradientBg = ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient);
        // A gradient theme draws on a separate background layer inserted at index 0 behind all
        // content; other themes remove that layer and colour rootLayout directly.
        if (isGradientBg) {
            ThemeUtil.setViewBackground(backgroundLayout);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.theme_window_background_color));
            if (backgroundLayout.getParent() == null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // With a transparent status bar the background layer starts below the status bar
                // so it does not cover it.
                if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {//透明状态栏时，内容布局下移，不占用状态栏位置
                    params.topMargin = Util.getStatusBarHeight();
                }
                rootLayout.addView(backgroundLayout, 0, params);
            }
        } else {
            if (ThemeManager.getInstance().isDefaultTheme()
                    || ThemeManager.getInstance().getBoolean(R.bool.is_wood)) {    //默认皮肤，或者木纹皮肤
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
            } else {
                ThemeUtil.setViewBackground(rootLayout);
            }
            rootLayout.removeView(backgroundLayout);
        }
    }


    private void showDeleteDialog(final String path, String id, final int bid) {
        String btnLeft = APP.getString(R.string.btn_ok);
        // A positive bid marks a book with an online id, which changes the confirm button to offer
        // redownloading.
        if (bid > 0) {
            btnLeft = APP.getString(R.string.dialog_bookshelf_del_redownload);
        }

        BookshelfDialogs.showDeleteBookDialog(getActivity(), APP.getString(R.string.clear_book_byBookshelf), APP.getString(R.string.clear_other_book),
                APP.getString(R.string.btn_cancel), btnLeft, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int what, Object object) {
                        // A what of 1 is the cancel button; any other value needs a Boolean in
                        // object telling whether to delete the book file.
                        if (what != 1 && object != null) {
                            boolean isDeleteRead;
                            // Only what == 11 carries out the deletion; any other non-cancel event
                            // is ignored.
                            isDeleteRead = what == 11;
                            boolean isDeleteBookFile = (Boolean) object;

                            if (isDeleteRead) {
                                if (bid > 0) {
                                    BookOpener.openUrl(getActivity(), URL.URL_BOOK_ONLINE_DETAIL + bid, null);
                                }
                                if (isDeleteBookFile) {
                                    BookShelfFragment.deleteSelectedBooks(BookShelfFragment.this);
                                } else {
                                    String folderName = DBAdapter.getInstance().queryBookListClassById(path);
                                    DBAdapter.getInstance().deleteBook(path);
                                    p4.BookRecordManager.getInstance().removeBook(path);
                                    if (!TextUtils.isEmpty(folderName)) {
                                        DBAdapter.getInstance().deleteFolderIfIsEmpty(folderName);
                                    }
                                    changeShelfMode(ShelfMode.Normal, null, null);
                                }
                            }
                        }
                    }
                });
    }
    public static void endBookDrag(BookShelfFragment fragment, BookItem2 bookItem, BookDragView bookDragView, boolean isFolder) {
        fragment.hideFolderAfterDrag(bookItem, bookDragView, isFolder);
    }

    public static TextView getRefreshResultText(BookShelfFragment fragment) {
        return fragment.refreshResultText;
    }

    public static boolean isSearching(BookShelfFragment fragment) {
        return fragment.searching;
    }

    private void updateContentMargin() {
        if (searchContainer != null) {
            FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            // 多窗口模式下顶部边距较小
            bodyParams.topMargin = Util.dipToPixel(APP.getAppContext(), APP.isInMultiWindowMode ? 60 : 120);
            searchContainer.setLayoutParams(bodyParams);
        }
    }
    private void initSearchListeners() {
        contentView.setOnClickListener(searchBgClickListener);

        // editText添加焦点变化监听器
        classNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus closes the keyboard and refreshes the shelf only while the search
                // bar is on screen.
                if (!hasFocus && getSearchBarLayout(BookShelfFragment.this) != null && getSearchBarLayout(BookShelfFragment.this).isShown()) {
                    UiUtil.hideVirtualKeyboard(getActivity(), getSearchInput(BookShelfFragment.this));
                    updateEditBarState(BookShelfFragment.this);
                    refreshShelf();
                }
                if (getShelfFrame(BookShelfFragment.this) != null) {
                    getShelfFrame(BookShelfFragment.this).setEditState(hasFocus);
                }
            }
        });
        // 显示的key盘的确认键点击监听器
        classNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED is accepted too, since some keyboards send it for the
                // Enter key; the event is always consumed.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    refreshFolderLayout(BookShelfFragment.this);
                }
                return true;
            }
        });
    }

    public static HashSet getShelfLongClickListeners() {
        return shelfLongClickListeners;
    }

    public static void applyScrollOffset(BookShelfFragment fragment, float offset) {
        fragment.applyScrollOffset(offset);
    }

    public static boolean setSearching(BookShelfFragment fragment, boolean isSearching) {
        fragment.searching = isSearching;
        // Returns the value it stored, so callers can set and test the flag in one expression.
        return isSearching;
    }

    private void showFolder(String folder) {
        refreshFolderBooks(folder, false);
    }

    private void initFolder() {
        // The folder grid gets the fragment's listeners each time it is opened; without a current
        // folder grid only the select-all text is updated.
        ViewGridFolder folderGrid = getCurrentFolderGrid();
        if (folderGrid != null) {
            this.currentFolderName = folderGrid.getFolderName();

            folderGrid.setiNotifyListener(folderNotifyListener);
            folderGrid.setIDismissFolderLitener(dismissFolderListener);
            folderGrid.setmILongClickListener(longClickListener);
            folderGrid.setOnBookItemClickListener(bookItemClickListener);
            BookshelfGridAdapter adapter = (BookshelfGridAdapter) folderGrid.getAdapter();
            adapter.setOnItemSelectListener(itemSelectListener);
            // Only Edit_Normal puts the folder grid into edit mode; drag mode shows it in normal
            // mode.
            if (BookShelfManager.getInstance().getShelfMode() == ShelfMode.Edit_Normal) {
                folderGrid.setEditMode(true);
                adapter.notifyDataSetChanged();
            } else {
                folderGrid.setEditMode(false);
            }
        }

        updateSelectAllText();
    }


    public interface ShelfCallback {
        void onBarHidden();

        void onEnd();
    }

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        /**
         * Constant names are used as they stand; renaming Eidt_Drag breaks every comparison that
         * uses it.
         */
        Eidt_Drag;
    }
}
