/*
 * Shows the user's cloud library as a tabbed pager with lists and adapters for books, albums,
 * reserves and notebooks, fed by a CloudBookPresenter that loads, filters and searches data and
 * calls back into the on...Loaded methods. Each load reply carries a request id, and replies whose
 * id differs from the matching field are dropped. A successful book or album load first runs the
 * progress arc to completion before binding data. Long-pressing a row enters an edit mode with top
 * and bottom bars, which exitEditMode tears down. Row taps open items with a cover animation or
 * start downloads, and handleMessage feeds download and shelf changes back into the rows.
 */
package com.torbedor.iReader.cloud3.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import a6.NotebookDownloadManager;

import c5.BookOfflineHelper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudNotebookBean;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.DrawableCover;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;
import com.torbedor.iReader.widget.BottomNavigationLayout;
import com.torbedor.iReader.widget.CloudTopEditLayout;
import com.torbedor.iReader.widget.SmoothProgressArc;

import d7.SortMenu;

import ia.BookDirProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import p5.CloudBookManager;
import p5.CloudDownloadLauncher;

import q5.CloudAlbumStore;
import q5.CloudBookStore;

import s5.CloudAlbumAdapter;
import s5.CloudBookAdapter;
import s5.CloudListAdapter;
import s5.CloudNotebookAdapter;
import s5.CloudReserveAdapter;

import e8.BookOpener;

import u5.CloudItem;

import app.fee.CloudBookPresenter;

import xa.AnimationHelper;

import c6.DownloadManager2;

/**
 * Fragment whose presenter is created in the constructor and shared with every adapter, so
 * presenter calls made from rows and from this fragment go to the same object.
 */
public class CloudFragment extends BaseFragment<CloudBookPresenter> {

    /**
     * Tab indices compared against the pager's current item by getCurrentAdapter,
     * getCurrentListView, getCurrentPageRoot and getPageView; any other index falls back to the
     * book tab in each of those lookups.
     */
    public final static int TAB_BOOK = 0;
    public final static int TAB_ALBUM = 1;
    public final static int TAB_RESERVE = 2;
    public final static int TAB_NOTEBOOK = 3;

    /**
     * Filter values used by the reserve and notebook sort menus; on the notebook tab
     * getTabFilterType returns 2, which equals FILTER_NOT_SHELF, so only that filter removes a
     * notebook row when its state changes.
     */
    public final static int FILTER_ALL = 0;
    public final static int FILTER_SHELF = 1;
    public final static int FILTER_NOT_SHELF = 2;

    /**
     * Filter values used by the book and album sort menus; SORT_NOT_SHELF is the value that makes
     * rows disappear once their item joins the shelf, because such a row no longer fits the
     * filtered list.
     */
    public final static int SORT_ALL = 0;
    public final static int SORT_PURCHASED = 1;
    public final static int SORT_UNPURCHASED = 2;
    public final static int SORT_NOT_SHELF = 3;

    /**
     * Argument key read in initViews to choose the starting page; with no arguments the pager
     * keeps its default first page, and with arguments but no key it goes to page 0.
     */
    public final static String VIEWPAGER_POSITION_KEY = "viewpager_position_tag";

    /**
     * Preference flag set once the reserve tip header is closed; while it is true, initPages never
     * inflates the header and onReserveLoaded never shows it.
     */
    public final static String RESERVE_HEADER_SHOW_KEY = "reserve_header_show_tag";

    public final static long ANIMATION_DURATION = 200L;

    public RelativeLayout rootLayout;

    public View headerView;

