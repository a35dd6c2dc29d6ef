package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.rec.bean.ReadTimeTaskBean;
import com.torbedor.iReader.bookshelf.ui.polyeye.TwoLevelLoading;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyPolyEyesFrameLayout;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyTwoLevel;
import com.torbedor.iReader.bookshelf.ui.view.SimilarFloatView;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.BSCircleTagTextView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;

import bookcache.BookCoverCache;
import bookcache.BookOfflineHelper;
import bookclick.BookClickListener;
import bookdata.BookDataCleaner;
import bookitem.BookItem2;
import bookshelf.BookManager;
import bookshelf.BookShelfView;
import chaptercache.ChapterCacheManager;
import download.DownloadManager;
import download.DownloadManager2;
import drag.DragHelper;
import drag.DragState;
import loading.RingLoadingDrawable;
import org.json.JSONException;
import org.json.JSONObject;
import pluginhelper.PluginHelper;
import readcache.ReadCacheManager;
import request.RequestSigner;
import app.misc.BookShelf;
import shelfgroup.BottomClickListener;
import shelfgroup.GroupManager;
import app.fee.BookShelfRecPresenter;
import shelfui.BookCursorQuery;
import app.bookshelf.BookShelfAdapter;
import app.bookshelf.BookshelfDialogs;
import app.bookshelf.ReadTimeRewardDialog;
import app.bookshelf.ShelfChangeNotifier;
import app.bookshelf.ShelfTableInitializer;
import store.BookRelationStore;
import tracker.BookShelfTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架 界面controller
 */
