package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.SimilarityBook;
import com.torbedor.iReader.bookshelf.ui.polyeye.TwoLevelLoading;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyTwoLevel;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;

import app.analytics.BookJumper;
import app.analytics.SensorsTracker;
import book.BookItem;
import config.ConfigManager;
import extension.ShelfExtension;
import guide.DialogCallback;
import guide.DragHelper;
import guide.FeatureGate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import navigation.Browser;
import navigation.ShelfNavigator;
import netutil.NetworkUtil;
import presenter.BookShelfPresenter;
import app.bookshelf.BookShelfAdapter;
import app.bookshelf.BookshelfGridAdapter;
import app.bookshelf.RecommendPanel;
import app.bookshelf.ShelfChangeNotifier;
import app.misc.BookShelf;
import shelfview.BookShelfView;
import widget.BottomClickListener;
import widget.FolderShelfHelper;
import widget.ShelfLayoutHelper;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter> implements BookShelfView, LoginBroadReceiver.LoginListener, ShelfChangeNotifier.ShelfChangeListener {
    public GuideUI guideView;
    public boolean dragFlag;
    public android.view.MenuItem editMenuItem;
    public TextView editButton;
    public TextView refreshResultText;
    public View contentView;
    public int editBarHeight;
    public View emptyView;
    public BookShelfMenuHelper menuHelper;
    public WindowControl windowControl;
    public ZYDialog menuDialog;
    public DragHelper dragHelper;
    public boolean isEditing;
    public View headerView;
    public LinearLayout dragContainer;
    public ShelfExtension shelfExtension;
    public TextView coinText;
    public ShelfLayoutHelper layoutHelper;
    public View bottomBackground;
    public FolderShelfHelper folderHelper;
    public LocalBroadcastManager localBroadcastManager;
    public TextView hintText;
    public ReadTimeLayout readTimeLayout;
    public RecommendPanel folderController;
    /**
     * 上次点击时间，用于防止双击
     */
    public long lastClickTime;
    public ViewPager recPager;
    public LinearLayout editBarLayout;
    public LinearLayout folderContainer;
    public RelativeLayout bookshelfFolderOnlyLL;
    public RelativeLayout contentLayout;
    public View contentView2;
    public BookShelfFrameLayout shelfFrame2;
    public MyTwoLevel twoLevelView;
    public TextView selectCountText;
    public TwoLevelLoading twoLevelLoading;
    public BookShelfAdapter shelfAdapter;
    public ViewGridBookShelf gridShelf;
    public ImageView backgroundImage;
    public ProgressDialogHelper progressHelper;
    public TitleBar titleBar;
    public String currentClassName;
    /**
     * Animation length in milliseconds.
     */
    public long animDuration = 250L;
    /**
     * 页面当前模式，默认为普通页面
     */
    public ShelfMode shelfMode = ShelfMode.Normal;
    /**
     * 书架首页右上角更多菜单
     */
    public ArrayList<MenuItem> menuItems = null;
    /**
     * true until the first creation has been handled.
     */
    public boolean mFirstCreate = true;
    public boolean isRecBookShown = false;
    public boolean headerFlag = false;
    public DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onHidden() {
            // Clears the callback before dropping the helper so the hidden helper holds no link
            // back to this fragment.
            if (getDragHelper(BookShelfFragment.this) != null) {
                getDragHelper(BookShelfFragment.this).setCallback(null);
                setDragHelper(BookShelfFragment.this, null);
            }
            refreshShelf();
        }
    };
    public BookshelfGridAdapter.OnFolderScrollListener folderScrollListener = new BookshelfGridAdapter.OnFolderScrollListener() {
        @Override
        public void onScroll(int position, boolean enabled) {
            updateFolderScroll(BookShelfFragment.this, position, enabled);
        }
    };

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    private void selectAllBooks2() {
        // Does nothing while a cover page is shown on top.
        if (isCoverShown()) {
            return;
        }
        String str = editButton.getText().toString();
        CopyOnWriteArrayList<BookItem> books = BookShelf.getInstance().getFolderBooks(currentClassName);
        ArrayMap<String, String> map = new ArrayMap<>();
        // The button's current label decides the action. Showing "select all" means select every
        // book, and any other label means clear. The label is swapped at the end so the next tap
        // does the opposite.
        if (getResources().getString(R.string.public_select_all).equals(str)) {
            map.put("tg", "1");
            // size stays 0 when the folder has no book list, so the folder badge then shows 0
            // selected.
            int size = 0;
            if (books != null) {
                size = books.size();
                // The size is read on each pass. CopyOnWriteArrayList gives a consistent get()
                // even if the list changes meanwhile. Null entries are skipped but still counted
                // in size.
                for (int i = 0; i < books.size(); i++) {
                    BookItem bookItem = books.get(i);
                    if (bookItem != null) {
                        selectBook(bookItem);
                    }
                }
            }
            //设置文件夹内已选书籍数量
            BookImageView bookImageView = gridShelf.findFolderView(currentClassName);
            if (bookImageView != null) {
                bookImageView.setFolderSelectedBookCounts(size);
                bookImageView.invalidate();
            }
            editButton.setText(R.string.public_cancel_select_all);
        } else {
            map.put("tg", "2");
            if (books != null) {
                for (int i = 0; i < books.size(); i++) {
                    BookItem bookItem2 = books.get(i);
                    if (bookItem2 != null) {
                        removeBookFromShelf(bookItem2);
                    }
                }
            }

            //设置文件夹内已选书籍数量
            BookImageView folderView = gridShelf.findFolderView(currentClassName);
            if (folderView != null) {
                folderView.setFolderSelectedBookCounts(0);
                folderView.invalidate();
            }
            editButton.setText(R.string.public_select_all);
        }
        BEvent.event("selectAll", map);
        // The folder adapter may not exist yet. Without this refresh, the visible check marks
        // would not follow the new selection.
        BaseAdapter adapter = getFolderAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 多窗口模式下使用较小的上边距
     */
    private void adjustFolderTopMargin() {
        if (bookshelfFolderOnlyLL == null) {
            return;
        }
        // Assumes the view sits in a FrameLayout, or this cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookshelfFolderOnlyLL.getLayoutParams();
        // Multi-window mode gets a 60dp top margin instead of 120dp. The value is converted to
        // pixels, e.g. 120dp at density 2.0 is 240px.
        params.topMargin = Util.dipToPixel(APP.getAppContext(), APP.isInMultiWindowMode ? 60 : 120);
        bookshelfFolderOnlyLL.setLayoutParams(params);
    }

    public static boolean setTransientFlag(BookShelfFragment bookShelfFragment, boolean flag) {
        bookShelfFragment.headerFlag = flag;
        return flag;
    }

    public static void refreshFolderView(BookShelfFragment bookShelfFragment) {
        bookShelfFragment.onSearchClick();
    }

    public static LinearLayout getTopLayout(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.editBarLayout;
    }

    private void openOnlineUrl(String url) {
        Intent intent = new Intent(getActivity(), ActivityOnline.class);
        // An empty or null url is left out of the intent. ActivityOnline then starts without one.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        // Request code 4099 identifies this launch when the result comes back.
        startActivityForResult(intent, 4099);
        Util.overridePendingTransition(getActivity(),
                R.anim.push_left_in,
                R.anim.push_left_out);
    }

    private void setControllerFlag(boolean flag) {
        if (folderController != null) {
            folderController.setPanelVisible(flag);
        }
    }

    public static void updateTitle(BookShelfFragment bookShelfFragment, String str) {
        bookShelfFragment.showProgressDialog2(str);
    }

    public static void refreshShelf2(BookShelfFragment bookShelfFragment) {
        bookShelfFragment.onAddMenuClicked();
    }

    public static LinearLayout setTopLayout(BookShelfFragment bookShelfFragment, LinearLayout linearLayout) {
        bookShelfFragment.editBarLayout = linearLayout;
        return linearLayout;
    }

    private void trackCalendarClick() {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "digest";
        mapData.page_name = "日历";
        mapData.page_key = "";
        mapData.cli_res_type = "calendar";
        mapData.cli_res_name = "日历";
        Util.clickEvent(mapData);
    }

    private void openReadHistory() {
        Bundle bundle = new Bundle();
        bundle.putString("source", "bookshelf");
        ReadHistoryFragment readHistoryRecordFragment = new ReadHistoryFragment();
        getCoverFragmentManager().startFragment(readHistoryRecordFragment, bundle);

        EventMapData mapData = new EventMapData();
        mapData.page_type = "book_shelf";
        mapData.cli_res_type = "read_history";
        Util.clickEvent(mapData);
        SensorsTracker.trackButtonClick("书架页", "libraryClickReadHistory", "");
    }

    @SuppressLint("RtlHardcoded")
    private void showMoreMenu() {
        menuHelper = new BookShelfMenuHelper(getActivity());
        menuHelper.setIBottomClickListener(new BottomClickListener() {
            @Override
            public void onClick(View view) {
                //防抖
                if (Util.inQuickClick()) {
                    return;
                }
                // The tag must be an Integer. A view without one makes this unboxing throw.
                int id = (Integer) view.getTag();
                Runnable runnable = null;
                // Ids not listed here leave runnable null, and null is still passed to
                // postShelfTask.
                switch (id) {
                    case 7:
                        runnable = () -> {
                            BEvent.event("bkRec");
                            String recbookURL = URL.appendURLParam(URL.URL_ONLINE_SPECIAL_BOOK) + "&pk=bkRec";
                            Browser.open(getActivity(), recbookURL, false);
                        };
                        break;
                    case 8:
                        runnable = () -> {
                            // WLAN transfer and local import act only on Wi-Fi. On mobile data or
                            // offline, the tap does nothing and logs no event.
                            if (NetworkUtil.isWifiConnected(getActivity())) {
                                BookJumper.trackEntry("button", "", "WLAN传书", "add", "添加", "");
                                refreshPanel(BookShelfFragment.this);
                                SensorsTracker.trackButtonClick("书架页", "libraryClickWlanTransmission", "");
                            }
                        };
                        break;
                    case 9:
                        runnable = () -> {
                            if (NetworkUtil.isWifiConnected(getActivity())) {
                                BookJumper.trackEntry("button", "", "本机导入", "add", "添加", "");
                                refreshLayout(BookShelfFragment.this);
                                SensorsTracker.trackButtonClick("书架页", "libraryClickNativeImport", "");
                            }
                        };
                        break;
                    case 10:
                        runnable = () -> {
                            BookJumper.trackEntry("button", "", "我的书籍", "add", "添加", "");
                            ShelfNavigator.openMyBooks(getActivity());
                        };
                        break;
                    case 13:
                        runnable = () -> {
                            EventMapData mapData = new EventMapData();
                            mapData.page_type = "bookshelf";
                            mapData.page_name = "书架";
                            mapData.page_key = "";
                            mapData.cli_res_type = "find_similar";
                            SimpleArrayMap<String, String> extMap = new ArrayMap<>();
                            extMap.put("is_bubble", getSimilarFloatView(BookShelfFragment.this) != null && getSimilarFloatView(BookShelfFragment.this).getVisibility() == View.VISIBLE ? "1" : "0");
                            mapData.ext = extMap;
                            Util.clickEvent(mapData, false);

                            List<SimilarityBook> similarityBooks = BookShelf.getInstance().getSimilarBooks(1);
                            // When similar books exist, the first set is opened directly.
                            // Otherwise the user is sent to the insert-book page with an empty
                            // selected id.
                            if (similarityBooks != null && similarityBooks.size() > 0) {
                                ((BookShelfPresenter) getBookPresenter2(BookShelfFragment.this)).openSimilarBook(1, -1);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("jumpFrom", 2);
                                bundle.putString("selectedBookId", "");
                                PluginRely.startActivityOrFragment(getActivity(), "plugin://pluginwebdiff_group/InsertBookFragment", bundle);
                            }
                        };
                        break;
                    case 14:
                        runnable = () -> {
                            if (getActivity() != null) {
                                BookJumper.trackEntry("button", "", "我的书单", "add", "添加", "");
                                ShelfNavigator.openMyBookList(getActivity());
                            }
                        };
                        break;
                    case 15://书架风格变化更新
                    {
                        runnable = () -> {
                            int style;
                            // Style 1 is the list layout, and any other stored value, including
                            // the default 2, counts as grid. The toggle therefore always writes 1
                            // or 2, never a third value.
                            if (SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2) != 1) {
                                SPHelper.getInstance().setInt("sp_key_bookshelf_style", 1);
                                updateShelfAfterPull(BookShelfFragment.this);
                                getGroupManager(BookShelfFragment.this).setItemViewType(1);
                                // A single column gives the list layout. The -1 in the other
                                // branch is GridView's AUTO_FIT, which lets the grid pick its
                                // column count from the width.
                                getGridView(BookShelfFragment.this).setNumColumns(1);
                                SensorsTracker.setProfile("library_display_type", "列表");
                                style = 1;
                            } else {
                                SPHelper.getInstance().setInt("sp_key_bookshelf_style", 2);
                                updateShelfAfterPull(BookShelfFragment.this);
                                getGroupManager(BookShelfFragment.this).setItemViewType(2);
                                getGridView(BookShelfFragment.this).setNumColumns(-1);
                                style = 0;
                                SensorsTracker.setProfile("library_display_type", "宫格");
                            }
                            // Both cached item heights are reset to -1 because they were measured
                            // for the previous layout. Stale values would size the cells for the
                            // old style.
                            BookImageView.measuredHeightCache = -1;
                            BookImageFolderView.folderHeightCache = -1;

                            //SA
                            EventMapData mapData = new EventMapData();
                            mapData.page_type = "bookshelf";
                            mapData.page_name = "书架";
                            mapData.page_key = "";
                            mapData.cli_res_type = "switch_mode";
                            // style is 1 after switching to the list layout, yet the name reads
                            // "切换宫格模式". This is the same wording the menu now shows for the next
                            // action, so the label names the new menu text rather than the mode
                            // just chosen.
                            mapData.cli_res_name = style != 0 ? "切换宫格模式" : "切换列表模式";
                            mapData.block_type = "window";
                            mapData.block_name = "书架更多设置弹窗";
                            Util.clickEvent(mapData, true);
                            SensorsTracker.trackButtonClick("书架页", "libraryClickSwitchMode", "");
                        };
                        break;
                    }
                    case 16: {
                        runnable = () -> {
                            changeShelfMode(ShelfMode.Edit_Normal, new BookImageView(getContext()), null);
                            EventMapData mapData = new EventMapData();
                            mapData.page_type = "bookshelf";
                            mapData.page_name = "书架";
                            mapData.page_key = "";
                            mapData.cli_res_type = "bk_manage";
                            mapData.cli_res_name = "书籍管理";
                            mapData.block_type = "window";
                            mapData.block_name = "书架更多设置弹窗";
                            Util.clickEvent(mapData, true);
                            SensorsTracker.trackButtonClick("书架页", "libraryClickBookManagement", "");
                        };
                        break;
                    }
                    default:
                        break;
                }
                postShelfTask(BookShelfFragment.this, runnable);
            }
        });
        // The dialog is built once and kept until it is dismissed. The dismiss listener clears
        // both the dialog and the menu helper, so the next call rebuilds them.
        if (menuDialog == null) {
            menuDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.search_Dialog).setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim).setGravity(Gravity.RIGHT | Gravity.TOP)
                    .setTransparent(true).setDimAmount(0.0f)
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)//设置宽度
                    .setRootView(menuHelper.getRootView())
                    .setOffsetX(Util.dipToPixel2(getActivity(), 8))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 45))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                            // 菜单键抬起时关闭弹窗
                            if (menuDialog != null
                                    && event.getKeyCode() == KeyEvent.KEYCODE_MENU
                                    && 1 == event.getAction()) {
                                menuDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }).create();
            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setMenuHelper(BookShelfFragment.this, null);
                    menuDialog = null;
                }
            });
        } else {
            if (menuDialog.getRootView() != null) {
                TextView tv = (TextView) menuDialog.getRootView().findViewById(R.id.bookshelf_menu_change_style);
                if (tv != null) {
                    boolean isList = SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2) == 1;
                    tv.setText(isList ? "切换宫格模式" : "切换列表模式");
                    Drawable drawable = getResources().getDrawable(isList ? R.drawable.ic_bookshelf_menu_grid : R.drawable.ic_bookshelf_menu_list);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set to its intrinsic minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }
        menuDialog.show();
    }

    public static ViewPager getViewPager(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.recPager;
    }

    public static boolean isTFlagSet(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.isEditing;
    }

    public static ArrayList getMenuItems(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.menuItems;
    }

    private boolean checkDoubleClick() {
        long curClick = System.currentTimeMillis();
        // Counts as a double click only when the gap is strictly between 0 and 500 ms. A zero or
        // negative gap, as after a clock change, never counts. lastClickTime is updated on every
        // call, so a third quick tap is measured from the second tap, not the first.
        boolean seqClick = ((curClick - lastClickTime) > 0 && (curClick - lastClickTime) < 500);
        lastClickTime = curClick;
        return seqClick;
    }

    private void showGuideIfNeeded() {
        // Returns early so a guide that is already visible is not stacked with a second
        // DragHelper.
        if (guideView != null && guideView.isShowing()) {
            return;
        }
        int oldUsrToFetMsg = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        if (FeatureGate.isEnabled()) {
            // The guide is never shown while the shelf is in either edit mode, so it cannot
            // overlay a drag or a selection.
            if (shelfMode != ShelfMode.Edit_Normal && shelfMode != ShelfMode.Eidt_Drag) {
                // Bit 0 of oldUsrAndFirstShow selects the "10oduf" config entry first and falls
                // back to "10". Value 3 has bit 0 set, so it is already taken by this branch. The
                // (oldUsrToFetMsg & 3) == 3 test in the else branch can therefore never match, and
                // only 0 reaches it.
                if ((oldUsrToFetMsg & 1) == 1) {
                    // A network type of -1 is treated as offline. Without a network, no guide is
                    // shown even when config text exists.
                    if (!TextUtils.isEmpty(ConfigManager.getInstance().getString("10oduf")) && Device.getNetworkType() != -1) {
                        showGuide(0);
                    } else if (!TextUtils.isEmpty(ConfigManager.getInstance().getString("10")) && Device.getNetworkType() != -1) {
                        showGuide(1);
                    }
                } else if (oldUsrToFetMsg == 0 || (oldUsrToFetMsg & 3) == 3) {
                    if (!TextUtils.isEmpty(ConfigManager.getInstance().getString("10")) && Device.getNetworkType() != -1) {
                        showGuide(1);
                    }
                }
            }
        }
    }

    public static void runOnBookImage(BookShelfFragment bookShelfFragment, BookImageView bookImageView, String str, Runnable runnable) {
        bookShelfFragment.loadCoverAsync(bookImageView, str, runnable);
    }

    public static GuideUI getGuideView(BookShelfFragment bookShelfFragment) {
        return bookShelfFragment.guideView;
    }

    public static ArrayList setMenuItems(BookShelfFragment bookShelfFragment, ArrayList newMenuItems) {
        bookShelfFragment.menuItems = newMenuItems;
        return newMenuItems;
    }

    /**
     * 获取书籍是否可以移动，状态为 1 或 3 的书籍不可移动
     *
     * @param book
     * @return
     */
    private boolean isBookMovable(BookItem book) {
        // A book must pass the shelf's own move check and also not have status 1 or 3.
        return BookShelf.getInstance().canMoveBook(book) && !(book.status == 3 ||
                book.status == 1);
    }

    private void showGuide(final int type) {
        dragHelper = new DragHelper(this);
        // The callback clears dragHelper when the guide is hidden and then refreshes the shelf.
        dragHelper.setCallback(dialogCallback);
        // Type 0 hides the panel and type 1 shows it. Any other value only attaches the callback.
        if (type == 0) {
            dragHelper.hidePanel();
        } else if (type == 1) {
            dragHelper.showPanel();
        }
    }

    private void openLocalBooks() {
        getCoverFragmentManager().startFragment(new LocalBookFragment());
    }

    private void releaseController() {
        if (folderController != null) {
            folderController.refreshRecommend();
        }
    }

    public static void reloadBooks(BookShelfFragment bookShelfFragment) {
        bookShelfFragment.dismissProgressDialog();
    }

    public static GuideUI setGuideView(BookShelfFragment bookShelfFragment, GuideUI guideUI) {
        bookShelfFragment.guideView = guideUI;
        return guideUI;
    }

    public static TitleBar setTitleBar(BookShelfFragment bookShelfFragment, TitleBar bar) {
        bookShelfFragment.titleBar = bar;
        return bar;
    }

    private void refreshBookStatus(int i, boolean z) {
        // Does nothing until shelfAdapter exists. getActivity() must be non-null here, or this
        // call throws.
        if (shelfAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any existing shelf helper is released before the status changes, and the
                    // group list is redrawn afterwards.
                    if (getBookShelfHelper(BookShelfFragment.this) != null) {
                        getBookShelfHelper(BookShelfFragment.this).release();
                        setBookShelfHelper(BookShelfFragment.this, null);
                    }

                    BookShelf.getInstance().setBookStatus(i, z);

                    if (getGroupManager(BookShelfFragment.this) != null) {
                        getGroupManager(BookShelfFragment.this).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    private void initFolderOnlyLayout() {
        // Inflated only once. Later calls keep the existing views and listeners.
        if (shelfFrame2 != null) {
            return;
        }
        // Inflated with the application context and no parent. Layout params are set by hand below
        // for that reason.
        LayoutInflater inflater = (LayoutInflater) APP.getAppContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        shelfFrame2 = (BookShelfFrameLayout) inflater.inflate(R.layout.bookshelf_folder_only, null, false);
        bookshelfFolderOnlyLL = (RelativeLayout) shelfFrame2.findViewById(R.id.bookshelf_folder_only_ll);

        emptyView = shelfFrame2.findViewById(R.id.move_to_folder_view_bg);

        selectCountText = (TextView) shelfFrame2.findViewById(R.id.title_selected_books);
        // The count title takes the edit bar's height, so editBarHeight must already be set when
        // this runs.
        selectCountText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));
        // 沉浸状态栏处理
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            selectCountText.setPadding(selectCountText.getPaddingLeft(), Util.getStatusBarHeight(), selectCountText.getPaddingRight(), selectCountText.getPaddingBottom());
        }
        shelfFrame2.setmIClickShadowAreaListener(shadowAreaListener);
        contentLayout = (RelativeLayout) bookshelfFolderOnlyLL.findViewById(R.id.folder_only_top_bar);
        contentLayout.setOnClickListener(folderTopBarClickListener);
    }
}
