package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.rec.adapter.ShelfRecBookPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyPolyEyesFrameLayout;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.net.HttpChannel;

import app.misc.BookDeleteThread;
import app.misc.BookShelf;
import bookdata.ShelfFolderController;
import bookinfo.BookItem;
import commonutil.BookDirProvider;
import commonutil.StringUtil;
import download.DownloadStarter;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import router.BookOpener;
import shelfclick.BookClickListener;
import app.bookshelf.BookShelfAdapter;
import shelfcore.BookShelfManager;
import app.bookshelf.RecommendPanel;
import app.bookshelf.ShelfChangeNotifier;
import shelfdialog.DialogCallback;
import shelfdialog.DragHelper;
import app.fee.BookShelfRecPresenter;
import shelfview.BookShelfView;
import shelfwidget.BookShelfPresenterHelper;
import shelfwidget.GuideHelper;
import shelfwidget.LongClickListener;
import shelfwidget.ShelfRefreshListener;
import tracker.BookShelfTracker;
import tts.TtsSessionManager;

/**
 * desc   : 书架
 */
public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginListener, ShelfChangeNotifier.ShelfChangeListener {
    public static final Object dialogToken = new Object();
    public static HashSet<PluginRely.IPluginShelfLongClickListener> pluginLongClickListeners = new HashSet<>();
    public EditText classNameEdit;
    public android.view.MenuItem menuItem;
    public int editBarHeight;
    public View bottomView;
    public View bottomBackground;
    public BookImageView animBookImage;
    public BookShelfMenuHelper menuHelper;
    public WindowControl windowControl;
    public int openFailCode;
    public ZYDialog primaryDialog;
    public String lastFolderName;
    public ZYDialog secondaryDialog;
    public String folderKey;
    public DragHelper dragHelper;
    public boolean isEditing;
    public BookShelfPresenterHelper presenterHelper;
    public View headerView;
    public GuideHelper guideHelper;
    public ReadTimeLayout readTimeLayout;
    public RecommendPanel recommendPanel;
    public Bitmap blurBitmap;
    public FrameLayoutWithListener rootLayout;
    public long lastClickTime;
    public FrameLayout overlayLayout;
    public ViewPager recPager;
    public BottomRelativeLayout bottomLayout;
    public ShelfRecBookPagerAdapter recPagerAdapter;
    public LinearLayout searchContainer;
    public LinearLayout dragContainer;
    public RelativeLayout bottomContainer;
    public View backgroundView;
    public FrameLayout bannerLayout;
    public BookShelfFrameLayout shelfFrame;
    public MyPolyEyesFrameLayout polyEyesLayout;
    public BookShelfAdapter shelfAdapter;
    public ViewShelfHeadParent shelfHeadParent;
    public ViewGridBookShelf gridShelf;
    public ImageView backgroundImage;
    public BookDeleteThread shelfDataManager;
    public FolderViewPager folderPager;
    public OpenBookView openBookView;
    public ProgressDialogHelper progressHelper;
    public long animDuration = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    public boolean guideFlag = false;
    public boolean isAnimating = false;
    public boolean dragFlag = false;
    public int mOpenDelay = 0;
    public int lastReadTime = 0;

    public ViewGridBookShelf.GridDrawCompleteListener drawCompleteListener = new ViewGridBookShelf.GridDrawCompleteListener() {
        @Override
        public void onDrawComplete() {
            getGridView(BookShelfFragment.this).setIdrawCompleteListener(null);
        }
    };
    public boolean headerFlag = false;
    public BookClickListener bookClickListener = null;
    public Dialog loadingDialog = null;
    public DialogCallback dialogCallback = new DialogCallback() {

        @Override
        public void onDialogDismiss() {
            if (getDragHelper(BookShelfFragment.this) != null) {
                getDragHelper(BookShelfFragment.this).setListener(null);
                setDragHelper(BookShelfFragment.this, null);
            }

            BookShelfFragment.this.refreshShelf();
        }
    };
    public ShelfFolderController folderController;

    public interface ShelfCallback {
        void onEnd();

        void onBarHidden();
    }

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    private void setupScrollListener() {
        APP.setPauseOnScrollListener(gridShelf, new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int top = (view.getChildAt(0) == null) ? 0 : view.getChildAt(0).getTop();
                int lastScrollY = 0;
                if (getEmptyView2(BookShelfFragment.this) != null) {
                    // Scroll distance of the grid content: rows above the first visible one times
                    // the cached item height, plus the head height, minus how far the first child
                    // has moved up. For example, row 2, item height 300, head 100, top -40 gives
                    // 2*300+100+40 = 740. It is clamped at 0 and the empty view is moved up by
                    // that amount.
                    lastScrollY = -top + view.getFirstVisiblePosition() * BookImageView.cachedItemHeight + getGridView(BookShelfFragment.this).getHeadHeight();
                    if (lastScrollY < 0) {
                        lastScrollY = 0;
                    }

                    getEmptyView2(BookShelfFragment.this).setTranslationY(-lastScrollY);
                }

                // Negative tops are clamped only after the empty-view offset is computed, so that
                // offset still sees the real partial scroll of the first row.
                if (top < 0) {
                    top = 0;
                }

                int scorllY = BookShelfFragment.getShelfHeadParent(BookShelfFragment.this).getScrollY();
                // A negative head scroll resets the offset to 0; the offset is only recomputed
                // while the first item is visible.
                if (scorllY >= 0) {
                    if (firstVisibleItem == 0) {
                        // Progress is how far the first row has moved past the grid's top padding,
                        // relative to getFolderState. It is capped by the getSortType ratio and
                        // floored at 0, so the offset stays between -getSortType and 0 when
                        // getFolderState is positive.
                        float progress1 = (getGridView(BookShelfFragment.this).getPaddingTop() - top) * 1.0F / getFolderState(BookShelfFragment.this);
                        float progress2 = getSortType(BookShelfFragment.this) * 1.0F / getFolderState(BookShelfFragment.this);

                        progress1 = Math.min(progress2, progress1);
                        progress1 = Math.max(0.0F, progress1);

                        float offset = -progress1 * getFolderState(BookShelfFragment.this);
                        BookShelfFragment.setScrollOffset(BookShelfFragment.this, offset);
                    }
                } else {
                    BookShelfFragment.setScrollOffset(BookShelfFragment.this, 0.0F);
                }
                // 修改文件夹位置
                if (getFolderContainer2(BookShelfFragment.this) != null) {
                    // The folder container is moved up by the scroll offset, kept within 0 and its
                    // own height, so it never moves further than its height.
                    int child = getFolderContainer2(BookShelfFragment.this).getHeight();
                    int partialOffset = getScrollOffset();
                    partialOffset = Math.max(0, partialOffset);
                    partialOffset = Math.min(child, partialOffset);
                    partialOffset = -partialOffset;

                    BookShelfFragment.applyScrollOffset(BookShelfFragment.this, partialOffset);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The guide bubble is only considered once scrolling stops, never while the user
                // is dragging or flinging.
                if (scrollState == SCROLL_STATE_IDLE) {
                    //如果新手展示不弹气泡
                    if (BookShelfTracker.getInstance().isGuideShowing()) return;
                    if (!isTFlagSet(BookShelfFragment.this)) return;
                    //新功能引导
                    if (GuideUtil.needShowGuide("guide10")) {
                        if (BookShelfFragment.this.shelfMode == ShelfMode.Normal
                                && getGridView(BookShelfFragment.this).getNumColumns() > 0
                                && view.getFirstVisiblePosition() >= getGridView(BookShelfFragment.this).getNumColumns() * 2) {
                            // The GuideUI is created on first use and reused for later shows.
                            if (getGuideUi(BookShelfFragment.this) == null) {
                                setGuideUi(BookShelfFragment.this, new GuideUI());
                            }
                            getGuideUi(BookShelfFragment.this).postShow(getActivity(), getFrameLayoutListener(BookShelfFragment.this), "guide10");
                        }
                    }
                }
            }
        });
    }

    private void showOkDialog(String title, String message, IDefaultFooterListener listener) {
        progressHelper.dismissDialog();
        APP.showDialog_OK_new(title, message, listener, true);
    }

    private void addBookToFolder(BookItem item, BookDragView dragView) {
        if (item == null || dragView == null) {
            return;
        }

        // The book's shelf type is stored as 4 before the grid gets folder info, and the drag view
        // is then marked as bound to a folder.
        DBAdapter.getInstance().updateShelftype(item.shelfId, 4);
        gridShelf.setFolderInfo(item, dragView);
        dragView.folderBound = true;
    }

    public static boolean setEditFlag(BookShelfFragment fragment, boolean value) {
        fragment.guideFlag = value;
        return value;
    }

    public static FrameLayoutWithListener getFrameLayoutListener(BookShelfFragment fragment) {
        return fragment.rootLayout;
    }

    public static FragmentPresenter getFragmentPresenter2(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    private void selectBook(BookItem item) {
        BookShelfManager.getInstance().selectBook(item);
    }

    /**
     * Deleting books that still have files to read needs an SD card; without one an OK dialog is
     * shown and nothing is deleted.
     */
    private void showConfirmDialog(final boolean isNeedRead) {

        if (!BookDirProvider.hasSdcard() && isNeedRead) {
            String title = APP.getString(com.vellelor.iReaderFree.R.string.no_sdcard);
            String tip = APP.getString(com.vellelor.iReaderFree.R.string.tip_sdcard_file_not_can);

            showOkDialog(title, tip, null);
            return;
        }

        // TTS or voice playback is stopped first, because the book being deleted may be the one
        // playing.
        if (BookShelfManager.getInstance().isTtsPlaying() || BookShelfManager.getInstance().isVoicePlaying()) {
            TtsSessionManager.getInstance().stop();
        }

        // Cancelling the progress dialog with dialogToken cancels the running delete thread. The
        // field is cleared on any cancel, so a later dialog never sees a stale thread.
        progressHelper.setDialogListener(new APP.CancelCallback() {

            @Override
            public void onCancel(Object tag) {
                if (tag.equals(dialogToken)) {
                    if (shelfDataManager != null) {
                        shelfDataManager.cancel();
                    }
                }
                shelfDataManager = null;
            }
        }, dialogToken);
        // The listener is set before the thread starts, so a cancel during execution can always
        // reach it.
        shelfDataManager = new BookDeleteThread(getHandler(), isNeedRead);
        shelfDataManager.execute();
    }

    private void selectBooksInView(BookImageView v) {
        if (v == null) {
            return;
        }

        // Selecting a folder selects every book in it; a folder with no list selects nothing. Null
        // entries are skipped.
        if (v.isFolder) {
            String folderName = v.folderName;
            CopyOnWriteArrayList<BookItem> list = BookShelf.getInstance().getBooksInFolder(folderName);
            int size;
            if (list == null) {
                size = 0;
            } else {
                size = list.size();
            }

            for (int i = 0; i < size; i++) {
                BookItem item = list.get(i);
                if (item != null) {
                    selectBook(item);
                }
            }
        } else {
            BookItem item = v.getBookItem(0);
            if (item != null) {
                selectBook(item);
            }
        }
    }

    public static void showDialogStatic(BookShelfFragment fragment, boolean isNeedRead) {
        fragment.showConfirmDialog(isNeedRead);
    }

    public static MyPolyEyesFrameLayout getPolyEyesLayout(BookShelfFragment fragment) {
        return fragment.polyEyesLayout;
    }

    public static LinearLayout getTopBar(BookShelfFragment fragment) {
        return fragment.searchContainer;
    }

    private void deselectBook(BookItem item) {
        BookShelfManager.getInstance().unselectBook(item);
    }

    private ViewGroup getGuideContainer() {
        if (guideHelper == null) {
            return null;
        }

        return guideHelper.getContainer();
    }

    /**
     * Only acts in Edit_Normal mode. Items of type 13 and views with no book item are ignored.
     */
    private void handleEditClick(int posStart, BookImageView imageView) {
        if (BookShelfManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal) {
            return;
        }
        final BookItem item = imageView.getBookItem(0);
        if (item == null || item.itemType == 13) {
            return;
        }

        if (imageView.isFolder) {
            // Quick repeat taps on a folder are dropped so it is not opened twice.
            if (Util.inQuickClick())
                return;
            // Style 1 is the list layout: the folder's books are selected in place instead of
            // opening the folder view. The default style is 2.
            int shelfStyle = SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2);
            if (shelfStyle == 1) {
                shelfAdapter.selectFolderBooks(imageView.getFolderName());
            } else {
                showFolderForBook(imageView);
            }
        } else {
            if (imageView.isFolder) {
                selectAllBooks2();
            } else {
                BookImageView.ImageStatus status = imageView.getImageStatus();
                // Tapping a selected book deselects it (tg 0), and tapping an unselected one
                // selects it (tg 1). For source type 1 the event reports mediaId as bid, otherwise
                // bookId.
                if (status == BookImageView.ImageStatus.Selected) {
                    ArrayMap<String, String> arg = new ArrayMap<>();
                    if (item.sourceType == 1){
                        arg.put("bid", String.valueOf(item.mediaId));
                    } else {
                        arg.put("bid", String.valueOf(item.bookId));
                    }
                    arg.put("tg", String.valueOf(0));
                    BEvent.event("mu020101", arg);

                    imageView.setmImageStatus(BookImageView.ImageStatus.Edit);
                    imageView.startScaleAnim(0.0F, 1.0F, 0.0F, 1.0F, 255.0F, 255.0F, null);

                    removeBookFromShelf(imageView.getBookItem(0));
                } else if (status == BookImageView.ImageStatus.Edit) {
                    ArrayMap<String, String> arg = new ArrayMap<>();
                    if (item.sourceType == 1){
                        arg.put("bid", String.valueOf(item.mediaId));
                    } else {
                        arg.put("bid", String.valueOf(item.bookId));
                    }
                    arg.put("tg", String.valueOf(1));
                    BEvent.event("mu020101", arg);

                    imageView.setmImageStatus(BookImageView.ImageStatus.Selected);
                    imageView.startScaleAnim(0.0F, 1.0F, 0.0F, 1.0F, 255.0F, 255.0F, null);
                    selectBook(imageView.getBookItem(0));
                }
            }

            refreshSelectedState();

            // posStart 1 means the tap came from inside a folder. The folder's cover on the main
            // grid is updated to match and redrawn, and the select-all label is updated.
            if (posStart == 1) {
                BookImageView b = gridShelf.findBookView(imageView.getFolderName());
                if (b != null) {
                    if (imageView.getImageStatus() == BookImageView.ImageStatus.Edit) {
                        b.removeFolderBook();
                    } else {
                        b.addFolderBook();
                    }
                    b.invalidate();
                }
                updateSelectAllText();
            }

            if (posStart == 0) {
                refreshEditState();
            }
        }
    }

    private void scrollListToTop(long delay) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The main grid scrolls back to the top only under time sorting. An open folder
                // grid always does.
                if (BookSHUtil.isTimeSort()){
                    getGridView(BookShelfFragment.this).smoothScrollToPosition(0);
                }
                GridView folderView = getFolderGridView(BookShelfFragment.this);
                if (folderView != null) {
                    folderView.smoothScrollToPosition(0);
                }
            }
        }, delay);
    }

    public static Object getDialogToken() {
        return dialogToken;
    }

    public static View getHeaderView(BookShelfFragment fragment) {
        return fragment.headerView;
    }

    public static EditText getSearchInput(BookShelfFragment fragment) {
        return fragment.classNameEdit;
    }

    /**
     * Null listeners are ignored. The set is static, so registrations are shared by all instances
     * of this fragment.
     */
    public static void addShelfLongClickListener(PluginRely.IPluginShelfLongClickListener listener) {
        if (listener != null)
            pluginLongClickListeners.add(listener);
    }

    private void openBookDetail(int id, int reqType) {
        // An id of 0 means there is nothing to open.
        if (id == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        // Request types 26 and 27 open the club detail page by URL; all others open the book
        // detail fragment with the id as a string.
        if (26 == reqType || 27 == reqType) {
            String url = "plugin://pluginwebdiff_bookstore/ClubDetailFragment?id=" + id + "&reqType=" + reqType + "&tryPlay=false";
            BookOpener.openUrl(getActivity(), url, null, -1, true);
        } else {
            bundle.putString("bookid", String.valueOf(id));
            BookOpener.openFragment((Activity) getContext(), "plugin://pluginwebdiff_bookdetail/BookDetailFragment", bundle);
        }
    }

    private void enterDragMode() {
        setShelfMode(ShelfMode.Eidt_Drag);
    }

    private void updatePaddingTop() {
        // The top padding starts at -14dp for the grid style and 9dp for the list style. It then
        // adds the head height, plus the status bar height when the status bar is transparent, so
        // content starts below it.
        int top = -Util.dipToPixel2(14);
        int shelfStyle = SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2);
        if (shelfStyle == 1) {
            top = Util.dipToPixel2(9);
        }
        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            gridShelf.updateLayout();
            gridShelf.setPaddingTop(top + gridShelf.getHeadHeight() + Util.getStatusBarHeight());
        } else {
            gridShelf.updateLayout();
            gridShelf.setPaddingTop(top + gridShelf.getHeadHeight());
        }
    }

    public static BookDeleteThread getShelfDataManager(BookShelfFragment fragment) {
        return fragment.shelfDataManager;
    }

    public static View getBottomView(BookShelfFragment fragment) {
        return fragment.bottomView;
    }

    public static boolean setTouchFlag(BookShelfFragment fragment, boolean value) {
        fragment.isAnimating = value;
        return value;
    }

    private void initGridView() {
        FrameLayout.LayoutParams gridShelfParams = new FrameLayout.LayoutParams(-1, -1);
        // The grid is pulled up by the head height with a negative top margin; the padding set in
        // updatePaddingTop puts the first row back below the head.
        gridShelfParams.topMargin = -ViewShelfHeadParent.headHeight;
        gridShelf = new ViewGridBookShelf(getActivity());
        gridShelf.setLayoutParams(gridShelfParams);
        gridShelf.setCacheColorHint(0);
        gridShelf.setClipChildren(false);
        gridShelf.setClipToPadding(false);
        // With STRETCH_COLUMN_WIDTH this column width is the minimum; extra space is shared among
        // columns.
        gridShelf.setColumnWidth(IreaderApplication.getInstance().getResources().getDimensionPixelSize(com.vellelor.iReaderFree.R.dimen.bookshelf_gridview_item_with));

        gridShelf.setFadingEdgeLength(0);
        gridShelf.setSelector(com.vellelor.iReaderFree.R.color.transparent);
        gridShelf.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridShelf.setFastScrollEnabled(false);

        gridShelf.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        gridShelf.setBookShelfFragment(this);
        gridShelf.setIdrawCompleteListener(drawCompleteListener);
        gridShelf.setOnBookItemClickListener(this.bookItemClickListener);
        gridShelf.setmILongClickListener(this.longClickListener);
        gridShelf.setScrollingCacheEnabled(false);
        //设置不显示竖直方向的滚动条
        gridShelf.setVerticalScrollBarEnabled(false);
        gridShelf.setHorizontalScrollBarEnabled(false);
        gridShelf.setHeadParent(shelfHeadParent);

        shelfAdapter = new BookShelfAdapter(getActivity());
        gridShelf.setAdapter(shelfAdapter);
        gridShelf.setiNotifyListener(new ShelfRefreshListener() {
            @Override
            public void onRefresh() {
                reloadShelf(true);
            }
        });

        shelfHeadParent.addView(gridShelf, gridShelfParams);

        // The column count has to match the adapter's item view type: one column for the list
        // style (1), auto-fit columns for the grid style (2).
        int shelfStyle = SPHelper.getInstance().getInt("sp_key_bookshelf_style", 2);
        if (shelfStyle == 1) {
            gridShelf.setNumColumns(1);
            shelfAdapter.setItemViewType(1);
        } else {
            gridShelf.setNumColumns(GridView.AUTO_FIT);
            shelfAdapter.setItemViewType(2);
        }
    }

    private void openAlbum(final int id, final String dk, final int reqType) {
        if (getActivity() == null) {
            return;
        }
        // A net type of -1 means no network, so a toast is shown and nothing is requested.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
            return;
        }
        // Types 26 and 27 open the club player directly and start downloads. Other types without a
        // dk open the detail page; with a dk, the read-book URL is fetched from the network only.
        if (26 == reqType || 27 == reqType) {
            Bundle bundle = new Bundle();
            bundle.putInt("albumId", id);
            bundle.putInt("reqType", reqType);
            bundle.putBoolean("isPlay", true);
            bundle.putInt("plugin_version", 0);
            BookOpener.openFragment(getActivity(), BookOpener.getPluginPath("pluginwebdiff_bookstore") + "/ClubPlayerFragment", bundle);

            DownloadStarter.startDownload();
        } else {
            if (StringUtil.isEmpty(dk)) {
                openBookDetail(id, reqType);
            } else {
                PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int tag, Object instance, Object... params) {
                        switch (tag) {
                            // Tag 5 is a response and tag 0 a failure. Either way the progress
                            // dialog is hidden. A nonzero code, a parse error or a failure falls
                            // back to relayoutFolder with the same id and type.
                            case 5:
                                PluginRely.hideProgressDialog();
                                try {
                                    JSONObject obj = new JSONObject(String.valueOf(instance));
                                    int code = obj.getInt("code");
                                    if (code == 0) {
                                        JSONObject body = obj.optJSONObject("body");
                                        // Downloads start and the command runs only when code is 0
                                        // and a body is present; a missing body does nothing.
                                        if (body != null) {
                                            DownloadStarter.startDownload();
                                            PluginRely.invokeJavascriptActionDoCommend(body.toString());
                                        }
                                    } else {
                                        relayoutFolder(BookShelfFragment.this, id, reqType);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    relayoutFolder(BookShelfFragment.this, id, reqType);
                                }
                                break;
                            case 0:
                                PluginRely.hideProgressDialog();
                                relayoutFolder(BookShelfFragment.this, id, reqType);
                                break;
                            default:
                                break;
                        }
                    }
                };

                String url = URL.URL_READ_BOOK + "?dk=" + dk;
                PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), PluginRely.appendURLParam(url), listener, null);
            }
        }
    }

    private void startDragMode(BookImageView imageView) {
        if (imageView == null) {
            return;
        }

        // The mode is set before selecting and initShelf, so both already see drag mode.
        setShelfMode(ShelfMode.Eidt_Drag);

        selectBooksInView(imageView);

        initShelf();
    }

    /**
     * The local mode and the shared BookShelfManager mode must always be changed together, because
     * other code reads the manager's copy.
     */
    private void setShelfMode(ShelfMode mode) {
        shelfMode = mode;
        BookShelfManager.getInstance().setShelfMode(mode);
    }

    public static BookDeleteThread setLoadTask(BookShelfFragment fragment, BookDeleteThread value) {
        fragment.shelfDataManager = value;
        return value;
    }

    public static FrameLayout getBannerLayout(BookShelfFragment fragment) {
        return fragment.bannerLayout;
    }

    public static BottomRelativeLayout getBottomLayout(BookShelfFragment fragment) {
        return fragment.bottomLayout;
    }

    private void setOverlayTranslationY(float translationY) {
        overlayLayout.setTranslationY(translationY);
    }

    private void enterEditMode(BookImageView imageView) {
        // From Normal, entering edit mode needs a tapped view whose books are selected at once.
        // Coming from drag mode only switches the mode back, keeping the current selection.
        ShelfMode mode = shelfMode;
        if (mode == ShelfMode.Normal) {
            if (imageView == null) {
                return;
            }
            setShelfMode(ShelfMode.Edit_Normal);
            selectBooksInView(imageView);
            initShelf();
        } else if (mode == ShelfMode.Eidt_Drag) {
            setShelfMode(ShelfMode.Edit_Normal);
        }
        gridShelf.refreshEditMode(true);
        // A visible folder page is also switched to edit mode. The current item index is used as
        // the view id to find the page.
        if (folderPager != null && folderPager.getVisibility() == View.VISIBLE) {
            if (folderPager.findViewById(folderPager.getCurrentItem()) != null) {
                ((ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem())).refreshEditMode(true);
            }
        }
    }

    public static boolean isHeaderFlag(BookShelfFragment fragment) {
        return fragment.headerFlag;
    }

    public static FragmentPresenter getShelfPresenter(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static void applyShelfCallback(BookShelfFragment fragment, ShelfCallback callback) {
        fragment.handleShelfCallback(callback);
    }

    private void dismissDialogAndRun(Runnable runnable) {
        if (primaryDialog != null) {
            primaryDialog.dismiss();
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