public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter>
        implements BookShelfView, LoginBroadReceiver.LoginListener, ShelfChangeNotifier.ShelfChangeListener {

    public RingLoadingDrawable bookShelfHelper;
    public android.view.MenuItem editMenuItem;
    public android.view.MenuItem deleteMenuItem;
    public BookShelfMenuHelper menuHelper;
    public ZYDialog primaryDialog;
    public ZYDialog secondaryDialog;
    public DragHelper dragHelper;
    public boolean showShelfGuide;
    public GroupManager guideUi;
    public ReadTimeLayout readTimeLayout;
    public Bitmap blurBitmap;
    public FrameLayoutWithListener rootLayout;
    public FrameLayout bannerLayout;
    public LinearLayout searchContainer;
    public GuideUI guideUi2;
    public RelativeLayout contentLayout;
    public SimilarFloatView similarFloatView;
    public FrameLayout overlayLayout;
    public MyPolyEyesFrameLayout polyEyesLayout;
    public MyTwoLevel twoLevel;
    public TextView bottomTextView;
    public TwoLevelLoading twoLevelLoading;
    public BookShelfAdapter shelfAdapter;
    public ViewShelfHeadParent shelfHeadParent;
    public ArrayList<String> classNames;
    public boolean hasPendingLoad;
    public ViewGridBookShelf gridShelf;
    public ImageView backgroundImage;
    public BookManager bookManager;
    public ProgressDialogHelper progressHelper;
    public String currentClassName;
    public long animDuration = 250L;
    public long animDuration2 = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    public BookItem2 selectedBook = null;
    public boolean isSortProcessing = false;
    public ArrayList<MenuItem> menuItems = null;
    public boolean isBatchMode = false;
    public boolean isEditing = false;
    public BookClickListener bookClickListener = null;

    public enum OpenMode {
        NONE, Animation}

    public enum ShelfMode {Normal, Edit_Normal, Eidt_Drag}

    private void checkShowFolderGuide() {
        if (rootLayout == null) {
            return;
        }
        if (BookShelfTracker.getInstance().isEnabled() || isTwoLevelShown()) {
            return;
        }
        LOG.E("bk_polyEyeOther", " 1. checkShowFolderGuide " + isTwoLevelShown());
        if (!GuideUtil.needShowGuide("guideNew2", 1001)) {
            return;
        }
        // The guide is shown after an 800 ms delay so layout has settled before positions are
        // measured; the tracker and two-level checks are repeated inside because either may have
        // changed during the delay.
        rootLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getGuideUi(BookShelfFragment.this) == null) {
                    setGuideUi(BookShelfFragment.this, new GuideUI());
                }
                LOG.E("bk_polyEyeOther", " 2. checkShowFolderGuide " + isTwoLevelShown());
                if (BookShelfTracker.getInstance().isEnabled() || isTwoLevelShown()) {
                    return;
                }
                int[] position = computeBookPosition(BookShelfFragment.this, getDraggedBookView(BookShelfFragment.this));
                // With time sort the guide is anchored to the first grid child instead of the
                // dragged view. The top is the grid's top plus its padding, plus the header's top
                // and the cover offsets, minus the header's scroll.
                if (BookSHUtil.isTimeSort() && getGridView(BookShelfFragment.this) != null && getGridView(BookShelfFragment.this).getChildCount() > 0) {
                    View childView = getGridView(BookShelfFragment.this).getChildAt(0);
                    position[0] = getBookLeftPosition(BookShelfFragment.this, childView);
                    position[1] = getGridView(BookShelfFragment.this).getTop() + getGridView(BookShelfFragment.this).getPaddingTop()
                            + getShelfHeadParent(BookShelfFragment.this).getTop() + BookImageView.SHELF_TOP_PADDING
                            + BookImageView.COVER_TOP_MARGIN - getShelfHeadParent(BookShelfFragment.this).getScrollY();
                }
                // Without a transparent status bar, window coordinates are shifted down by the
                // status bar height.
                position[1] += (((ActivityBase) getActivity()).isTransparentStatusBarAble()) ? 0 : Util.getStatusBarHeight();
                getGuideUi(BookShelfFragment.this).postShow(getActivity(), getDraggedBookView(BookShelfFragment.this), position, "guideNew2");

            }
        }, 800);
    }

    private boolean isNetBookItem(BookItem2 item) {
        return item != null && item.path != null && item.path.equals("Net_Book_Path");
    }

    private void showFolderDialog(int resid, final String folderName, int themeBgId) {
        if (getActivity() == null) {
            return;
        }
        BookshelfDialogs.showReadTimeRewardDialog(getActivity(), resid, themeBgId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategory(BookShelfFragment.this, folderName);
            }
        });
    }

    public static BottomClickListener getShelfManager(BookShelfFragment instance) {
        return instance.toolbarClickListener;
    }

    public static ViewShelfHeadParent getShelfHeadParent(BookShelfFragment instance) {
        return instance.shelfHeadParent;
    }

    public static void refreshPanel(BookShelfFragment instance) {
        instance.openWifiSendPage();
    }

    /**
     * 书架有书且未展示过时，展示下拉引导
     */
    private void checkShowPullGuide() {
        long currentTimeMillis = System.currentTimeMillis();
        List list = BookShelf.getInstance().getBooks(1);
        // The pull guide is shown once per user name: the key stores the time it was first shown,
        // and 0 means it has never been shown. A shared timestamp is stored as well.
        if (list != null && !list.isEmpty() && list.get(0) != null
                && BookRelationStore.getInstance().getLong("sp_key_shelf_pull_guide_new_feature_" + Account.getInstance().getUserName(), 0L) <= 0L) {
            showPullGuide(false, "");
            BookRelationStore.getInstance().setLong("sp_key_shelf_pull_guide_new_feature_" + Account.getInstance().getUserName(), currentTimeMillis);
            BookRelationStore.getInstance().setLong("sp_key_shelf_pull_guide_time_stamp", currentTimeMillis);
        }
    }

    private void openBookItem(final BookItem2 item) {
        // Network placeholder items are never opened.
        if (isNetBookItem(item)) {
            return;
        }
        if (isBookOpenable(item)) {
            // PDF books (type 12) check for a plugin update first. The dialog's event 1 does
            // nothing, event 11 starts the plugin update, and any other event opens the book
            // anyway.
            if (item != null && item.type == 12 && PluginHelper.getInstance().needUpdatePdfPlugin()) {
                String message = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.ask_tital), message, R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventType, Object data) {
                        if (eventType == 1) {
                            return;
                        }
                        if (eventType == 11) {
                            Plugin.startPluginPDF(APP.getCurrActivity());
                        } else {
                            startOpenBook(BookShelfFragment.this, item, null, OpenMode.NONE);
                        }
                    }
                }, null);
            } else {
                openBook(item, null, OpenMode.NONE);
            }
        }
    }

    public static void openSortMenu(BookShelfFragment instance) {
        instance.showSortMenu();
    }

    public static void requestShelfUpdate(BookShelfFragment instance, int state, boolean flag) {
        instance.updateShelfState(state, flag);
    }

    public static SimilarFloatView getSimilarFloatView(BookShelfFragment instance) {
        return instance.similarFloatView;
    }

    /**
     * 清理本地文件已不存在的书籍
     */
    private void deleteMissingBooks() {
        try {
            Cursor cursor = new BookCursorQuery().query();
            while (cursor != null && cursor.moveToNext()) {
                int downTotalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // Rows whose download size marks them online-only, and types 26 and 27, are
                // skipped because they have no local file to check.
                if (!BookOfflineHelper.isOnlineOnly(downTotalSize) && type != 26 && type != 27) {
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    // A row is purged only when its file is missing, it is not the network
                    // placeholder path, and neither download manager is still writing it; this
                    // keeps a book being downloaded from being wiped before its file appears.
                    if (!FILE.isExist(path) && !path.equals("Net_Book_Path") && !DownloadManager.getInstance().isDownloading(path)
                            && !DownloadManager2.getInstance().isDownloading(path)) {
                        // Cleanup spreads across chapter cache, database row, book and cover
                        // files, chapter list, read cache, book data, cover cache and relation
                        // store, all keyed by path or book id; a new per-book store needs a
                        // matching line here.
                        ChapterCacheManager.getInstance().removeBook(path);
                        String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                        int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                        DBAdapter.getInstance().deleteBook(path);
                        FILE.delete(path);
                        FILE.delete(coverPath);
                        FILE.delete(PATH.getChapListPathName_New(bookId));
                        FILE.clearChapCache(bookId);
                        ReadCacheManager.clear(String.valueOf(bookId));
                        BookDataCleaner.clean(String.valueOf(bookId));
                        BookCoverCache.getInstance().remove(String.valueOf(bookId));
                        BookRelationStore.getInstance().remove(String.valueOf(bookId));
                    }
                }
            }
            // The shelf is reset to normal mode after the scan, even when nothing was removed. Any
            // failure, including a missing column, is caught and logged so that startup continues.
            changeShelfMode(ShelfMode.Normal, null, null);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    private void onShelfCreated() {
        initViews();
        initData();
        registerForContextMenu(gridShelf);
        setupShelf();
        ShelfTableInitializer.init(true);
        // The guide scroll to the top runs only in normal mode; otherwise the header is reset to
        // the top.
        if (bookManager.hasShelfGuide() && shelfMode == ShelfMode.Normal) {
            gridShelf.smoothScrollToPosition(0);
            shelfHeadParent.setGuideMode(true);
            shelfHeadParent.showGuide(((ActivityBase) getActivity()).isTransparentStatusBarAble());
        } else {
            shelfHeadParent.scrollTo(0, 0);
        }
        showShelfGuide = GuideUtil.needShowGuide("guide10");
        onShelfReady();
        loadShelfData();
        LOG.time("Fragmetn onCreateView End");
        // The stored ad position for the poly-eye is reset to 0 each time the shelf view is
        // created.
        SPHelperTemp.getInstance().setLong("cy_pp_last_show_ad_pos_bookShelfPolyEye", 0L);
    }

    private void requestReadTaskInfo() {
        // A net type of -1 stops the request before any click event is recorded, so the statistic
        // counts only attempts made with a connection.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }
        EventMapData data = new EventMapData();
        data.page_type = "bookshelf";
        data.cli_res_type = "read_time";
        data.cli_res_name = "\u70b9\u51fb\u4eca\u65e5\u9605\u8bfb\u65f6\u957f";
        data.page_name = "\u4e66\u67b6\u9875";
        data.block_name = "";
        data.station_uid = "S162494739398947";
        Util.clickEvent(data);
        String userName = Account.getInstance().getUserName();
        Map map = new HashMap<>();
        map.put("usr", userName);
        // The parameter map is signed before it is turned into the query string, so any key added
        // after this call would not be covered by the signature.
        RequestSigner.sign(map);
        String url = URL.appendURLParam(URL.READ_TASK_URL + Util.getUrledParamStr(map));
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventType, final Object result, Object... args) {
                // Event type 0 is logged as an error and 5 is handled as success; every other
                // event type is ignored.
                if (eventType != 0) {
                    if (eventType == 5) {
                        LOG.D("", "getReadTaskInfo succ data = " + result);
                        Activity activity = BookShelfFragment.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        // The HTTP callback may arrive off the main thread, so parsing and showing
                        // the dialog are posted to the UI thread; a null activity means the
                        // fragment has been detached and the response is dropped.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Object response = result;
                                if (response != null && response instanceof String && !TextUtils.isEmpty((String) response)) {
                                    try {
                                        JSONObject object = new JSONObject((String) result);
                                        // The body is used only when "code" is present and equals
                                        // 0 and a "body" object exists; any other shape is
                                        // silently skipped, and malformed JSON only prints a stack
                                        // trace.
                                        if (object.has("code") && object.getInt("code") == 0 && object.has("body")) {
                                            JSONObject body = object.getJSONObject("body");
                                            if (body.has("readTask")) {
                                                List list = JSON.parseArray(body.getString("readTask"), ReadTimeTaskBean.class);
                                                // A new reward dialog is created only when the task
                                                // list is non-empty and no earlier dialog is still
                                                // showing, so repeated responses never stack two
                                                // dialogs on screen.
                                                if (list != null && list.size() > 0
                                                        && (getReadTimeDialog(BookShelfFragment.this) == null
                                                        || getReadTimeDialog(BookShelfFragment.this) != null
                                                        && !getReadTimeDialog(BookShelfFragment.this).isShowing())) {
                                                    setReadTimeDialog(BookShelfFragment.this,
                                                            new ReadTimeRewardDialog(BookShelfFragment.this.getActivity()));
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("body", body.toString());
                                                    getReadTimeDialog(BookShelfFragment.this).setData(bundle);
                                                    getReadTimeDialog(BookShelfFragment.this).show();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    LOG.D("", "getReadTaskInfo error data = " + result);
                }
            }
        };
        LOG.D("", "request url = " + url);
        try {
            PluginRely.getUrlString(false, url, listener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FragmentPresenter getPresenter(BookShelfFragment instance) {
        return instance.mPresenter;
    }

    public static RingLoadingDrawable getBookShelfHelper(BookShelfFragment instance) {
        return instance.bookShelfHelper;
    }

    public static FragmentPresenter presenterOf(BookShelfFragment instance) {
        return instance.mPresenter;
    }

    private void stopDragIfNeeded() {
        if (dragHelper != null && DragState.isDragging()) {
            dragHelper.cancelDrag();
        }
    }

    public static void requestShelfRefresh(BookShelfFragment instance) {
        instance.refreshShelfView();
    }

    public static RingLoadingDrawable setBookShelfHelper(BookShelfFragment instance, RingLoadingDrawable helper) {
        instance.bookShelfHelper = helper;
        return helper;
    }

    public static void requestReload(BookShelfFragment instance) {
        instance.reloadShelf();
    }

    private void showAddFolderDialog(Activity activity) {
        BookshelfDialogs.showInputDialog(activity, APP.getString(R.string.add_new_folder_name), addFolderListener);
    }

    private void releaseBackground() {
        // The image view is detached from the bitmap before recycling, so it never draws a
        // recycled bitmap.
        backgroundImage.setImageBitmap(null);
        Bitmap bitmap = blurBitmap;
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                blurBitmap.recycle();
            }
            blurBitmap = null;
        }
    }

    private void onSortItemClick(MenuItem item) {
        // This flag blocks reentry while a sort is running; it is set here and must be cleared
        // elsewhere, otherwise every later sort click is ignored.
        if (isSortProcessing) {
            return;
        }
        isSortProcessing = true;
        progressHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);
        ArrayMap<String, String> map = new ArrayMap<>();
        int mId = item.mId;
        // Menu ids map to sort modes and statistic tags that are not the same numbers: id 1 gives
        // mode 1 and tag 2, id 2 gives mode 2 and tag 3, id 3 gives mode 4 and tag 4, and id 4
        // gives mode 3 and tag 1. Any other id still shows the progress dialog and logs the event,
        // but does not sort.
        if (mId != 1) {
            if (mId != 2) {
                if (mId != 3) {
                    if (mId == 4) {
                        map.put("tg", "1");
                        sortShelf(3);
                        ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                    }
                } else {
                    map.put("tg", "4");
                    sortShelf(4);
                    ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                }
            } else {
                map.put("tg", "3");
                sortShelf(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
            }
        } else {
            map.put("tg", "2");
            sortShelf(1);
            ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
        }
        BEvent.event("mu04", map);
    }

    public static FragmentPresenter fetchPresenter(BookShelfFragment instance) {
        return instance.mPresenter;
    }

    public static BookShelfAdapter getGroupManager(BookShelfFragment instance) {
        return instance.shelfAdapter;
    }

    public static void postShelfTask(BookShelfFragment instance, Runnable task) {
        instance.dismissDialogAndRun(task);
    }

    private boolean deleteAdBook() {
        // The shelf cache is refreshed only when a row was actually deleted.
        boolean delBook = DBAdapter.getInstance().deleteBook("Ad_Book_Path");
        if (delBook) {
            BookShelf.getInstance().refreshCache();
        }
        return delBook;
    }

    private boolean tryPlaceBookOnShelf(BookImageView childView, String bookPath, boolean placeLast) {
        boolean isPlaced = false;
        if (childView != null) {

            if (childView.isFolder) {
                // A folder is tried on at most its first four slots, or fewer when it holds fewer
                // books; the first slot that accepts the book ends the search.
                int count = 4;
                if (childView.getBookCount() <= 4) {
                    count = childView.getBookCount();
                }
                for (int j = 0; j < count; j++) {
                    isPlaced = refreshBookImageState(childView, bookPath, placeLast, j);
                    if (isPlaced) {
                        return isPlaced;
                    }
                }
            } else {
                return refreshBookImageState(childView, bookPath, placeLast, 0);
            }
        }
        return isPlaced;
    }

    private void showSortMenu() {
        if (menuItems == null) {
            menuItems = IMenu.initBookShelSortfMenu();
        }
        if (secondaryDialog == null) {
            View root = View.inflate(getActivity(), R.layout.bookshelf_menu_sort, null);
            if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                root.setBackgroundResource(R.drawable.pop_list_shadow_neight);
            } else {
                root.setBackgroundResource(R.drawable.pop_list_shadow);
            }
            BSCircleTagTextView time = (BSCircleTagTextView) root.findViewById(R.id.bookshelf_sort_by_time);
            BSCircleTagTextView name = (BSCircleTagTextView) root.findViewById(R.id.bookshelf_sort_by_name);
            BSCircleTagTextView folder = (BSCircleTagTextView) root.findViewById(R.id.bookshelf_sort_by_folder);
            BSCircleTagTextView write = (BSCircleTagTextView) root.findViewById(R.id.bookshelf_sort_by_local);

            // These tags are sort mode numbers that match the values stored by
            // setBookShelfSortMode, and each view compares its tag with the current mode to show
            // its selected state.
            time.setTag(3);
            name.setTag(1);
            folder.setTag(2);
            write.setTag(4);
            int mode = ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode;
            int color = Util.getNightColor(ThemeManager.getInstance().getColor(R.color.color_A6222222));
            time.setTextColor(color);
            name.setTextColor(color);
            folder.setTextColor(color);
            write.setTextColor(color);

            time.setSortMode(mode);
            name.setSortMode(mode);
            folder.setSortMode(mode);
            write.setSortMode(mode);

            time.setOnClickListener(sortClickListener);
            name.setOnClickListener(sortClickListener);
            folder.setOnClickListener(sortClickListener);
            write.setOnClickListener(sortClickListener);
            // The dialog width is the display width minus 20 dp on each side.
            secondaryDialog = ZYDialog.newDialog(getActivity())
                    .setGravity(Gravity.CENTER)
                    .setWindowWidth(PluginRely.getDisplayWidth() - Util.dipToPixel(getResources(), 20) * 2)
                    .setRootView(root)
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                            // The menu key closes the dialog only on key up, so the down event
                            // that opened it cannot close it at once.
                            if (secondaryDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                                secondaryDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }).create();
            secondaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The reference is cleared when the dialog is dismissed so the next call
                    // builds a fresh dialog with current night mode and sort mode.
                    secondaryDialog = null;
                }
            });
        }
        secondaryDialog.show();
    }

    /**
     * 新用户加载书架的统计
     */
    private void markNewUserShelfLoaded() {
        // This is recorded once per install, and only for users who are not logged in. The flag is
        // set after the event, so later loads skip it.
        if (!Account.getInstance().isLogin()) {
            if (! SPHelper.getInstance().getBoolean("newuser_first_loadshelf", false)) {
                BEvent.event("newuser_bkshelf");
                SPHelper.getInstance().setBoolean("newuser_first_loadshelf", true);
            }
        }
    }

    public static FragmentPresenter getFolderPresenter2(BookShelfFragment instance) {
        return instance.mPresenter;
    }

    public static ArrayList getSelectedBookPaths(BookShelfFragment instance) {
        return instance.classNames;
    }

    public static BookShelfMenuHelper setMenuHelper(BookShelfFragment instance, BookShelfMenuHelper newMenuHelper) {
        instance.menuHelper = newMenuHelper;
        return newMenuHelper;
    }

    private int[] getBookLocation(BookImageView bookIv) {
        int[] poi = new int[2];
        // A null view yields {0, 0} and not null, so callers can always index the array.
        if (bookIv == null) {
            return poi;
        }
        bookIv.getLocationInWindow(poi);
        int statusBar = (((ActivityBase) getActivity()).isTransparentStatusBarAble()) ? 0 : Util.getStatusBarHeight();
        // The window location is moved from the view's corner to the cover: down by the top offset
        // and cover margin, right by the left margin. For example, a view at y=300 with a
        // topOffset of 10, a margin of 8 and a status bar of 24 gives 294; with a transparent
        // status bar it gives 318.
        poi[1] = poi[1] + BookImageView.topOffset + BookImageView.COVER_TOP_MARGIN - statusBar;
        poi[0] = poi[0] + BookImageView.COVER_LEFT_MARGIN;
        return poi;
    }
}