    public ZYViewPager viewPager;
    public SlidingTabStrip tabStrip;
    public View shadowView;
    /**
     * Resource height used as the pager's resting translation; initViews pushes the pager down by
     * it, and the strip animations set the pager to stripHeight plus the strip's current offset.
     */
    public static int stripHeight = PluginRely.getAppContext().getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_default_height);
    public AnimatorSet stripAnimatorSet;
    /**
     * Set when the strip AnimatorSet starts and cleared on end or cancel, so hideStrip and
     * showStrip ignore scroll events that arrive while a slide is still running.
     */
    public boolean isAnimating;

    /**
     * Views handed to the pager adapter in tab order; a page's position in this list is the index
     * the tab lookups compare against.
     */
    public ArrayList<View> pageViews;

    public CloudAdapterViewPager pagerAdapter;

    public View bookPage;
    public View albumPage;
    public View reservePage;
    public View notebookPage;

    public ListView bookList;
    public ListView albumList;
    public ListView reserveList;
    public ListView notebookList;

    public HorizontalScrollView bookSortBar;
    public HorizontalScrollView albumSortBar;
    public HorizontalScrollView reserveSortBar;
    public HorizontalScrollView notebookSortBar;

    public int bookFilter; // 0:全部 , 1:已购买, 2:未购买, 3:非书架
    public int albumFilter;
    public int reserveFilter;
    public int notebookFilter;

    public EditText searchEdit;
    public InputMethodManager inputMethodManager;

    public CloudBookAdapter bookAdapter;
    public CloudAlbumAdapter albumAdapter;
    public CloudReserveAdapter reserveAdapter;
    public CloudNotebookAdapter notebookAdapter;

    public SortMenu bookSortMenu;
    public SortMenu albumSortMenu;
    public SortMenu reserveSortMenu;
    public SortMenu notebookSortMenu;

    public int touchSlop;

    /**
     * Cleared by openBook for 200 ms and checked by bookStatusListener, so a second tap during the
     * open animation does not start another open or download; onResume and message 920045 also
     * restore it.
     */
    public boolean itemClickable = true;
    /**
     * Latest request id per tab; the loaded callbacks drop any reply whose id does not equal the
     * current value, so an older, slower response cannot overwrite newer data.
     */
    public int albumRequestId = 0;
    public int bookRequestId = 0;
    public int reserveRequestId = 0;
    public int notebookRequestId = 0;

    public CloudTopEditLayout topEditLayout;
    public BottomNavigationLayout bottomNavLayout;
    public View bottomLayer;

    /**
     * Window position of the tapped cover plus coverInset, stored by openItem and used by
     * finishOpenAnimation as the point the closing animation returns to.
     */
    public Point touchPoint = new Point();
    public OpenBookView openBookView = null;

    /**
     * Counts reported by the adapter through onSelectCountChanged; refreshBottomBar uses them to
     * enable buttons and to choose the select-all label.
     */
    public int selectedCount;
    public int selectableCount;

    /**
     * Book opened while the book filter was SORT_NOT_SHELF; onResume asks the presenter to refresh
     * it once and then clears it.
     */
    public CloudItem pendingReadBook;

    public TextView reserveHeaderText;
    public View reserveHeader;


    public View searchLayout;
    public View searchButton;
    public View searchClearButton;
    public View searchMenuButton;

    /**
     * The presenter must exist before any view setup, since initPages passes mPresenter to each
     * adapter.
     */
    public CloudFragment() {
        setPresenter(new CloudBookPresenter(this));
    }

    public CloudListAdapter.AdapterListener adapterListener = new CloudListAdapter.AdapterListener() {

        @Override
        public void onEditFinish(boolean isCancleSelectAll) {
            exitEditMode(getCurrentAdapter());
            if (!isCancleSelectAll)
                return;
            updatePageState(getCurrentTabIndex(), getCurrentPageRoot(), true, isCancleSelectAll);
        }

        @Override
        public void onItemTouch(View v) {
            hideKeyboard();
        }

        @Override
        public void onSelectCountChanged(int selectCount, int selectAllCount) {
            // Stores both counts before refreshBottomBar runs, because that method reads the
            // fields rather than taking parameters.
            selectedCount = selectCount;
            selectableCount = selectAllCount;
            refreshBottomBar();
        }
    };


    /**
     * Enters edit mode on the current tab's adapter: it selects the pressed row, locks pager
     * swiping, adds a top select bar and a bottom action bar over rootLayout, hides the sort bar
     * and logs a bulk-edit event.
     */
    public OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            hideKeyboard();

            final CloudListAdapter adapter = getCurrentAdapter();
            // Returning false while already in edit mode leaves the long press unconsumed, so the
            // views are not built a second time.
            if (adapter.isEditMode) {
                return false;
            }

            // The pressed row counts as the first selection, so selectCount becomes 1 here and
            // selectInShelfCount is raised too when the item is already on the shelf.
            adapter.isEditMode = true;
            final CloudItem book = (CloudItem) v.getTag();
            book.mSelect = true;

            adapter.selectCount += 1;
            if (book.mIsInBookShelf) {
                adapter.selectInShelfCount += 1;
            }

            adapter.notifyDataSetChanged();

            // Pager swiping stays locked until exitEditMode restores it, so the user cannot switch
            // tabs while the edit bars belong to this adapter.
            viewPager.setCanScroll(false);

            topEditLayout = new CloudTopEditLayout(getActivity());

            topEditLayout.setTopClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tag 1 toggles select-all and tag 2 leaves edit mode; an untagged view maps
                    // to -1 and does nothing.
                    int index = v.getTag() == null ? -1 : (Integer) v.getTag();
                    if (index == 1) {
                        // When every row is already selected, the same button clears the selection
                        // instead; only the select-all path sends an analytics event.
                        if (adapter.getCount() == selectedCount) {
                            adapter.clearSelection();
                        } else {
                            adapter.selectAll();

                            ArrayMap<String, String> map = new ArrayMap<String, String>();
                            map.put("page_type", "my_book");
                            map.put("page_name", "我的书籍");
                            map.put("page_key", "");
                            map.put("cli_res_type", "select_all");
                            map.put("block_type", "tab");
                            map.put("block_name", pagerAdapter.getPageTitle(getCurrentTabIndex()).toString());
                            map.put("block_id", "");
                            map.put("block_pos", String.valueOf(getCurrentTabIndex() + 1));
                            BEvent.clickEvent(map, true, null);
                        }
                    } else if (index == 2) {
                        exitEditMode(adapter);
                    }
                }
            });


            topEditLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
            // Worked example: with header 150 px, strip 90 px and an immersive 60 px status bar,
            // the edit bar is 180 px tall with a 60 px top margin, covering exactly the header and
            // strip below the status bar.
            int p = getIsImmersive() ? Util.getStatusBarHeight() : 0;
            RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    headerView.getHeight() + tabStrip.getHeight() - p);
            editParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            editParams.topMargin = p;

            rootLayout.addView(topEditLayout, editParams);

            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height));
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            bottomNavLayout = new BottomNavigationLayout(getActivity());

            bottomNavLayout.getLeftButton().setVisibility(View.INVISIBLE);

            // The reserve and notebook tabs have no add-to-shelf action, so that button is removed
            // and delete is pinned to the right edge.
            if (getCurrentTabIndex() == 2 ||
                    getCurrentTabIndex() == 3) {
                bottomNavLayout.getAddShelfButton().setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) bottomNavLayout.getDeleteButton().getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            rootLayout.addView(bottomNavLayout, bottomParams);

            // Both bars fade and slide in over 200 ms: the top bar from minus the
            // header-plus-strip height, the bottom bar from its own height below.
            AnimationHelper.animateAlphaTranslate(topEditLayout, 0f, 1f,
                    -headerView.getHeight() - tabStrip.getHeight(), 0, 200, null);

            // After the bottom bar lands, the list gets bottom padding equal to the bar so its
            // last rows can scroll clear of it, and the shadow layer is added just above the bar.
            AnimationHelper.animateAlphaTranslate(bottomNavLayout, 0f, 1f, bottomParams.height, 0, 200, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // bottomLayer is assigned further down in this same listener call, before the
                    // 200 ms animation can end, so it exists by the time this posted runnable adds
                    // it.
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            getCurrentListView().setPadding(0, 0, 0, bottomNavLayout.getHeight());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ThemeManager
                                    .getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height));
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.bottom_navigation_bar_height);
                            rootLayout.addView(bottomLayer, params);
                        }
                    });
                }
            });
            // The sort bar is hidden while editing; exitEditMode shows it again through
            // showCurrentHeaderIfIdle.
            hideCurrentHeader();

            bottomNavLayout.setBottomClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tag 2 adds the selection to the shelf and reports back through
                    // resultCallback; tag 3 deletes the selection; each path logs its own click
                    // event.
                    int index = (Integer) v.getTag();
                    if (index == 2) {
                        adapter.addToBookshelf(resultCallback);
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("page_type", "my_book");
                        map.put("page_name", "我的书籍");
                        map.put("page_key", "");
                        map.put("cli_res_type", "batch_join_bookshelf");
                        map.put("block_type", "tab");
                        map.put("block_name", pagerAdapter.getPageTitle(getCurrentTabIndex()).toString());
                        map.put("block_id", "");
                        map.put("block_pos", String.valueOf(getCurrentTabIndex() + 1));
                        BEvent.clickEvent(map, true, null);
                    } else if (index == 3) {
                        adapter.deleteSelected();

                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("page_type", "my_book");
                        map.put("page_name", "我的书籍");
                        map.put("page_key", "");
                        map.put("cli_res_type", "delete");
                        map.put("block_type", "tab");
                        map.put("block_name", pagerAdapter.getPageTitle(getCurrentTabIndex()).toString());
                        map.put("block_id", "");
                        map.put("block_pos", String.valueOf(getCurrentTabIndex() + 1));
                        BEvent.clickEvent(map, true, null);
                    }
                }
            });

            // Shadow strip shown above the bottom bar; it is attached only after the bottom bar's
            // entry animation has finished.
            bottomLayer = new View(getActivity());
            bottomLayer.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.local_book_bottom_layer));

            // Asks the adapter to report its counts, which reach onSelectCountChanged and so fill
            // in the bottom bar's count and button states.
            adapter.notifySelectCount();
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "my_book");
            map.put("page_name", "我的书籍");
            map.put("page_key", "");
            map.put("cli_res_type", "bulk_edit");
            map.put("cli_res_name", book.getBookName());
            map.put("cli_res_id", book.getBookId());
            map.put("cli_res_pos", String.valueOf(v.getTag(R.id.cloud_item_position)));
            map.put("block_type", "tab");
            map.put("block_name", pagerAdapter.getPageTitle(getCurrentTabIndex()).toString());
            map.put("block_id", "");
            map.put("block_pos", String.valueOf(getCurrentTabIndex() + 1));
            BEvent.clickEvent(map, true, null);
            return true;
        }
    };

    /**
     * Handles add-to-shelf results: result 1 hides the progress dialog and redraws the list,
     * result 2 also shows a success toast and leaves edit mode; any other value is ignored.
     */
    public ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(int result) {
            if (result == 1) {
                APP.hideProgressDialog();
                // List and edit-mode changes are posted to the application handler instead of
                // being run directly inside the callback.
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getCurrentAdapter().notifyDataSetChanged();
                    }
                });
            } else if (result == 2) {
                APP.hideProgressDialog();
                APP.showToast(R.string.cloud_add_bookshelf_success);
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        exitEditMode(getCurrentAdapter());
                    }
                });
            }
        }
    };

    /**
     * Tap handler for notebook rows: status 4 opens the notebook with the cover animation, while
     * other statuses start or toggle a download after a network check.
     */
    public ICloudBookStatus<View> notebookStatusListener = new ICloudBookStatus<View>() {

        @Override
        public void onEventChangeStatus(final View v) {

            CloudNotebookBean bookEntity = (CloudNotebookBean) v.getTag();
            // Notebooks whose version is above 2 ignore taps entirely.
            if (bookEntity.getVersion() > 2) {
                return;
            }

            // The cover ImageView is looked up three parents above the tapped view, so this
            // depends on the row layout nesting the button at that depth.
            View parent = ((View) v.getParent().getParent().getParent());
            final ImageView cover = (ImageView) parent.findViewById(R.id.cloudBookCover);

            String filePath = bookEntity.getFilePath();
            if (bookEntity.mDownStatus == 4) {
                openNotebookCover(bookEntity, cover);
                EventMapData map = new EventMapData();
                map.page_type = "my_book";
                map.page_name = "我的书籍";
                map.cli_res_type = "read";
                map.cli_res_id = bookEntity.getNotepadId();
                map.cli_res_name = bookEntity.getName();
                map.block_type = "tab";
                map.block_name = "笔记本";
                map.block_pos = "4";
                Util.clickEvent(map);
            } else {
                // A network type of -1 blocks any download action with a toast; opening a status-4
                // notebook above does not need the network.
                if (DeviceInfor.getNetType(getActivity()) == -1) {
                    APP.showToast(R.string.download_net_error_tips);
                    return;
                }
                // Statuses 2 and 3 toggle the existing task; status 1 does nothing; any other
                // status resumes an existing task for the file path or starts a new one from
                // offset 0 with the notebook's URL, token and update time.
                if (bookEntity.mDownStatus == 2 || bookEntity.mDownStatus == 3) {
                    NotebookDownloadManager.getInstance().toggle(filePath);
                } else if (bookEntity.mDownStatus != 1) {
                    if (NotebookDownloadManager.getInstance().hasTask(bookEntity.getFilePath()))
                        NotebookDownloadManager.getInstance().toggle(bookEntity.getFilePath());
                    else {
                        NotebookDownloadManager.getInstance().start(bookEntity.getBookId(),
                                bookEntity.getDownloadURL(), bookEntity.getDownToken(),
                                bookEntity.getFilePath(), 0L, bookEntity.getUpdateTime());
                    }

                    EventMapData map = new EventMapData();
                    map.page_type = "my_book";
                    map.page_name = "我的书籍";
                    map.cli_res_type = "join_bookshelf";
                    map.cli_res_id = bookEntity.getNotepadId();
                    map.cli_res_name = bookEntity.getName();
                    map.block_type = "tab";
                    map.block_name = "笔记本";
                    map.block_pos = "4";
                    Util.clickEvent(map);
                }
            }
        }
    };


    /**
     * Tap handler for book rows; it opens, adds to the shelf, or downloads, depending on resource
     * type, download status, shelf membership and whether the file is present.
     */
    public ICloudBookStatus<View> bookStatusListener = new ICloudBookStatus<View>() {

        @Override
        public void onEventChangeStatus(final View v) {

            // Ignores taps during the 200 ms window after openBook, so a quick double tap cannot
            // start two opens.
            if (!itemClickable)
                return;

            final CloudBook bookEntity = (CloudBook) v.getTag();

            View parent = ((View) v.getParent().getParent().getParent());
            final ImageView cover = (ImageView) parent.findViewById(R.id.cloudBookCover);

            // Online resources are never downloaded here: one already on the shelf is opened,
            // otherwise a shelf record is written directly to the database and no open happens on
            // this tap.
            if (BookOfflineHelper.isOnlineRes(bookEntity.mResType)) {
                if (bookEntity.mIsInBookShelf) {
                    openBook(bookEntity, cover);
                } else {
                    BookItem book = new BookItem();
                    book.mBookID = bookEntity.mBookId;
                    book.mName = bookEntity.getBookName();
                    // The shelf record gets a random UUID as its file name, along with fixed size
                    // and type values.
                    book.mFile = UUID.randomUUID().toString();
                    book.mDownTotalSize = 4369;
                    book.mType = 5;
                    DBAdapter.getInstance().insertBook(book);
                    bookEntity.mIsInBookShelf = true;
                    // Under the not-on-shelf filter the row no longer belongs in the list, so it
                    // is removed at once.
                    if (bookFilter == SORT_NOT_SHELF) {
                        bookAdapter.removeItem(bookEntity);
                    }
                }
                return;
            }

            if (bookEntity.mDownStatus == 4) {

                // A resource type of 0 counts as not authorized; for other types an .epub file is
                // also checked through its book property, and a trial flag marks it unauthorized.
                boolean isUnauthorized = bookEntity.mResType == 0;

                if (!isUnauthorized) {
                    if (bookEntity.getFilePath().endsWith(".epub")) {
                        Book_Property info = LayoutCore.getFileBookProperty(bookEntity.getFilePath());
                        if (info != null) {
                            isUnauthorized = info.isZYEpubTrail();
                        }
                    }
                }

                // A status-4 book opens directly only when it is on the shelf, authorized and its
                // file exists; any failed check sends it through the download launcher instead,
                // which may re-fetch it.
                if (bookEntity.mIsInBookShelf && !isUnauthorized
                        && FILE.isExist(bookEntity.getFilePath())) {
                    openBook(bookEntity, cover);
                } else {
                    CloudDownloadLauncher.download(bookEntity, getHandler(), cover, downloadListener);
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("page_type", "my_book");
                    map.put("page_name", "我的书籍");
                    map.put("page_key", "");
                    map.put("cli_res_type", "join_bookshelf");
                    map.put("cli_res_name", bookEntity.getBookName());
                    map.put("cli_res_id", bookEntity.getBookId());
                    map.put("cli_res_pos", String.valueOf(v.getTag(R.id.cloud_item_position)));
                    map.put("block_type", "tab");
                    map.put("block_name", "书籍");
                    map.put("block_id", "");
                    map.put("block_pos", "1");
                    BEvent.clickEvent(map, true, null);
                }
            } else if (bookEntity.mDownStatus != 1) {
                // Any status other than 1 or 4 starts the download launcher, passing the cover so
                // the launcher can later call back onOpenBook with it.
                CloudDownloadLauncher.download(bookEntity, getHandler(), cover, downloadListener);
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page_type", "my_book");
                map.put("page_name", "我的书籍");
                map.put("page_key", "");
                map.put("cli_res_type", "join_bookshelf");
                map.put("cli_res_name", bookEntity.getBookName());
                map.put("cli_res_id", bookEntity.getBookId());
                map.put("cli_res_pos", String.valueOf(v.getTag(R.id.cloud_item_position)));
                map.put("block_type", "tab");
                map.put("block_name", "书籍");
                map.put("block_id", "");
                map.put("block_pos", "1");
                BEvent.clickEvent(map, true, null);
            }
        }
    };

    /**
     * Receives download launcher events: state changes go to updateBookState and open requests go
     * to openBook, while errors and alerts are ignored here.
     */
    public CloudDownloadLauncher.DownloadListener2 downloadListener = new CloudDownloadLauncher.DownloadListener2() {

        @Override
        public void onStateChanged(String filePath, boolean isSuccess) {
            updateBookState(filePath, isSuccess);
        }

        @Override
        public void onOpenBook(CloudBook book, ImageView cover) {
            openBook(book, cover);
        }

        @Override
        public void onError(int retCode, final String bookID) {
        }

        @Override
        public void onAlert(int alertStringID, final CloudBook book) {
        }
    };

    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_cloud);
        mToolbar.setTitle(R.string.cloud_shelf);
    }

    private void initViews() {

        headerView = findViewById(R.id.ll_header);
        rootLayout = (RelativeLayout) findViewById(R.id.cloud_root);
        viewPager = (ZYViewPager) findViewById(R.id.cart_down_view_pager);
        // Pushes the pager down by the strip height at rest; hideStrip and showStrip later move it
        // relative to this value.
        viewPager.setTranslationY(stripHeight);
        tabStrip = (SlidingTabStrip) findViewById(R.id.cloud_strip);
        shadowView = findViewById(R.id.cloud_shadow);

        headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        tabStrip.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());

        // System touch slop becomes the threshold of every ScrollDirectionListener, so scrolls
        // shorter than a touch slop do not move the strip.
        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

        // initPages must run before menuSearchButtonInit, because that method attaches scroll
        // listeners to the four lists created here.
        initPages();
        menuSearchButtonInit();

        if (getArguments() != null) {
            int position = getArguments().getInt(VIEWPAGER_POSITION_KEY, 0);
            viewPager.setCurrentItem(position);
        }
    }

    private void initPages() {
        pageViews = new ArrayList<View>();

        // Book and album pages start with the arc loader at a random 95–99%, so the arc looks
        // almost finished while waiting; the loaded callbacks then drive it to 1.
        bookPage = View.inflate(getActivity(), R.layout.cloudbook_list_album, null);
        bookPage.findViewById(R.id.cloud_data_loading).setVisibility(View.VISIBLE);
        SmoothProgressArc progressArc = (SmoothProgressArc) bookPage.findViewById(R.id.cloud_data_progress);
        progressArc.setProgress(getRandomProgress());
        bookList = (ListView) bookPage.findViewById(R.id.list);
        bookSortBar = (HorizontalScrollView) bookPage.findViewById(R.id.hs_sort);
        ViewGroup llBookSort = (ViewGroup) bookPage.findViewById(R.id.ll_sort);
        initBookSortBar(llBookSort);
        bookAdapter = new CloudBookAdapter(getActivity());
        bookAdapter.setStatusListener(bookStatusListener);
        bookAdapter.setLongClickListener(longClickListener);
        bookAdapter.setAdapterListener(adapterListener);
        bookAdapter.setPresenter(mPresenter);
        bookList.setAdapter(bookAdapter);

        albumPage = View.inflate(getActivity(), R.layout.cloudbook_list_album, null);
        albumPage.findViewById(R.id.cloud_data_loading).setVisibility(View.VISIBLE);
        progressArc = (SmoothProgressArc) albumPage.findViewById(R.id.cloud_data_progress);
        progressArc.setProgress(getRandomProgress());
        // A strong decelerate interpolator is used on the album arc only; the book arc keeps its
        // default.
        progressArc.setInterpolator(new DecelerateInterpolator(5.f));
        albumList = (ListView) albumPage.findViewById(R.id.list);
        albumSortBar = (HorizontalScrollView) albumPage.findViewById(R.id.hs_sort);
        ViewGroup llAlbumSort = (ViewGroup) albumPage.findViewById(R.id.ll_sort);
        initAlbumSortBar(llAlbumSort);
        albumAdapter = new CloudAlbumAdapter(getActivity());
        albumAdapter.setLongClickListener(longClickListener);
        albumAdapter.setAdapterListener(adapterListener);
        albumAdapter.setPresenter(mPresenter);
        albumList.setAdapter(albumAdapter);

        reservePage = View.inflate(getActivity(), R.layout.cloudbook_list_album, null);
        // Reserve and notebook pages use the spinner rather than the arc, which matches
        // updatePageState resetting the arc only for book and album.
        reservePage.findViewById(R.id.loading_progressBar).setVisibility(View.VISIBLE);
        reserveList = (ListView) reservePage.findViewById(R.id.list);
        reserveSortBar = (HorizontalScrollView) reservePage.findViewById(R.id.hs_sort);
        ViewGroup llResveSort = (ViewGroup) reservePage.findViewById(R.id.ll_sort);
        initReserveSortBar(llResveSort);
        reserveAdapter = new CloudReserveAdapter(getActivity());
        reserveAdapter.setLongClickListener(longClickListener);
        reserveAdapter.setAdapterListener(adapterListener);
        reserveAdapter.setPresenter(mPresenter);
        // The tip header is built only when it has not been dismissed, and it stays GONE until
        // onReserveLoaded receives a non-empty tip message.
        boolean isShow = SPHelper.getInstance().getBoolean(RESERVE_HEADER_SHOW_KEY, false);
        if (!isShow) {
            reserveHeader = View.inflate(getContext(), R.layout.cloud_reserve_header, null);
            reserveHeader.setVisibility(View.GONE);
            reserveHeaderText = (TextView) reserveHeader.findViewById(R.id.header_text);
            reserveHeader.findViewById(R.id.header_close)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the header stores the flag so it never returns, detaches it
                            // from the list and redraws the adapter.
                            SPHelper.getInstance().setBoolean(RESERVE_HEADER_SHOW_KEY, true);
                            reserveList.removeHeaderView(reserveHeader);
                            reserveAdapter.notifyDataSetChanged();
                        }
                    });
            // The header is added before setAdapter, since ListView on older platform versions
            // rejects addHeaderView after an adapter is set.
            reserveList.addHeaderView(reserveHeader);
        }
        reserveList.setAdapter(reserveAdapter);

        notebookPage = View.inflate(getActivity(), R.layout.cloudbook_list_album, null);
        notebookPage.findViewById(R.id.loading_progressBar).setVisibility(View.VISIBLE);
        notebookList = (ListView) notebookPage.findViewById(R.id.list);
        notebookSortBar = (HorizontalScrollView) notebookPage.findViewById(R.id.hs_sort);
        ViewGroup llNotebookSort = (ViewGroup) notebookPage.findViewById(R.id.ll_sort);
        initNotebookSortBar(llNotebookSort);
        notebookAdapter = new CloudNotebookAdapter(getActivity());
        notebookAdapter.setStatusListener(notebookStatusListener);
        notebookAdapter.setLongClickListener(longClickListener);
        notebookAdapter.setAdapterListener(adapterListener);
        notebookAdapter.setPresenter(mPresenter);
        notebookList.setAdapter(notebookAdapter);

        // Fast scroll is enabled inside a try so a failure on some devices is only logged and does
        // not stop page setup.
        try {
            bookList.setFastScrollEnabled(true);
            albumList.setFastScrollEnabled(true);
            reserveList.setFastScrollEnabled(true);
        } catch (Exception e) {
            LOG.e(e);
        }

        pageViews.add(bookPage);
        pageViews.add(albumPage);

        pagerAdapter = new CloudAdapterViewPager(pageViews);
        // An offscreen limit of 4 keeps every page view alive, so the lists do not lose their
        // state when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // This listener is set on the strip rather than the pager; a scroll-state change hides the
        // keyboard and a page selection runs onPageSelectedHide.
        tabStrip.setDelegatePageListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int index) {
                hideKeyboard();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                onPageSelectedHide(index);
            }
        });

        tabStrip.setDelegateTabClickListener(new SlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int index) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page_type", "my_book");
                map.put("page_name", "我的书籍");
                map.put("page_key", "");
                map.put("cli_res_type", "tab");
                map.put("cli_res_name", pagerAdapter.getPageTitle(index).toString());
                map.put("cli_res_id", "");
                map.put("cli_res_pos", String.valueOf(index + 1));
                BEvent.clickEvent(map, true, null);
            }
        });
    }

    private void setPauseOnScrollListener(ListView listView) {
        // Connects each list's scroll direction to the strip slide: onScrollUp runs hideStrip and
        // onScrollDown runs showStrip.
        APP.setPauseOnScrollListener(listView, new ScrollDirectionListener(touchSlop) {
            @Override
            public void onScrollUp() {
                hideStrip();
            }

            @Override
            public void onScrollDown() {
                showStrip();
            }
        });
    }

    /**
     * The index is unused; every page change runs hideStrip, which slides the strip back to rest
     * if it is currently shifted up.
     */
    private void onPageSelectedHide(int index) {
        hideStrip();
    }

    /**
     * Worked example: nextInt(5) returning 3 gives (3 + 95) / 100 = 0.98; the result always stays
     * below 1, which keeps the loaded callbacks' "progress < 1" check true until data arrives.
     */
    private float getRandomProgress() {
        Random random = new Random();
        //95%-99%进度
        return (float) (random.nextInt(5) + 95) / 100f;
    }

    /**
     * Leaves edit mode on the given adapter: it animates away the edit bars, removes them, resets
     * list padding, clears the selection and unlocks the pager, then shows the sort bar again
     * unless search is open.
     */
    private void exitEditMode(final CloudListAdapter adapter) {

        // When the top bar is showing, the adapter reset waits until its 200 ms exit animation
        // ends; otherwise the adapter is reset immediately.
        if (topEditLayout != null && topEditLayout.isShown()) {
            AnimationHelper.animateAlphaTranslate(topEditLayout, 1f, 0f, 0,
                    -headerView.getHeight() - tabStrip.getHeight(), 200, new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Views are detached and their fields nulled, so a later long
                                    // press builds fresh bars and refreshBottomBar skips its work
                                    // while none exist.
                                    BookSHUtil.removeFromParent(topEditLayout);
                                    topEditLayout = null;
                                    BookSHUtil.removeFromParent(bottomNavLayout);
                                    bottomNavLayout = null;
                                    BookSHUtil.removeFromParent(bottomLayer);
                                    bottomLayer = null;
                                    getCurrentListView().setPadding(0, 0, 0, 0);
                                    adapter.isEditMode = false;
                                    adapter.notifyDataSetChanged();
                                    viewPager.setCanScroll(true);
                                    adapter.clearSelection();
                                }
                            });
                        }
                    });
        } else {
            adapter.isEditMode = false;
            adapter.notifyDataSetChanged();
            viewPager.setCanScroll(true);
            adapter.clearSelection();
        }

        // The bottom bar and shadow slide out in parallel with the top bar; they are removed by
        // the top bar's end runnable, not here.
        if (bottomNavLayout != null && bottomNavLayout.isShown()) {

            AnimationHelper.animateAlphaTranslate(bottomNavLayout, 1f, 0f, 0, bottomNavLayout.getHeight(), 200, null);
            AnimationHelper.animateAlphaTranslate(bottomLayer, 1f, 0f, 0, bottomLayer.getHeight() + bottomNavLayout.getHeight(), 200, null);
        }

        showCurrentHeaderIfIdle();
    }

    /**
     * Focusability is enabled before requestFocus so the edit field can take focus and receive the
     * soft keyboard; the manager is cached for hideKeyboard.
     */
    public void showKeyboard() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    /**
     * Does nothing until showKeyboard has fetched the input manager once; focus is cleared only
     * when the field is visible and focused.
     */
    public void hideKeyboard() {
        if (inputMethodManager != null && searchEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.isFocused())
                searchEdit.clearFocus();
        }
    }

    /**
     * Deletes the stored cloud book by path and then re-runs the presenter filter for the current
     * page with bookFilter; any exception is printed and swallowed.
     */
    private void deleteCloudBook(String filePath) {
        try {
            CloudBookManager.getInstance().delete(filePath);
            mPresenter.filterList(viewPager.getCurrentItem(), bookFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a cloud book with the cover animation when it is online or its file exists, remembers
     * it for refresh under the not-on-shelf filter, and always logs a read event.
     */
    private void openBook(CloudBook bookEntity, ImageView cover) {
        if (BookOfflineHelper.isOnlineRes(bookEntity.mResType) || FILE.isExist(bookEntity.getFilePath())) {
            // Blocks bookStatusListener for 200 ms before opening, so repeated taps cannot start
            // the animation twice.
            itemClickable = false;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    itemClickable = true;
                }
            }, 200);
            bookEntity.mIsInBookShelf = true;
            openItem(cover, bookEntity);
        }

        // Saved even when the open above was skipped; onResume then asks the presenter to refresh
        // this book.
        if (bookFilter == SORT_NOT_SHELF) {
            pendingReadBook = bookEntity;
        }

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "read");
        map.put("cli_res_name", bookEntity.getBookName());
        map.put("cli_res_id", bookEntity.getBookId());
        map.put("cli_res_pos", String.valueOf(cover.getTag(R.id.cloud_item_position)));
        map.put("block_type", "tab");
        map.put("block_name", pagerAdapter.getPageTitle(getCurrentTabIndex()).toString());
        map.put("block_id", "");
        map.put("block_pos", String.valueOf(getCurrentTabIndex() + 1));
        BEvent.clickEvent(map, true, null);
    }

    private void openNotebookCover(CloudNotebookBean bookEntity, ImageView cover) {
        openItem(cover, bookEntity);
    }

    /**
     * Builds the book sort menu once, with two items; every call re-selects the current
     * bookFilter. Each choice stores the new filter, asks the presenter to filter the current
     * page, and logs it.
     */
    private void initBookSortBar(ViewGroup viewGroup) {
        if (bookSortMenu == null) {
            bookSortMenu = new SortMenu(getActivity(), bookFilter);
            bookSortMenu.setItems(viewGroup, new String[]{"全部", "非书架"});
            bookSortMenu.initView();
            bookSortMenu.setListener(new SortMenu.SortMenuListener() {

                @Override
                public void onSelectNotOnShelf() {
                    bookFilter = SORT_NOT_SHELF;
                    mPresenter.filterList(viewPager.getCurrentItem(), bookFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectPurchased() {
                    bookFilter = SORT_PURCHASED;
                    mPresenter.filterList(viewPager.getCurrentItem(), bookFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectAll() {
                    bookFilter = SORT_ALL;
                    mPresenter.filterList(viewPager.getCurrentItem(), bookFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectUnpurchased() {
                    bookFilter = SORT_UNPURCHASED;
                    mPresenter.filterList(viewPager.getCurrentItem(), bookFilter);
                    sendSortClickEvent();
                }
            });
        }
        bookSortMenu.setSelected(bookFilter);
    }

    private void initAlbumSortBar(ViewGroup viewGroup) {
        if (albumSortMenu == null) {
            albumSortMenu = new SortMenu(getActivity(), bookFilter);
            albumSortMenu.setItems(viewGroup, new String[]{"全部", "非书架"});
            albumSortMenu.initView();
            albumSortMenu.setListener(new SortMenu.SortMenuListener() {
                @Override
                public void onSelectNotOnShelf() {
                    albumFilter = SORT_NOT_SHELF;
                    mPresenter.filterList(viewPager.getCurrentItem(), albumFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectPurchased() {
                    albumFilter = SORT_PURCHASED;
                    mPresenter.filterList(viewPager.getCurrentItem(), albumFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectAll() {
                    albumFilter = SORT_ALL;
                    mPresenter.filterList(viewPager.getCurrentItem(), albumFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectUnpurchased() {
                    albumFilter = SORT_UNPURCHASED;
                    mPresenter.filterList(viewPager.getCurrentItem(), albumFilter);
                    sendSortClickEvent();
                }
            });
        }
        albumSortMenu.setSelected(albumFilter);
    }

    private void initReserveSortBar(ViewGroup viewGroup) {
        if (reserveSortMenu == null) {
            // Three items here; "purchased" maps to FILTER_SHELF and "unpurchased" to
            // FILTER_NOT_SHELF, and the not-on-shelf callback does nothing.
            reserveSortMenu = new SortMenu(getActivity(), bookFilter);
            reserveSortMenu.setItems(viewGroup, new String[]{"全部", "已上架", "未上架"});
            reserveSortMenu.initView();
            reserveSortMenu.setListener(new SortMenu.SortMenuListener() {
                @Override
                public void onSelectNotOnShelf() {
                }

                @Override
                public void onSelectPurchased() {
                    reserveFilter = FILTER_SHELF;
                    mPresenter.filterList(viewPager.getCurrentItem(), reserveFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectAll() {
                    reserveFilter = FILTER_ALL;
                    mPresenter.filterList(viewPager.getCurrentItem(), reserveFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectUnpurchased() {
                    reserveFilter = FILTER_NOT_SHELF;
                    mPresenter.filterList(viewPager.getCurrentItem(), reserveFilter);
                    sendSortClickEvent();
                }
            });
        }
        reserveSortMenu.setSelected(reserveFilter);
    }

    private void initNotebookSortBar(ViewGroup viewGroup) {
        if (notebookSortMenu == null) {
            notebookSortMenu = new SortMenu(getActivity(), bookFilter);
            notebookSortMenu.setItems(viewGroup, new String[]{"按时间排序", "按书名排序", "非书架"});
            notebookSortMenu.initView();
            notebookSortMenu.setListener(new SortMenu.SortMenuListener() {
                @Override
                public void onSelectNotOnShelf() {
                }

                @Override
                public void onSelectPurchased() {
                    notebookFilter = FILTER_SHELF;
                    mPresenter.filterList(viewPager.getCurrentItem(), notebookFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectAll() {
                    notebookFilter = FILTER_ALL;
                    mPresenter.filterList(viewPager.getCurrentItem(), notebookFilter);
                    sendSortClickEvent();
                }

                @Override
                public void onSelectUnpurchased() {
                    notebookFilter = FILTER_NOT_SHELF;
                    mPresenter.filterList(viewPager.getCurrentItem(), notebookFilter);
                    sendSortClickEvent();
                }
            });
        }
        notebookSortMenu.setSelected(notebookFilter);
    }

    /**
     * Binds book data after a presenter load, dropping replies whose requestId is not the current
     * bookRequestId; success binds the list, failure shows the error view.
     */
    public void onBooksLoaded(final Cursor cursor, final List books, final boolean success, final int requestId) {
        if (requestId != bookRequestId)
            return;

        final boolean empty = (books == null || books.size() == 0);
        if (success) {
            final View loadingView = bookPage.findViewById(R.id.cloud_data_loading);
            final SmoothProgressArc progressArc = (SmoothProgressArc) loadingView
                    .findViewById(R.id.cloud_data_progress);
            // When the arc is still showing below 1, it is first animated to 1, and page update
            // plus data binding wait for the listener to see smoothProgress reach 1.
            if (loadingView.getVisibility() == View.VISIBLE && progressArc.getProgress() < 1.f) {
                progressArc.setProgressChangeListener(new SmoothProgressArc.ProgressChangeListener() {
                    @Override
                    public void onProgressChange(float smoothProgress) {
                        LOG.e("onProgressChange smoothProgress:" + smoothProgress);
                        if (smoothProgress >= 1.f) {
                            // The listener removes itself on first reaching 1, so the update and
                            // binding run once even if more progress events arrive.
                            progressArc.setProgressChangeListener(null);
                            updatePageState(TAB_BOOK, bookPage, success, empty);
                            bookAdapter.setData(books);
                            if (!empty) {
                                showNewUserGuide();
                            }
                        }
                    }
                });
                progressArc.setProgress(1.f);

            } else {
                updatePageState(TAB_BOOK, bookPage, success, empty);
                bookAdapter.setData(books);
                // The long-press guide appears only when at least one book is listed, and
                // showNewUserGuide further limits it to the book tab and to the first time.
                if (!empty) {
                    showNewUserGuide();
                }
            }
        } else {
            // On failure the old adapter data is kept; updatePageState hides the list and shows
            // the retry view.
            updatePageState(TAB_BOOK, bookPage, success, empty);
        }
    }

    /**
     * Sets the loading, error, list and no-result views of one page from the load result, and on
     * failure wires the error area to retry the load that matches the page.
     */
    private void updatePageState(final int index, final View page, boolean success, final boolean empty) {
        final MaterialProgressBar progressBar = (MaterialProgressBar) page.findViewById(R.id.loading_progressBar);

        final View loadingView = page.findViewById(R.id.cloud_data_loading);
        // The arc loader is hidden in every case; the retry path makes it visible again for the
        // book tab.
        loadingView.setVisibility(View.GONE);
        showHeaderBar(index);
        updateHeaderVisibility(index, empty);

        if (success) {
            page.findViewById(R.id.error).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if (!empty) {
                page.findViewById(R.id.list).setVisibility(View.VISIBLE);
                page.findViewById(R.id.llNotResult).setVisibility(View.GONE);
            } else {
                page.findViewById(R.id.list).setVisibility(View.GONE);
                View llNotResult = page.findViewById(R.id.llNotResult);
                llNotResult.setVisibility(View.VISIBLE);
                // The search variant of the empty state appears only while search is visible with
                // non-blank text. Example: text "  abc " is trimmed to "abc", shown in the prompt,
                // and the button searches the store for "abc".
                if (searchLayout.getVisibility() == View.VISIBLE &&
                        searchEdit.getText() != null && searchEdit.getText().toString().trim().length() > 0) {
                    llNotResult.findViewById(R.id.llNotResult_init).setVisibility(View.GONE);
                    llNotResult.findViewById(R.id.llNotResult_search).setVisibility(View.VISIBLE);

                    final String serach = searchEdit.getText().toString().trim();
                    String msg = String.format(APP.getString(R.string.search_no_data), serach);
                    ((TextView) llNotResult.findViewById(R.id.tv_prompt)).setText(msg);
                    View searchBt = llNotResult.findViewById(R.id.bt_search_to_bookcity);
                    searchBt.setVisibility(View.VISIBLE);
                    searchBt.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPresenter.searchInBookStore(searchEdit.getText().toString().trim());
                        }
                    });
                } else {
                    llNotResult.findViewById(R.id.llNotResult_init).setVisibility(View.VISIBLE);
                    llNotResult.findViewById(R.id.llNotResult_search).setVisibility(View.GONE);
                }
            }
            // Clearing the listener on success stops a stale retry handler from reloading when the
            // error area is tapped.
            page.findViewById(R.id.error_content).setOnClickListener(null);

        } else {

            // Book and album arcs are reset to 0 without animation, so a later retry can restart
            // them from a low value.
            if (index == TAB_BOOK || index == TAB_ALBUM) {
                SmoothProgressArc progressArc = (SmoothProgressArc) loadingView.findViewById(R.id.cloud_data_progress);
                progressArc.setProgress(0f, false);
            }


            page.findViewById(R.id.list).setVisibility(View.GONE);
            page.findViewById(R.id.llNotResult).setVisibility(View.GONE);
            page.findViewById(R.id.error).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Retry requires a network connection; it hides the error, shows the arc on the book
            // tab or the spinner on others, calls the loader that matches this page, and then
            // removes itself so one failure allows one retry.
            page.findViewById(R.id.error_content).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
                        APP.showToast(R.string.share_note_network_disconnect_tips);
                        return;
                    }

                    page.findViewById(R.id.error).setVisibility(View.GONE);

                    if (index == TAB_BOOK) {
                        loadingView.setVisibility(View.VISIBLE);
                        SmoothProgressArc progressArc = (SmoothProgressArc) loadingView
                                .findViewById(R.id.cloud_data_progress);
                        progressArc.setProgress(getRandomProgress());

                        EventMapData map = new EventMapData();
                        map.page_type = "my_book";
                        map.page_name = "我的书籍";
                        map.page_key = "";
                        map.cli_res_type = "load";
                        ArrayMap<String, String> ext = new ArrayMap<String, String>();
                        ext.put("status", "unload");
                        map.ext = ext;
                        Util.clickEvent(map);

                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.startProgressAnim();
                    }

                    // The load is chosen by comparing the page object itself, not by index.
                    if (page == albumPage) {
                        mPresenter.loadAlbums();
                    } else if (page == bookPage) {
                        mPresenter.loadBooks();
                    } else if (page == reservePage) {
                        mPresenter.loadReserves();
                    } else if (page == notebookPage) {
                        mPresenter.loadNotebooks();
                    }
                    page.findViewById(R.id.error_content).setOnClickListener(null);
                }
            });
        }
    }

    /**
     * Switches one page into spinner loading; an unknown type keeps bookPage.
     */
    public void showLoadingState(int type) {
        View loadingPage = bookPage;

        switch (type) {
            case TAB_BOOK:
                break;
            case TAB_ALBUM:
                loadingPage = albumPage;
                break;
            case TAB_RESERVE:
                loadingPage = reservePage;
                break;
            case TAB_NOTEBOOK:
                loadingPage = notebookPage;
                break;
        }

        if (loadingPage == null) {
            return;
        }

        MaterialProgressBar progressBar = (MaterialProgressBar) loadingPage.findViewById(R.id.loading_progressBar);

        // The spinner is restarted only when it is not already visible, so repeated calls do not
        // restart its animation.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startProgressAnim();
        }

        loadingPage.findViewById(R.id.error).setVisibility(View.GONE);
        loadingPage.findViewById(R.id.list).setVisibility(View.GONE);
        loadingPage.findViewById(R.id.llNotResult).setVisibility(View.GONE);

        loadingPage.findViewById(R.id.cloud_data_loading).setVisibility(View.GONE);
    }

    /**
     * Shows the tab's sort bar unless search is open, because search hides every sort bar.
     */
    private void showHeaderBar(int index) {
        View headerBar = getPageView(index);
        if (headerBar != null && !isSearchShown()) {
            headerBar.setVisibility(View.VISIBLE);
        }
    }

    private void updateHeaderVisibility(int index, boolean empty) {
        View headerBar = getPageView(index);
        int sortValue = getSortValueFor(headerBar);
        // Only filter value 0 hides the bar on an empty list. Example: bookFilter 0 with no books
        // hides it; bookFilter 3 with no books leaves it as showHeaderBar set it, so the user can
        // still switch filters.
        if (headerBar != null && sortValue == 0 && !isSearchShown()) {
            headerBar.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    private View getCurrentHeaderBar() {
        return getPageView(getCurrentTabIndex());
    }

    // sort bar of the given tab
    private View getPageView(int index) {
        // Any index other than the four tab constants falls back to the book sort bar.
        if (index == TAB_BOOK) {
            return bookSortBar;
        } else if (index == TAB_ALBUM) {
            return albumSortBar;
        } else if (index == TAB_RESERVE) {
            return reserveSortBar;
        } else if (index == TAB_NOTEBOOK) {
            return notebookSortBar;
        }
        return bookSortBar;
    }

    private void hideCurrentHeader() {
        View headerBar = getCurrentHeaderBar();
        if (headerBar == null) {
            return;
        }
        headerBar.setVisibility(View.GONE);
    }

    /**
     * Sort bars stay hidden while search is visible, because hideSearchBar restores them itself.
     */
    private void showCurrentHeaderIfIdle() {
        View headerBar = getCurrentHeaderBar();
        if (headerBar == null || isSearchShown()) {
            return;
        }
        headerBar.setVisibility(View.VISIBLE);
    }

    private void showAllSortBars() {
        if (bookSortBar != null) {
            bookSortBar.setVisibility(View.VISIBLE);
        }
        if (albumSortBar != null) {
            albumSortBar.setVisibility(View.VISIBLE);
        }
        if (reserveSortBar != null) {
            reserveSortBar.setVisibility(View.VISIBLE);
        }
        if (notebookSortBar != null) {
            notebookSortBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideAllSortBars() {
        if (bookSortBar != null) {
            bookSortBar.setVisibility(View.GONE);
        }
        if (albumSortBar != null) {
            albumSortBar.setVisibility(View.GONE);
        }
        if (reserveSortBar != null) {
            reserveSortBar.setVisibility(View.GONE);
        }
        if (notebookSortBar != null) {
            notebookSortBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the toolbar search button, the search bar and its text field, clear and done buttons,
     * and also attaches the scroll listeners to all four lists.
     */
    private void menuSearchButtonInit() {
        searchMenuButton = mToolbar.findViewById(R.id.menu_cloud_search_id);
        searchLayout = findViewById(R.id.search_layout);

        // Below API 16 the search bar starts INVISIBLE rather than GONE; isSearchShown counts only
        // VISIBLE, so it is still treated as closed.
        if (Build.VERSION.SDK_INT < 16) {
            searchLayout.setVisibility(View.INVISIBLE);
        }

        // A gradient theme window background shows through a transparent search bar; otherwise the
        // bar uses the title bar background.
        if (!ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient)) {
            searchLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        } else {
            searchLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // consume clicks on the search layout
        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        searchEdit = (EditText) findViewById(R.id.search_edit_id);
        // Cursor tinting sits in a try catching Throwable, so a failure only logs and leaves the
        // default cursor.
        try {
            Util.setCursorColor(searchEdit, ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
        } catch (Throwable t) {
            LOG.e(t);
        }

        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action only hides the keyboard, because the search already runs
                // on every text change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                } else
                    return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change toggles the clear button and runs searchCloud, so clearing the text
                // also runs a search with an empty string.
                String newText = s == null ? null : s.toString();
                if (newText != null && newText.length() != 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                }
                searchCloud(newText);
            }
        });

        // These listeners are attached here because the lists exist only after initPages, which
        // initViews runs first.
        setPauseOnScrollListener(bookList);
        setPauseOnScrollListener(albumList);
        setPauseOnScrollListener(reserveList);
        setPauseOnScrollListener(notebookList);

        searchClearButton = findViewById(R.id.search_clear_btn);
        searchClearButton.setVisibility(View.GONE);
        searchClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        searchButton = findViewById(R.id.search_tv);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
    }

    /**
     * Every list scrolls to the top before the new search starts. The search itself is posted to
     * the handler, so it runs after the current text-change dispatch, with the condition trimmed.
     */
    private void searchCloud(final String condition) {
        // 滚动到顶部
        scrollPageToTop(TAB_BOOK);
        scrollPageToTop(TAB_ALBUM);
        scrollPageToTop(TAB_RESERVE);
        scrollPageToTop(TAB_NOTEBOOK);
        // 开始搜索
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mPresenter.search(condition.trim());
            }
        });
    }

    /**
     * Jumps one tab's list to its first row; a null list is skipped.
     */
    public void scrollPageToTop(int index) {
        switch (index) {
            case TAB_BOOK:
                if (bookList != null) {
                    bookList.setSelection(0);
                }
                break;
            case TAB_ALBUM:
                if (albumList != null) {
                    albumList.setSelection(0);
                }
                break;
            case TAB_RESERVE:
                if (reserveList != null) {
                    reserveList.setSelection(0);
                }

            case TAB_NOTEBOOK:
                if (notebookList != null) {
                    notebookList.setSelection(0);
                }
                break;
        }
    }

    /**
     * 显示搜索栏
     */
    private void showSearchBar() {
        // 显示搜索栏视图
        searchLayout.setVisibility(View.VISIBLE);
        hideAllSortBars();
        // edit缩放动画
        int pivotX = searchEdit.getWidth() <= 0 ? DeviceInfor.DisplayWidth()
                - Util.dipToPixel(getContext(), 106)
                : searchEdit.getWidth();
        // Before the edit field has been laid out its width is 0, so the pivot falls back to the
        // display width minus 106 dp; the field then grows from that right-side pivot over 300 ms.
        ObjectAnimator objectAnimatorEdit = ObjectAnimator.ofFloat(searchEdit,
                "scaleX", 0.0f, 1.0f);
        searchEdit.setPivotX(pivotX);
        searchEdit.setPivotY(0);
        objectAnimatorEdit.setDuration(300);
        objectAnimatorEdit.setInterpolator(new DecelerateInterpolator());
        objectAnimatorEdit.start();
        // searchLayout淡入动画
        ObjectAnimator objectAnimatorSearchLayout = ObjectAnimator.ofFloat(
                searchLayout, "alpha", 0.0f, 1.0f);
        objectAnimatorSearchLayout.setDuration(300);
        objectAnimatorSearchLayout.start();

        searchButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimatorSearchBtn = ObjectAnimator.ofFloat(searchButton,
                "alpha", 0.f, 1.0f);
        objectAnimatorSearchBtn.setDuration(300);
        objectAnimatorSearchBtn.start();
        // 延时后给searchEdit获取焦点并弹出软键盘
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchMenuButton.setVisibility(View.INVISIBLE);
            }
        }, 200);
        // The menu button hides after 200 ms and the keyboard opens after 300 ms, once the 300 ms
        // scale and fade have played.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 300);

        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "search");
        BEvent.clickEvent(map, true, null);
    }

    /**
     * 隐藏搜索栏
     */
    private void hideSearchBar() {

        // Returns at once when the bar is not shown, so repeated back presses do not replay the
        // exit animation.
        if (searchLayout == null || !searchLayout.isShown()) {
            return;
        }
        // edit缩放动画
        ObjectAnimator objectAnimatorEdit = ObjectAnimator.ofFloat(searchEdit,
                "scaleX", 1.0f, 0.0f);
        searchEdit.setPivotX(searchEdit.getWidth());
        searchEdit.setPivotY(0);
        objectAnimatorEdit.setDuration(300);
        objectAnimatorEdit.setInterpolator(new DecelerateInterpolator());
        objectAnimatorEdit.start();
        // searchLayout渐变动画
        ObjectAnimator objectAnimatorSearchLayout = ObjectAnimator.ofFloat(
                searchLayout, "alpha", 1.0f, 0.0f);
        objectAnimatorSearchLayout.setDuration(300);
        objectAnimatorSearchLayout.start();


        searchMenuButton.setVisibility(View.VISIBLE);
        // 隐藏键盘
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After the 300 ms exit animation, any text is cleared, which through the watcher
                // re-runs an empty search; then the bar is set GONE and the keyboard hidden.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    searchEdit.setText("");
                }
                searchLayout.setVisibility(View.GONE);
                hideKeyboard();
            }
        }, 300);

        // Sort bars come back immediately, while isSearchShown stays true until the delayed
        // runnable sets the search bar GONE.
        showAllSortBars();
    }

    /**
     * 返回排序bar对应页面当前的排序方式，未知时返回 -1
     */
    private int getSortValueFor(View headerBar) {
        // Example: passing albumSortBar returns albumFilter; a view that is none of the four sort
        // bars returns -1.
        if (headerBar == null)
            return -1;

        if (headerBar == bookSortBar) {
            return bookFilter;
        } else if (headerBar == albumSortBar) {
            return albumFilter;
        } else if (headerBar == reserveSortBar) {
            return reserveFilter;
        } else if (headerBar == notebookSortBar) {
            return notebookFilter;
        }

        return -1;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Logs the page-show event on each view creation, then inflates the layout with no parent,
        // which the lint suppression covers.
        super.onCreateView(inflater, container, savedInstanceState);

        Map<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "show");
        BEvent.showEvent(map, true, null);

        return inflater.inflate(R.layout.cloud_browser_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // coverInset is computed before initViews so it is ready before any row tap can reach
        // openItem.
        coverInset = Util.dipToPixel(APP.getAppContext(), 3);
        initViews();
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cloud_search_id:
                // Rapid repeat taps are consumed without reopening the search bar.
                if (Util.inQuickClick()) {
                    return true;
                }
                BEvent.event("cldshelf_search");
                showSearchBar();
                return true;
        }
        return super.onToolMenuItemClick(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onBackPress() {
        // Back is consumed while the open-book view is showing, then leaves edit mode, then closes
        // search, and only after those falls through to the base class.
        if (openBookView != null && openBookView.isShown()) {
            return true;
        }

        if (getCurrentAdapter().isEditMode) {
            exitEditMode(getCurrentAdapter());
            return true;
        }

        if (searchLayout != null && searchLayout.isShown()) {
            hideSearchBar();
            return true;
        }

        return super.onBackPress();
    }

    @Override
    public void onNavigationClick(View v) {
        if (searchLayout != null && searchLayout.isShown()) {
            hideSearchBar();
        } else {
            super.onNavigationClick(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // openItem calls BookOpener.open with request code 4, so returning with that code, or with
        // 37120, plays the closing half of the cover animation.
        if (requestCode == 4 || requestCode == 37120) {
            finishOpenAnimation();
        }
    }

    /**
     * Shows a one-time dimmed overlay on the book tab that leaves the first book row uncovered and
     * points at it with a long-press hint; tapping the overlay removes it.
     */
    private void showNewUserGuide() {
        if (getCurrentTabIndex() != TAB_BOOK) {
            return;
        }
        boolean b = SPHelperTemp.getInstance().getBoolean("guideNew14", false);
        if (b) {
            return;
        }
        // The flag is saved before the overlay is built, so the guide is never shown again even if
        // this screen closes before it is dismissed.
        SPHelperTemp.getInstance().setBoolean("guideNew14", true);
        int offset = getActivity().getResources().getDimensionPixelSize(R.dimen.cloud_book_shelf_top_offset);
        final RelativeLayout root = new RelativeLayout(getActivity());

        int bookH = getActivity().getResources().getDimensionPixelSize(R.dimen.cloud_item_book_height);
        View header = new View(getActivity());
        header.setBackgroundColor(0x99000000);
        // Example: header 150, strip 90, offset 20 and book row 300 give a top dim band 260 px
        // tall and a bottom dim band from 560 px down, leaving 260–560 clear.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                headerView.getHeight() + tabStrip.getHeight() + offset);
        root.addView(header, params);

        View footer = new View(getActivity());
        footer.setBackgroundColor(0x99000000);
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = headerView.getHeight() + bookH + tabStrip.getHeight() + offset;
        root.addView(footer, params);

        ImageView imageView = new ImageView(getActivity());
        imageView.setId(R.id.guide_text);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.cloud_long_click);
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(getActivity(), 96));
        // The hint image is centred on the bottom edge of the first row: with the numbers above
        // and a 96 dp image of 192 px, the top margin is 150 + 300 − 96 + 90 = 444.
        lp12.topMargin = headerView.getHeight() + bookH - lp12.height
                / 2 + tabStrip.getHeight();
        lp12.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root.addView(imageView, lp12);

        TextView textGuide = new TextView(getActivity());
        textGuide.setTextSize(16);
        textGuide.setGravity(Gravity.CENTER);
        textGuide.setTextColor(getResources().getColor(R.color.color_fffcfcfc));
        textGuide.setText(getActivity().getString(R.string.cloud_guide_long_click));
        RelativeLayout.LayoutParams lpTextGuide = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTextGuide.addRule(RelativeLayout.BELOW, imageView.getId());
        lpTextGuide.topMargin = Util.dipToPixel2(getActivity(), 16);
        root.addView(textGuide, lpTextGuide);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout.addView(root, lp);

        root.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rootLayout.removeView(root);
            }
        });
    }

    /**
     * Three dp, in pixels, trimmed from the cover on each side; it sets the animation's start
     * point and shrinks its size.
     */
    public int coverInset;

    /**
     * Opens a cloud item: first it tries a direct open by numeric book id, otherwise it plays the
     * cover-to-reader animation and opens the item when it ends, or opens at once when no usable
     * cover bitmap exists.
     */
    public void openItem(ImageView cover, CloudItem item) {
        try {
            if (!(item instanceof CloudNotebookBean)) {
                // A non-numeric id throws NumberFormatException, which is logged below, and the
                // item then takes the animated path.
                int bookID = Integer.parseInt(item.getBookId());
                if (BookOpener.openDirect(getActivity(), bookID, item.getFilePath(), -1)) {
                    // move the file path under the current storage root and save it
                    if (bookID > 0 && !item.getFilePath().contains("com.vellelor.xincao.only.sk")) {
                        CloudBook clBook = (CloudBook) item;
                        // After a direct open, the stored path is rebuilt under the current
                        // storage root from its "iReader" segment onward; for example R plus
                        // ".../old/iReader/books/1.epub" becomes R followed by
                        // "iReader/books/1.epub". Paths containing the fixed marker substring are
                        // left alone.
                        clBook.mFilePath = BookDirProvider.getStorageRoot()
                                + clBook.mFilePath.substring(clBook.mFilePath.indexOf("iReader"));
                        CloudBookManager.getInstance().saveBooks(Arrays.asList(new CloudBook[]{clBook}));
                    }
                    return;
                }
            }
        } catch (NumberFormatException e) {
            LOG.E("CloudFragment", "", e);
        }

        int[] location = new int[2];
        cover.getLocationInWindow(location);

        int statusBarH = 0;
        if (!(((ActivityBase) getActivity()).isTransparentStatusBarAble())) {
            statusBarH = Util.getStatusBarHeight();
        }
        // Window coordinates include the status bar unless the activity draws under it, so its
        // height is subtracted to match the animation view's coordinates.
        location[1] -= statusBarH;

        // The start point is saved for finishOpenAnimation, which returns the book to the same
        // spot.
        touchPoint.x = location[0] + coverInset;
        touchPoint.y = location[1] + coverInset;

        float coverX = location[0] + coverInset;
        float coverY = location[1] + coverInset;

        // For a book of resource type 0, related audio info is fetched ahead of opening.
        if (item instanceof CloudBook) {
            if (((CloudBook) item).mResType == 0) {
                PluginRely.fetchSameAudioInfo(item.getBookId());
            }
        }

        // A book with no cover drawable, no cover bitmap or a recycled bitmap opens without
        // animation; notebooks skip this check and take their bitmap from the cover's background.
        if ((cover == null
                || cover.getDrawable() == null
                || ((DrawableCover) cover.getDrawable()).getCoverDrawable() == null
                || ((DrawableCover) cover.getDrawable()).getCoverDrawable().getBitmap().isRecycled())
                && (!(item instanceof CloudNotebookBean))) {
            BookOpener.open(item, getActivity(), 4);
            return;
        }

        Bitmap coverBmp = item instanceof CloudNotebookBean ?
                ((DrawableCover) cover.getDrawable()).getBackground()
                : ((DrawableCover) cover.getDrawable()).getCoverDrawable().getBitmap();

        // The animation view is created once and added to the fragment's root, and later opens
        // reuse it.
        if (openBookView == null) {
            openBookView = new OpenBookView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getView()).addView(openBookView, layoutParams);
        }
        // Example: a 200×280 px cover with a 6 px inset animates a 188×262 px image from the
        // cover's window corner plus 6 px; the reader opens when it ends.
        openBookView.startAnim(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                BookOpener.open(item, getActivity(), 4);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }, coverBmp, cover.getWidth() - coverInset * 2, cover.getHeight() - coverInset * 3, coverX, coverY, item.getFilePath());
    }

    /**
     * Plays the closing animation back to touchPoint using the shelf book image size, then frees
     * the view's cached bitmap; it does nothing if no open ever happened.
     */
    private void finishOpenAnimation() {
        if (openBookView == null) {
            return;
        }
        openBookView.setFirstPoint(touchPoint);
        openBookView.endAnim(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                openBookView.clearCache();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }, null, BookImageView.mImageViewWidth - coverInset * 2, BookImageView.mImageViewHeight - coverInset * 3, null);
    }

    /**
     * Notebook results are dropped when the request id is stale or when the "is_show_notebook"
     * temp flag is false, so the notebook page stays in its loading state.
     */
    public void onNotebooksLoaded(final List<CloudNotebookBean> notebooks, final boolean success, final boolean isNetLoading, final int requestId) {
        if (requestId != notebookRequestId)
            return;

        if (!SPHelperTemp.getInstance().getBoolean("is_show_notebook", false)) {
            return;
        }

        final boolean empty = (notebooks == null || notebooks.size() == 0);

        updatePageState(TAB_NOTEBOOK, notebookPage, success, empty);
        // A failed or null result changes only the page state and keeps the previous adapter data.
        if (success && notebooks != null) {
            notebookAdapter.setData(notebooks);
        }
    }

    /**
     * Has no request-id gate; onReserveLoadedWithTag adds that check for callers that pass an id.
     */
    public void onReserveLoaded(CloudReserveBean cloudBean, boolean success) {
        boolean empty = (cloudBean == null || cloudBean.mBookList == null || cloudBean.mBookList.size() == 0);

        updatePageState(TAB_RESERVE, reservePage, success, empty);

        if (success && cloudBean != null && cloudBean.mBookList != null) {

            // The tip shows only when the server sent a message, the header was never dismissed,
            // and the header was inflated at startup.
            if (!TextUtils.isEmpty(cloudBean.mTipMessage)) {
                boolean isShow = SPHelper.getInstance().getBoolean(RESERVE_HEADER_SHOW_KEY, false);
                if (!isShow && reserveHeader != null && reserveHeaderText != null) {
                    reserveHeader.setVisibility(View.VISIBLE);
                    reserveHeaderText.setText(cloudBean.mTipMessage);
                }
            }

            reserveAdapter.setData(cloudBean.mBookList);
        }
    }

    /**
     * Same flow as onBooksLoaded for albums: it drops stale ids and finishes the arc before
     * binding, but never shows the user guide.
     */
    public void onAlbumsLoaded(final List<CloudAlbum> albums, final boolean success, final int requestId) {
        if (requestId != albumRequestId)
            return;

        final boolean empty = (albums == null || albums.isEmpty());
        if (success) {
            final View loadingView = albumPage.findViewById(R.id.cloud_data_loading);
            final SmoothProgressArc progressArc = (SmoothProgressArc) loadingView
                    .findViewById(R.id.cloud_data_progress);
            if (loadingView.getVisibility() == View.VISIBLE && progressArc.getProgress() < 1.f) {
                progressArc.setProgressChangeListener(new SmoothProgressArc.ProgressChangeListener() {
                    @Override
                    public void onProgressChange(float smoothProgress) {
                        if (smoothProgress >= 1.f) {
                            progressArc.setProgressChangeListener(null);
                            updatePageState(TAB_ALBUM, albumPage, success, empty);
                            albumAdapter.setData(albums);
                        }
                    }
                });
                progressArc.setProgress(1.f);
            } else {
                updatePageState(TAB_ALBUM, albumPage, success, empty);
                albumAdapter.setData(albums);
            }
        } else {
            updatePageState(TAB_ALBUM, albumPage, success, empty);
        }
    }


    /**
     * Updates the on-screen book row whose file path equals fileKey, then either removes it under
     * the not-on-shelf book filter or redraws it in place.
     */
    public void updateBookState(String fileKey, boolean state) {
        ListView listView = bookList;
        CloudListAdapter adapter = listView == null ? null : (CloudListAdapter) listView
                .getAdapter();
        if (adapter == null)
            return;

        // Only rows currently attached to the list are scanned, so a book scrolled off screen is
        // not changed here.
        int cnt = listView.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = listView.getChildAt(i);
            CloudBook book = (CloudBook) child.getTag();
            if (book == null)
                continue;
            if (book.getFilePath().equals(fileKey)) {
                // Serial epubs take status 4 on success and 1 on failure; other books take 4,
                // unless the change failed and the download manager has an entry, whose status is
                // used instead.
                if (book.isEpubSerial()) {
                    if (state) {
                        book.mDownStatus = 4;
                    } else {
                        book.mDownStatus = 1;
                    }
                } else {
                    DOWNLOAD_INFO download = DownloadManager2.getInstance().getDownloadInfo(fileKey);

                    book.mDownStatus = 4;

                    if (!state && download != null) {
                        book.mDownStatus = download.downloadStatus;
                    }
                }
                CloudListAdapter.ListViewHolderTag tag = (CloudListAdapter.ListViewHolderTag) child
                        .getTag(R.id.tag_key);
                if (tag != null) {
                    // On the book tab getTabFilterType returns 3, so the row is removed only while
                    // bookFilter is SORT_NOT_SHELF; otherwise it is updated at the position kept
                    // in the row's holder tag.
                    if (getCurrentTabIndex() == TAB_BOOK && bookFilter == getTabFilterType()) {
                        adapter.removeItem(book);
                    } else {
                        adapter.updateItem(tag.position, book);
                    }
                }
                // Stops at the first matching row; rows with a duplicate path are left as they
                // were.
                break;
            }
        }
    }

    /**
     * Notebook form of updateBookState: success sets status 4, failure 1, and the row is removed
     * only on the notebook tab with notebookFilter FILTER_NOT_SHELF.
     */
    public void updateNotebookState(String fileKey, boolean state) {
        ListView listView = notebookList;
        CloudListAdapter adapter = listView == null ? null : (CloudListAdapter) listView
                .getAdapter();
        if (adapter == null)
            return;

        int cnt = listView.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = listView.getChildAt(i);
            CloudNotebookBean book = (CloudNotebookBean) child.getTag();
            if (book == null)
                continue;
            if (book.getFilePath().equals(fileKey)) {
                if (state) {
                    book.mDownStatus = 4;
                } else {
                    book.mDownStatus = 1;
                }
                CloudListAdapter.ListViewHolderTag tag = (CloudListAdapter.ListViewHolderTag) child
                        .getTag(R.id.tag_key);
                if (tag != null) {
                    if (getCurrentTabIndex() == TAB_NOTEBOOK && notebookFilter == getTabFilterType()) {
                        adapter.removeItem(book);
                    } else {
                        adapter.updateItem(tag.position, book);
                    }
                }
                break;
            }
        }
    }

    public void onReserveLoadedWithTag(CloudReserveBean cloudBean, boolean success, int requestId) {
        if (requestId != reserveRequestId)
            return;
        onReserveLoaded(cloudBean, success);
    }


    /**
     * Returns the filter value that means "not on shelf" for the current page: 3 on page 0, 2 on
     * pages 1 and 3, and 0 elsewhere, which never matches a row removal on the reserve page.
     */
    public int getTabFilterType() {
        if (viewPager.getCurrentItem() == 0) {
            return 3;
        } else if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 3) {
            return 2;
        }
        return 0;
    }

    /**
     * 根据当前显示的页面返回对应的页面View
     */
    public View getCurrentPageRoot() {

        int index = getCurrentTabIndex();

        if (index == 0) {
            return bookPage;
        } else if (index == 1) {
            return albumPage;
        } else if (index == 2) {
            return reservePage;
        } else if (index == 3) {
            return notebookPage;
        }

        // Any other index falls back to the book page.
        return bookPage;
    }

    /**
     * Returns 0 before the pager exists, so early callers get the book tab.
     */
    public int getCurrentTabIndex() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public CloudListAdapter getCurrentAdapter() {
        int index = getCurrentTabIndex();

        if (index == 0) {
            return bookAdapter;
        } else if (index == 1) {
            return albumAdapter;
        } else if (index == 2)
            return reserveAdapter;
        else if (index == 3)
            return notebookAdapter;

        // Any other index falls back to the book adapter.
        return bookAdapter;
    }

    public ListView getCurrentListView() {
        int index = getCurrentTabIndex();

        if (index == TAB_BOOK) {
            return bookList;
        } else if (index == TAB_ALBUM) {
            return albumList;
        } else if (index == 2)
            return reserveList;
        else if (index == 3)
            return notebookList;

        return bookList;
    }

    /**
     * 获取我的云书架页面指定的排序方式
     */
    public int getBookFilter() {
        return this.bookFilter;
    }

    public int getAlbumFilter() {
        return this.albumFilter;
    }

    public int getReserveFilter() {
        return this.reserveFilter;
    }

    public int getNotebookFilter() {
        return this.notebookFilter;
    }

    /**
     * 标记笔记本已上架
     */
    public void markNotebookOnShelf(String fileKey) {
        // Marks only the first notebook whose path matches; with no data it returns without
        // change.
        List<CloudNotebookBean> notebooks = notebookAdapter.getData();
        if (notebooks == null || notebooks.size() == 0)
            return;

        for (CloudNotebookBean book : notebooks) {
            if (book.getFilePath().equals(fileKey)) {
                book.mIsInBookShelf = true;
                break;
            }
        }
    }

    /**
     * Reports list scroll direction from changes in the first visible position and, within one
     * position, from changes in the first child's top larger than scrollThreshold.
     */
    public abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {
        /**
         * Index and top offset of the first visible row at the last scroll callback; they start at
         * 0.
         */
        public int lastFirstVisible;
        public int lastChildTop;

        public int scrollThreshold;

        public abstract void onScrollUp();

        public abstract void onScrollDown();

        public ScrollDirectionListener(int threshold) {
            super();
            this.scrollThreshold = threshold;
        }

        /**
         * Returns 0 when the list has no children.
         */
        private int getFirstChildTop(AbsListView view) {
            int lastChildTop = 0;
            if (view != null && view.getChildAt(0) != null) {
                lastChildTop = view.getChildAt(0).getTop();
            }
            return lastChildTop;
        }

        private boolean isSameFirstItem(int firstVisibleItem) {
            boolean isSame = (firstVisibleItem == lastFirstVisible) ? true : false;
            return isSame;
        }

        public void setScrollThreshold(int scrollThreshold) {
            this.scrollThreshold = scrollThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Empty lists never report a direction.
            if (totalItemCount == 0)
                return;

            if (isSameFirstItem(firstVisibleItem)) {
                int newChildTop = getFirstChildTop(view);
                // Example: threshold 8, last top 0, new top −12: the gap 12 exceeds 8 and 0 > −12,
                // so onScrollDown runs.
                boolean isSignificantDelta = Math.abs(lastChildTop - newChildTop) > scrollThreshold;
                if (isSignificantDelta) {
                    if (lastChildTop > newChildTop) {
                        onScrollDown();
                    } else {
                        onScrollUp();
                    }
                }
                // The top is stored on every call, so a slow scroll with steps below the threshold
                // never fires.
                lastChildTop = newChildTop;
            } else {
                // Example: first visible going from 3 to 4 runs onScrollDown, from 4 to 3 runs
                // onScrollUp.
                if (firstVisibleItem > lastFirstVisible) {
                    onScrollDown();
                } else {
                    onScrollUp();
                }
                lastChildTop = getFirstChildTop(view);
                lastFirstVisible = firstVisibleItem;
            }
        }
    }

    /**
     * Result codes handled by resultCallback are 1 and 2; others are ignored.
     */
    public interface ResultCallback {
        void onResult(int result);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handled codes return true without reaching the base class; unhandled codes set ret false
        // and go to super.handleMessage.
        boolean ret = true;
        switch (msg.what) {
            case 70000:
                String fileKey = (String) msg.obj;
                // A null path becomes an empty string before deletion.
                deleteCloudBook(fileKey != null ? fileKey : "");
                break;
            case 122:
                updateBookState((String) msg.obj, true);
                break;
            case 920001:
                updateBookState((String) msg.obj, msg.arg1 == 1);
                break;
            case 124:
                updateBookState((String) msg.obj, false);
                break;
            case 920022:
                updateNotebookState((String) msg.obj, true);
                break;
            case 920045:
                itemClickable = true;
                finishOpenAnimation();
                break;
            case 920024:
                updateNotebookState((String) msg.obj, false);
                break;
            case 920025:
                markNotebookOnShelf((String) msg.obj);
                break;

            case 920016:
                // Shelf-add notice: the row kind is chosen by the object's runtime class, and
                // anything else is ignored.
                if ((msg.obj != null) && (msg.obj instanceof CloudItem)) {
                    if (msg.obj instanceof CloudBook) {
                        CloudBook book = (CloudBook) msg.obj;
                        // The row is removed only under the not-on-shelf filter and while search
                        // is closed, so search results keep the item.
                        if (bookFilter == SORT_NOT_SHELF && !isSearchShown()) {
                            bookAdapter.removeItem(book);
                        }

                        List<CloudBook> list = new ArrayList<CloudBook>();
                        book.mIsAsset = 1;
                        // Example: a stored maximum update time of 5000 gives this book 5001, one
                        // above every stored book, before the book is written back with its asset
                        // flag set.
                        book.mUpdateTime = CloudBookStore.getInstance().getMaxUpdateTime() + 1;
                        list.add(book);
                        CloudBookStore.getInstance().insertOrUpdate(list);
                    } else if (msg.obj instanceof CloudReserveBean.ReserveBook) {
                        CloudReserveBean.ReserveBook rev = (CloudReserveBean.ReserveBook) msg.obj;
                        // Clearing the tip and state text and redrawing is all a reserve book
                        // gets; it is not written to a store here.
                        rev.shelfTip = ("");
                        rev.shelfState = ("");

                        reserveAdapter.notifyDataSetChanged();

                    } else if (msg.obj instanceof CloudAlbum) {
                        CloudAlbum album = (CloudAlbum) msg.obj;
                        if (albumFilter == SORT_NOT_SHELF && !isSearchShown()) {
                            albumAdapter.removeItem(album);
                        }

                        List<CloudAlbum> list = new ArrayList<CloudAlbum>();
                        album.flagAsset = 1;
                        // Same rule as books: download time one above the stored maximum, asset
                        // flag 1, then insert or update.
                        album.downloadTime = CloudAlbumStore.getInstance().getMaxDownloadTime() + 1;
                        list.add(album);
                        CloudAlbumStore.getInstance().insertOrUpdate(list);
                    }
                }
                break;
            default:
                ret = false;
                break;
        }
        // Returns true for handled codes, otherwise the base class result.
        return ret || super.handleMessage(msg);
    }

    /**
     * Runs only while the bottom bar exists, and in that state topEditLayout exists too, since
     * both are created in the long-click handler and cleared together in exitEditMode.
     */
    private void refreshBottomBar() {
        if (bottomNavLayout != null) {

            if (selectedCount == 0) {
                bottomNavLayout.setCountText(String.valueOf(0));
                bottomNavLayout.getAddShelfButton().setEnabled(false);
                bottomNavLayout.getDeleteButton().setEnabled(false);
            } else {
                bottomNavLayout.setCountText(String.valueOf(selectedCount));
                // Add-to-shelf is enabled only when selectedCount exceeds the second count
                // reported by the adapter; delete is enabled for any selection.
                bottomNavLayout.getAddShelfButton().setEnabled(selectedCount > selectableCount);
                bottomNavLayout.getDeleteButton().setEnabled(true);
            }

            boolean isSelectAll = false;

            // Example: 5 rows with 5 selected shows the cancel-select-all label; with 0 rows the
            // label stays select-all.
            int count = getCurrentAdapter() == null ? 0 : getCurrentAdapter().getCount();
            if (count > 0) {
                isSelectAll = selectedCount == count;
            }

            if (isSelectAll) {
                topEditLayout
                        .setSelectText(APP.getString(R.string.public_cancel_select_all));
            } else {
                topEditLayout.setSelectText(APP.getString(R.string.public_select_all));
            }
        }
    }

    @Override
    public boolean isUseToolbar() {
        return true;
    }

    /**
     * Only VISIBLE counts, so the INVISIBLE bar used below API 16 and the bar during its 300 ms
     * exit are handled differently: the first reads as closed, the second still as open.
     */
    public boolean isSearchShown() {
        return searchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Creates a fresh AnimatorSet for each hideStrip and showStrip run and keeps it in the field.
     */
    private AnimatorSet getStripAnimatorSet() {
        stripAnimatorSet = new AnimatorSet();
        return stripAnimatorSet;
    }

    private void hideStrip() {
        // A request arriving while a slide runs is dropped, not queued.
        if (isAnimating) {
            return;
        }
        // Runs only when the strip is shifted up. Example: a 90 px strip at −90 slides to 0 over
        // 300 ms along with its shadow, and the pager moves from stripHeight − 90 to stripHeight.
        if (tabStrip != null && tabStrip.getTranslationY() < 0) {
            AnimatorSet animatorSet = getStripAnimatorSet();
            // Each run gets a fresh AnimatorSet. Listeners are cleared before new ones are added
            // so none carry over.
            animatorSet.removeAllListeners();
            ObjectAnimator stripAnimator = ObjectAnimator.ofFloat(tabStrip, "translationY", -tabStrip.getHeight(), 0);
            ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(shadowView, "translationY", -tabStrip.getHeight(), 0);
            // The pager follows the strip's animated value each frame, so no gap opens between
            // strip and list.
            stripAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float YTranslation = (float) animation.getAnimatedValue();
                    viewPager.setTranslationY(stripHeight + YTranslation);
                }
            });
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimating = false;
                }
            });
            // Strip and shadow animate as one set, so the isAnimating listener brackets both.
            animatorSet.playTogether(stripAnimator, shadowAnimator);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
    }

    private void showStrip() {
        if (isAnimating) {
            return;
        }
        // Runs only when the strip rests at 0 or lower; it slides strip and shadow up by the
        // strip's height over 300 ms, and the pager moves from stripHeight to stripHeight minus
        // that height.
        if (tabStrip != null && tabStrip.getTranslationY() >= 0) {
            AnimatorSet animatorSet = getStripAnimatorSet();
            animatorSet.removeAllListeners();
            ObjectAnimator stripAnimator = ObjectAnimator.ofFloat(tabStrip, "translationY", 0, -tabStrip.getHeight());
            ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(shadowView, "translationY", 0, -tabStrip.getHeight());
            stripAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float YTranslation = (float) animation.getAnimatedValue();
                    viewPager.setTranslationY(stripHeight + YTranslation);
                }
            });
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isAnimating = false;
                }
            });
            animatorSet.playTogether(stripAnimator, shadowAnimator);
            animatorSet.setDuration(300);
            animatorSet.start();
        }
    }

    /**
     * Logs a sort selection, using the label that matches the current page's filter value; an
     * unmatched value or page logs an empty name.
     */
    private void sendSortClickEvent() {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", "my_book");
        map.put("page_name", "我的书籍");
        map.put("page_key", "");
        map.put("cli_res_type", "select_item");

        String filterName = "";

        // Book and album share one set of four labels, reserve uses three, and notebook uses its
        // own three.
        switch (viewPager.getCurrentItem()) {
            case 0:
                if (bookFilter == 0) {
                    filterName = "全部";
                } else if (bookFilter == 1) {
                    filterName = "已购买";
                } else if (bookFilter == 2) {
                    filterName = "未购买";
                } else if (bookFilter == 3) {
                    filterName = "非书架";
                }

                break;
            case 1:
                if (albumFilter == 0) {
                    filterName = "全部";
                } else if (albumFilter == 1) {
                    filterName = "已购买";
                } else if (albumFilter == 2) {
                    filterName = "未购买";
                } else if (albumFilter == 3) {
                    filterName = "非书架";
                }
                break;
            case 2:
                if (reserveFilter == 0) {
                    filterName = "全部";
                } else if (reserveFilter == 1) {
                    filterName = "已上架";
                } else if (reserveFilter == 2) {
                    filterName = "未上架";
                }
                break;
            case 3:
                if (notebookFilter == 0) {
                    filterName = "按时间排序";
                } else if (notebookFilter == 1) {
                    filterName = "按名称排序";
                } else if (notebookFilter == 2) {
                    filterName = "非书架";
                }
                break;
        }

        map.put("cli_res_name", filterName);
        map.put("cli_res_id", "");
        map.put("cli_res_pos", "");
        map.put("block_type", "tab");
        map.put("block_name", pagerAdapter.getPageTitle(getCurrentTabIndex()).toString());
        map.put("block_id", "");
        map.put("block_pos", String.valueOf(getCurrentTabIndex() + 1));

        BEvent.clickEvent(map, true, null);
    }

    /**
     * Only the header background is re-themed here; the strip and search bar keep the backgrounds
     * set at creation.
     */
    @Override
    public void onThemeChanged(boolean prepare) {
        super.onThemeChanged(prepare);
        headerView.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    @Override
    public void onResume() {
        // Clears any tap block left over from an open that did not finish before the user
        // returned.
        itemClickable = true;
        super.onResume();
        // The pending book is refreshed once and then cleared, so later resumes do not refresh it
        // again.
        if (pendingReadBook != null) {
            mPresenter.refreshReadItem(pendingReadBook);
            pendingReadBook = null;
        }
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden while the edit field still exists, before the base class tears
        // down.
        hideKeyboard();
        super.onDestroy();
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean canRecyle() {
        return false;
    }
}
