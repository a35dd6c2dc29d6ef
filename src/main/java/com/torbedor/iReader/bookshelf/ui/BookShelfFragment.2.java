package com.torbedor.iReader.bookshelf.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import booktable.BookContent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.BookshelfMoreHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.WindowControl;

import thread.ThreadPoolHelper;

import app.analytics.BookJumper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import app.misc.BookShelf;
import shelfdata.BookSelectHelper;
import shelfdata.ShelfDataManager;

import contract.BookShelfView;
import app.bookshelf.BookshelfGridAdapter;
import app.bookshelf.BookFolderAdapter;
import bookshelf.BookShelfManager;
import app.bookshelf.ShelfChangeNotifier;
import bookshelf.BookDragShelfAdapter;

import listener.BottomClickListener;

import app.fee.BookShelfRecPresenter;

import shelfhelper.DialogCallback;
import shelfhelper.DragHelper;

import model.BookItem2;
import model.FolderItem;

import bookclick.BookClickListener;

public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginFinishListener, ShelfChangeNotifier.ShelfChangeListener {
    public static final int MEDIUM_PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 10);
    public GuideUI guideView;
    public Point firstPoint;
    public EditText classNameEdit;
    public boolean guideFlag;
    public android.view.MenuItem editMenuItem;
    public boolean isRefreshing;
    public android.view.MenuItem deleteMenuItem;
    public android.view.MenuItem menuItem;
    public TextView editButton;
    public int sortType;
    public View emptyView2;
    public WindowControl windowControl;
    public ZYDialog confirmDialog;
    public DragHelper dragHelper;
    public View contentView2;
    public LinearLayout editBarLayout;
    public TextView refreshResultText;
    public FrameLayout bannerLayout;
    public BottomRelativeLayout bottomLayout;
    public LinearLayout editBarLayout2;
    public LinearLayout editBarLayout3;
    public RelativeLayout bottomContainer;
    public ZYToolbar toolbar;
    public View contentView;
    public View bottomBackground;
    public BookShelfFrameLayout shelfFrame2;
    public TextView bottomTextView;
    public BookReadTaskRewardView rewardView;
    public BookDragShelfAdapter shelfAdapter;
    public ViewShelfHeadParent shelfHeadParent;
    public FolderItem currentFolder;
    public ImageView searchView;
    public ShelfDataManager shelfDataManager;
    public FolderViewPager folderViewPager;
    public TitleBar titleBar;
    public long animDuration = 250L;
    public boolean isBusy = false;
    public boolean isRecResume = false;
    public boolean isBSRecResume = false;
    public boolean isBatchMode = false;
    public float editAlpha = 1.0F;

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    public IDefaultFooterListener footerListener = new IDefaultFooterListener() {
        @Override
        public void onEvent(int what, final Object obj) {

            if (what == 11) {

                if (obj == null) {
                    return;
                }
                final String creatClassName = (String) obj;

                if (checkFolderName(BookShelfFragment.this, creatClassName)) {
                    return;
                }
                updateTitle(BookShelfFragment.this, APP.getString(R.string.bksh_dialog_processing));
                ThreadPoolHelper.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The new folder gets an order one below the current first order, so it
                        // sorts ahead of everything already on the shelf.
                        int nId = DBAdapter.getInstance().queryFirstOrder();
                        DBAdapter.getInstance().insertShelfItemFolder(creatClassName, nId - 1);


                        ConcurrentHashMap<Long, BookItem2> bookItemsMap = BookShelfManager.getInstance().getSelectedMap();

                        // Books moved into the new folder are numbered from 1000000 in the
                        // selected map's iteration order. A ConcurrentHashMap gives no particular
                        // iteration order.
                        final int START_INDEX = 1000000;
                        int order = START_INDEX;
                        String oldClass;
                        ArrayList<String> oldClassList = new ArrayList<>();
                        for (Map.Entry<Long, BookItem2> entry : bookItemsMap.entrySet()) {
                            Long bookId = entry.getKey();
                            oldClass = DBAdapter.getInstance().queryShelfItemClassById(bookId);
                            // Only the non-folder classes the books came from are collected,
                            // without duplicates, so each old folder is checked once for emptiness
                            // after the move.
                            if (!DBAdapter.isFolderTypeBookShelf(oldClass) && !oldClassList.contains(oldClass)) {
                                oldClassList.add(oldClass);
                            }
                            BookItem2 bookItem = entry.getValue();
                            if (bookItem != null) {
                                bookItem.className = creatClassName;
                            }
                            DBAdapter.getInstance().updateBookClass(bookId, creatClassName);
                            DBAdapter.getInstance().updateShelfItemAll(bookId, creatClassName, order, -1, 3);
                            order++;

                        }
                        // This runs only after every selected book has been reassigned, so a
                        // source folder that is now empty gets removed.
                        DBAdapter.getInstance().deleteFolderIfIsEmpty(oldClassList);

                        //聚合书籍至分类的在取消下动画
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                changeShelfMode(ShelfMode.Normal, null, null);

                                // The two 300 ms delays let the return to Normal mode settle
                                // before the grid scrolls to the top and the books reload.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        /*********重排架子之后，要做到置顶和刷新页面*****/
                                        getGridView(BookShelfFragment.this).smoothScrollToPosition(0);
                                        reloadBooks(BookShelfFragment.this);
                                    }
                                }, 300);

                            }
                        }, 300);
                    }
                });

                // The feature task is recorded when the folder creation is started, before the
                // background insert has finished.
                TaskMgr.getInstance().addFeatureTask(2);
            }

        }
    };

    public BottomClickListener toolbarClickListener = new BottomClickListener() {

        @Override
        public void onClick(View v) {
            //文件夹图书详情遮罩
            if (isAnyCoverShown())
                return;

            if (Util.inQuickClick(100))
                return;

            BookShelfFrameLayout shelfFrameLayout = getShelfFrame(BookShelfFragment.this);
            if (shelfFrameLayout != null && shelfFrameLayout.hasShadow()) {
                getDismissListener(BookShelfFragment.this).onShadowClick(shelfFrameLayout);
                return;
            }


            int count = BookShelfManager.getInstance().getSelectedCount();
            int id = (int)v.getTag();
            // Buttons 5, 12 and 17 work with an empty selection; every other button requires at
            // least one selected book.
            if (count == 0 && id != 5 && id != 12 && id != 17) {
                String toastTest = getResources().getString(R.string.bookshelf__toast__request_select_book);
                APP.showToast(toastTest);
                return;
            }

            final ArrayMap<String, String> usage = new ArrayMap<>();
            switch (id) {
                case 4:

                    updateBookInfo(BookShelfFragment.this, count, usage);

                    //bi
                    BookJumper.track("share", "", "", "", "", "edit");


                    break;
                case 1:

                    startBookOpen(BookShelfFragment.this, getActivity(), true, R.string.bookshelf_dialog_delete_book);


                    //bi
                    BookJumper.track("delete", "", "", "", "", "edit");

                    break;
                case 5:

                    if (getMoreHelper(BookShelfFragment.this) == null) {
                        BookShelfFragment.setMoreHelper(BookShelfFragment.this, new BookshelfMoreHelper(getActivity(), BookShelfFragment.getShelfManager(BookShelfFragment.this)));
                    }
                    getMoreHelper(BookShelfFragment.this).show();

                    //bi
                    BookJumper.track("more", "", "", "", "", "edit");

                    break;
                case 2:
                    setFirstPosition(BookShelfFragment.this, count);

                    //bi
                    usage.put("num", String.valueOf(count));
                    BEvent.event("ps0601", usage);
                    BookJumper.track("move", "", "", "", "", "edit");
                    break;

                case 3:

                    BEvent.event("mu0204");

                    // When the selection is empty, iterator().next() throws. The count check above
                    // rules that out only when the count covers the same map.
                    BookItem2 bookItem2 = BookShelfManager.getInstance().getSelectedMap().entrySet().iterator().next().getValue();
                    if ( bookItem2 == null ) {
                        return;
                    }

                    openBookItem(BookShelfFragment.this, bookItem2);

                    BookJumper.track("details", "", "", "", "", "edit");
                    break;

                case 6:
                    BookShelfFragment.applyPlaceMap(BookShelfFragment.this, usage);

                    //bi
                    BookJumper.track("bl", "", "", "", "", "edit");

                    break;
                case 11:
                    bookItem2 = BookShelfManager.getInstance().getSelectedMap().entrySet().iterator().next().getValue();
                    if ( bookItem2 == null ) {
                        return;
                    }
                    BookContent.joinTable(bookItem2);

                    //bi
                    BookJumper.track("join_table", "", "", "", "", "edit");

                    break;
                case 12:
                    BookShelfFragment.showSortMenuFor(BookShelfFragment.this);
                    //bi
                    BookJumper.track("order", "", "", "", "", "edit");
                    break;
                case 13:
                    if(getShelfPresenter2(BookShelfFragment.this) == null){
                        return;
                    }
                    if (BookShelf.getInstance().getBookCount() <= 0) {
                        hideLoading(BookShelfFragment.this);
                        return;
                    }

                    // More than 100 selected books are rejected before the similar-book search is
                    // opened.
                    if (BookShelfManager.getInstance().getSelectedBookCount() > 100) {
                        APP.showToast("选中的书籍太多啦~");
                        return;
                    }

                    int selectedBookIndex = BookShelfManager.getInstance().getSelectedBookCount();

                    // With no books selected, the similar-book search opens in mode 1 with no
                    // specific book.
                    if(selectedBookIndex <= 0){

                        ((BookShelfRecPresenter)getListPresenter(BookShelfFragment.this)).openSimilarBook(1,-1);
                        return;

                    }

                    if(BookShelfManager.getInstance().hasUnsupportedBook()){
                        APP.showToast("该类型书不支持找相似");
                        return;
                    }

                    // A book id is passed only when exactly one book is selected; otherwise -1 is
                    // sent with mode 2.
                    int orderId = -1;
                    if(BookShelfManager.getInstance().getSelectedBookCount() == 1){
                        List<BookItem2> selectedList = BookShelfManager.getInstance().getSelectedBooks();
                        if(selectedList != null && selectedList.size() == 1){
                            orderId = selectedList.get(0).bookId;
                        }
                    }
                    ((BookShelfRecPresenter)getFragmentPresenter3(BookShelfFragment.this)).openSimilarBook(2,orderId);



                    break;
                case 17:
                    refreshShelfLayout(BookShelfFragment.this);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 点击书籍
     */
    public BookClickListener bookClickListener = null;

    public Dialog loadingDialog = null;

    public DialogCallback dialogCallback = new DialogCallback() {
        @Override
        public void onDialogDone() {
            //情况书架的“选择状态”
            if (getDragHelper(BookShelfFragment.this) != null) {
                // The drag target is cleared before the helper is dropped, so the helper no longer
                // refers to a view.
                getDragHelper(BookShelfFragment.this).setTarget(null);
                setDragHelper(BookShelfFragment.this, null);
            }

            refreshShelf();
        }
    };

    public View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Account.getInstance().hasToken() && Account.getInstance().isGuestUser()) {
                web.Browser.open(getActivity(), URL.appendURLParamNoSign(URL.URL_ONLINE_ACCOUNT + "&to=login"), "");
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("LauncherBy", LauncherByType.Person);
                startActivityForResult(intent, 28672);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.options_panel_out);
            }
        }
    };

    public Runnable removeTipRunnable = new Runnable() {
        @Override
        public void run() {
            // A tip that was never added, or has already been removed, has no parent and is left
            // alone.
            if (getContentView(BookShelfFragment.this) != null && getContentView(BookShelfFragment.this).getParent() != null) {
                BookShelfFragment.getToolbar(BookShelfFragment.this).removeView(getContentView(BookShelfFragment.this));
                BookShelfFragment.setTipView(BookShelfFragment.this, null);

                if (BookShelfFragment.getReadTimeLayout(BookShelfFragment.this) != null) {
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Handler handler = getHandler();
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissFolderView(BookShelfFragment.this);
                                        setBookLoading(BookShelfFragment.this, false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    getReadTimeLayout(BookShelfFragment.this).startAnimation(animation);
                }
            }
        }
    };

    public BookshelfGridAdapter.OnItemSelectListener folderItemListener = new BookshelfGridAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelectChanged(int currentSelectCount, boolean isSelectAll) {
            updateFolderScroll(BookShelfFragment.this, currentSelectCount, isSelectAll);

        }

    };

    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // getAction() may return null; this call would throw on an intent that has no action.
            if (intent.getAction().equals("action_login")) {
                boolean isLogin = intent.getBooleanExtra("isLogin", false);
                if (isLogin) {
                    updateRecommendVisibility(BookShelfFragment.this, isLogin);
                }
            }
        }

    };

    public BroadcastReceiver freeModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.torbedor.iReader.free.FreeModeBroadCast")) {
                int intentChangeReason = intent.getIntExtra("intentChangeReason", 0);
                // A reason of 0 is also the default when the extra is missing, so broadcasts
                // without a reason update the empty state too.
                if (intentChangeReason == 2 || 0 == intentChangeReason) {
                    updateEmptyState(BookShelfFragment.this);
                }
            }
        }
    };

    public Observer dataSourceObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            if (!(data instanceof Bundle)) {
                return;
            }

            Bundle bundle = (Bundle) data;
            // Sticky initial notifications are ignored, so only later data changes are handled
            // here.
            if (bundle.getBoolean("isInitialSticky", false)) {
                return;
            }
            int action = bundle.getInt("dataType");
            String sourceType = bundle.getString("sourceType");
            if (action == 1) {
                "DATA_SOURCE_SHELF".equals(sourceType);
            }
        }
    };
    public boolean isFolderShowing = false;
    @Nullable
    public Runnable pendingAction = null;
    public BookSelectHelper bookSelectHelper;

    public BookShelfFragment() {
        setPresenter(new BookShelfRecPresenter(this));
        bookSelectHelper = new BookSelectHelper();
    }

    public static View setTipView(BookShelfFragment shelfFragment, View view) {
        shelfFragment.contentView2 = view;
        return view;
    }

    public static DragHelper getDragHelper(BookShelfFragment shelfFragment) {
        return shelfFragment.dragHelper;
    }

    public static boolean isSelectMode(BookShelfFragment shelfFragment) {
        return shelfFragment.isRefreshing;
    }

    public static boolean canCreateFolder(BookShelfFragment shelfFragment) {
        return shelfFragment.checkDoubleClick();
    }

    private void beginDragBook(BookItem2 item2, BookDragView bookDragView) {
        hideFolderAfterDrag(item2, bookDragView, true);
    }

    private void showMoveToFolderView(int selectCount) {

        initFolderOnlyLayout();
        adjustFolderTopMargin();
        String distinctByClass = getSharedFolderName();
        String sql;

        // With no shared folder name, every folder is listed. Otherwise the folder the books are
        // already in is left out, with single quotes doubled so the name can be placed in the SQL
        // literal.
        if (TextUtils.isEmpty(distinctByClass)) {
            sql = "select * from shelfitem where shelfItemType == 2 order by shelfItemOrder";
        } else {
            if (DBAdapter.isFolderTypeBookShelf(distinctByClass)) {
                // When the shared name is a folder-type shelf name, the fixed built-in class names
                // are excluded instead of the shared name.
                sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '\u5168\u90e8\u5206\u7c7b' and shelfItemClass != '\u5168\u90e8\u56fe\u4e66' and shelfItemClass != '\u4e66\u67b6' order by shelfItemOrder";
            } else {
                sql = "select * from shelfitem where shelfItemType == 2 and shelfItemClass != '" + distinctByClass.replace("'", "''") + "' order by shelfItemOrder";
            }
        }

        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);

        // A null cursor ends the method before the folder grid or frame is touched.
        if (cursor == null) {
            return;
        }

        ViewGridMoveToFolder folderOnlyGridView = (ViewGridMoveToFolder) bottomContainer.findViewById(R.id.floder_only_grid_view);

        boolean showBlockAddon = true;
        if (!TextUtils.isEmpty(distinctByClass) && DBAdapter.isFolderTypeBookShelf(distinctByClass)) {
            showBlockAddon = false;
        }
        folderOnlyGridView.setAdapter(new BookFolderAdapter(APP.getAppContext(), folderOnlyGridView, cursor, showBlockAddon));

        if (shelfFrame2.getParent() == null) {
            FrameLayout.LayoutParams shelfFrameLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            ViewGroup guideContainer = getGuideContainer();
            // If there is no guide container, the adapter is already set but the frame is not
            // shown.
            if (guideContainer == null) {
                return;
            }

            // Inserting at bottomLayout's index draws the frame beneath the bottom bar instead of
            // on top of it.
            if (bottomLayout != null && bottomLayout.isShown() && guideContainer.indexOfChild(bottomLayout) >= 0) {
                //把bookshelfFrameLayout插在bottomLayout前面
                guideContainer.addView(shelfFrame2, guideContainer.indexOfChild(bottomLayout), shelfFrameLp);

            } else {
                guideContainer.addView(shelfFrame2, shelfFrameLp);
            }
        }

        folderOnlyGridView.setOnItemClickListener(recBookListener);
        animateShowBookList(showBlockAddon, cursor.getCount());
    }

    private void sortShelfItems(final int sortType) {

        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {


                String queryBookShelfSQL = "";
                // Reordered items are numbered upward from 1000000 in query order. Sort type 4
                // replaces this base with the value returned by resetShelfOrder.
                int startIndex = 1000000;
                switch (sortType) {
                    case 1:
                        queryBookShelfSQL = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  sortpinyin ";

                        break;
                    case 2:
                        // Sorting on shelfItemType descending puts folders (type 2) ahead of books
                        // (type 1), and each group is ordered by sortpinyin.
                        queryBookShelfSQL = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by shelfItemType desc  ,  sortpinyin ";
                        break;
                    case 3:
                        // A folder's "time" is the latest readlasttime among books whose class
                        // equals the folder's class, so folders sort by their most recently read
                        // book. Ties, and folders with no books (null time), fall back to
                        // sortpinyin.
                        queryBookShelfSQL = " select shelfItemId , shelfItemType , shelfItemClass , id ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id order by  time desc , sortpinyin";

                        break;
                    case 4:
                        startIndex = resetShelfOrder();
                        // Unlike sorts 1 to 3, this query keeps books only when bookid is nonzero,
                        // while folders (type 2) always pass the filter.
                        queryBookShelfSQL = " select shelfItemId , shelfItemType , shelfItemClass , id , name ,  case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin  from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a  left join booklist b  on shelfItemId == id where  case when shelfItemType = 1 then bookid != 0 else shelfItemType == 2 end  order by  sortpinyin ";
                        break;
                    default:
                        break;
                }


                // The shelf-table lock is held across the whole transaction, so the reorder query
                // and the folder sort are committed together. Other writers that synchronize on
                // the same adapter cannot interleave their updates. If runShelfOrderQuery or
                // sortFolders throws, setTransactionSuccessful and endTransaction are skipped and
                // the lock is released by leaving the block.
                synchronized (DBAdapter.getInstance()) {
                    DBAdapter.getInstance().beginTransaction();
                    runShelfOrderQuery(BookShelfFragment.this, queryBookShelfSQL, startIndex);
                    sortFolders(BookShelfFragment.this, sortType);
                    DBAdapter.getInstance().setTransactionSuccessful();
                    DBAdapter.getInstance().endTransaction();
                }

                // getActivity() may be null if the fragment has been detached by the time the
                // background sort finishes.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissFolderView(BookShelfFragment.this);

                        getProgressDialog(BookShelfFragment.this).dismissDialog();
                        getGridView(BookShelfFragment.this).smoothScrollToPosition(0);

                        setBatchMode(BookShelfFragment.this, false);

                    }
                });

            }
        });
    }


    /**
     * Assigns consecutive order values, starting at startIndex, to the rows in the order the query
     * returns them. For example, with startIndex 1000000 and three rows, the orders become
     * 1000000, 1000001 and 1000002. Books (type 1) are updated by id and folders (type 2) by class
     * name. Other types still use up a number. An empty or null cursor changes nothing, and the
     * cursor is closed in both cases.
     */
    private void updateShelfOrders(String queryBookShelfSQL, int startIndex) {
        Cursor cursor = DBAdapter.getInstance().execRawQuery(queryBookShelfSQL);

        if (cursor != null && cursor.getCount() > 0) {
            int id = startIndex;
            int shelfItemIdIndex = -1;
            int typeIndex = -1;
            int folderClassIndex = -1;
            while (cursor.moveToNext()) {
                // Column indexes are looked up once, on the first row, and then reused for every
                // later row.
                if (shelfItemIdIndex == -1) {
                    shelfItemIdIndex = cursor.getColumnIndex("shelfItemId");
                }
                if (typeIndex == -1) {
                    typeIndex = cursor.getColumnIndex("shelfItemType");
                }
                if (folderClassIndex == -1) {
                    folderClassIndex = cursor.getColumnIndex("shelfItemClass");
                }
                int shelfItemId = cursor.getInt(shelfItemIdIndex);
                int type = cursor.getInt(typeIndex);
                String folderClassName = cursor.getString(folderClassIndex);

                if (type == 1) {
                    DBAdapter.getInstance().updateShelfOrderById(shelfItemId, id);
                } else if (type == 2) {
                    DBAdapter.getInstance().updateShelfOrderByClass(folderClassName, id);
                }
                id++;
            }
        }
        Util.close(cursor);
    }

    public static void runShelfOrderQuery(BookShelfFragment shelfFragment, String queryBookShelfSQL, int startIndex) {
        shelfFragment.updateShelfOrders(queryBookShelfSQL, startIndex);
    }

    public static DragHelper setDragHelper(BookShelfFragment shelfFragment, DragHelper dragHelper) {
        shelfFragment.dragHelper = dragHelper;
        return dragHelper;
    }

    public static boolean setSelectMode(BookShelfFragment shelfFragment, boolean isRefreshing) {
        shelfFragment.isRefreshing = isRefreshing;
        return isRefreshing;
    }

    public static void refreshBookCover(BookShelfFragment shelfFragment, BookImageView imageView) {
        shelfFragment.showFolderForBook(imageView);
    }
}
