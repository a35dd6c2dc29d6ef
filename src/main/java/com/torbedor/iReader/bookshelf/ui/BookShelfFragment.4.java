package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.polyeye.ITouchEvent;
import com.torbedor.iReader.bookshelf.ui.polyeye.PolyEyeTool;
import com.torbedor.iReader.bookshelf.ui.polyeye.TwoLevelLoading;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyPolyEyesFrameLayout;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyTwoLevel;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import bookdata.BookItem;
import bookdata.ShelfSortInfo;
import presenter.BookShelfPresenter;
import app.bookshelf.BookShelfAdapter;
import shelf.BookShelfManager;
import app.bookshelf.BookshelfGridAdapter;
import app.bookshelf.RecommendPanel;
import app.bookshelf.ShelfChangeNotifier;
import shelf.ShelfHelper;
import shelf.ShelfItemData;
import shelffolder.FolderNameListener;
import shelffolder.FolderShelfHelper;
import shelfitems.ShelfItemList;
import shelflogin.LoginHelper;
import shelfstat.ShelfStat;
import shelfview.BookShelfView;

public class BookShelfFragment extends BaseFragment<BookShelfPresenter>
        implements BookShelfView, LoginBroadReceiver.LoginFinishListener, ShelfChangeNotifier.ShelfChangeListener {

    public static boolean animationEnabled = true;
    public Point firstPoint;
    public EditText classNameEdit;
    public android.view.MenuItem shelfMenuItem;
    public android.view.MenuItem editMenuItem;
    public TextView titleText;
    public TextView editButton;
    public TextView mSubTitleTextView;
    public View contentView;
    public int editBarHeight;
    public View backgroundView;
    public int layoutOffset;
    public View bottomView;
    public View firstGuideView;
    public ZYDialog dialog;
    public String lastFolderName;
    public String folderKey;
    public RecommendPanel folderController;
    public FrameLayoutWithListener rootLayout;
    public BottomRelativeLayout bottomLayout;
    public LinearLayout searchContainer;
    public LinearLayout editBarLayout2;
    public RelativeLayout headLayout;
    public ZYToolbar toolbar;
    public View statusBarView;
    public FrameLayout overlayLayout;
    public BookShelfFrameLayout shelfFrame;
    public MyPolyEyesFrameLayout polyEyesLayout;
    public BookShelfFrameLayout shelfFrame2;
    public MyTwoLevel twoLevelView;
    public TwoLevelLoading twoLevelLoading;
    public BookShelfAdapter shelfAdapter;
    public ViewGridBookShelf gridShelf;
    public ShelfSortInfo currentSortInfo;
    public ImageView backgroundImage;
    public FolderViewPager folderPager;
    public OpenBookView openBookView;
    public ProgressDialogHelper progressHelper;
    public long animDuration = 250L;
    public long animDuration2 = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    public boolean inTransition = false;
    public boolean isAllSelected = false;
    public boolean guideFlag = false;
    public int selectedCount = 0;
    public ArrayList<MenuItem> menuItems = null;
    public boolean isMenuShown = false;
    public int menuState = 0;

    public ViewGridBookShelf.GridDrawCompleteListener drawCompleteListener = new ViewGridBookShelf.GridDrawCompleteListener() {
        @Override
        public void onDrawComplete() {
            BookShelfFragment.accessGridShelf(BookShelfFragment.this).setIdrawCompleteListener(null);
        }
    };

    public BookShelfManager.OnSelectChangeListener selectChangeListener = new BookShelfManager.OnSelectChangeListener() {
        @Override
        public void onSelectChange(int count) {
            BookShelfFragment.this.onSelectCountChanged();
        }
    };

    public FolderNameListener folderNameListener = new FolderNameListener() {
        @Override
        public void onFolderNameChanged(String name) {
            BookShelfFragment.accessSearchFolder(BookShelfFragment.this, name);
        }
    };

    public BookshelfGridAdapter.OnItemSelectListener folderItemListener = new BookshelfGridAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelectChanged(int position, boolean selected) {
            BookShelfFragment.accessUpdateFolderScroll(BookShelfFragment.this, position, selected);
        }
    };

    public enum OpenMode {
        NONE,
        Animation
    }

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    /**
     * Collects the ids of the selected shelf books that may go into a book list, logs the click
     * with page "4" put into the given map, and opens the add-to-book-list dialog.
     */
    private void addSelectedToBookList(ArrayMap<String, String> map) {
        ConcurrentHashMap<Long, BookItem> selectedBooks = BookShelfManager.getInstance().getSelectedBooks();
        Iterator<Map.Entry<Long, BookItem>> iterator = selectedBooks.entrySet().iterator();
        // Sized for every selected book; only the first count slots get filled, so copyOf below
        // trims the unused tail before the ids reach the dialog.
        String[] ids = new String[selectedBooks.size()];
        int count = 0;
        while (iterator.hasNext()) {
            BookItem item = iterator.next().getValue();
            if (item != null) {
                int bookId = item.bookId;
                if (bookId > 0) {
                    int type = item.type;
                    // books of these types can not be added to a book list
                    if (type != 26 && type != 27 && type != 29) {
                        ids[count] = String.valueOf(bookId);
                        count++;
                    }
                }
            }
        }
        // Nothing eligible remains, so a toast is shown and no event is logged and no login is
        // requested.
        if (count == 0) {
            APP.showToast(R.string.book_list__general__local_book_can_not_add_to_book_list);
            return;
        }
        // Trims the array to the ids actually collected, e.g. 5 selected books with 2 of an
        // excluded type or a non-positive id gives count 3 and a 3-element array.
        final String[] bookIds = Arrays.copyOf(ids, count);
        map.put("page", "4");
        BEvent.event("bklistPlus_click", map);
        // True when at least one selected book was skipped, so the dialog can tell the user that
        // some books were left out.
        final boolean hasExcluded = count < selectedBooks.size();
        // The dialog is only shown after login succeeds, because adding to a book list needs an
        // account.
        LoginHelper.runWithLogin(getActivity(), new Runnable() {
            @Override
            public void run() {
                APP.showAdd2BookListDialog(BookShelfFragment.this.getActivity(), hasExcluded, "", bookIds, null);
            }
        });
    }

    /**
     * Runs a presenter action that needs an account: directly when already logged in, otherwise
     * after the login flow finishes. Does nothing if there is no presenter.
     */
    private void performLoginAction(final String action) {
        if (mPresenter != null) {
            if (PluginRely.isLoginSuccess()) {
                mPresenter.onLoginAction(action);
            } else {
                LoginHelper.loginThenRun(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        ((BookShelfPresenter) BookShelfFragment.accessPresenter(BookShelfFragment.this)).onLoginAction(action);
                    }
                }, 0, 200, null, false);
            }
        }
    }

    /**
     * Adds feature task 27 only when notifications are turned off for this app; a missing context
     * skips the check.
     */
    private void checkNotificationTask() {
        if (getContext() != null && !Util.isNotificationEnabled(getContext())) {
            TaskMgr.getInstance().addFeatureTask(27);
        }
    }

    public static View accessFolderNameIcon(BookShelfFragment fragment) {
        return fragment.contentView;
    }

    public static void accessUpdatePosition(BookShelfFragment fragment, int first, int second) {
        fragment.updatePosition(first, second);
    }

    public static FolderShelfHelper accessFolderShelfHelper(BookShelfFragment fragment) {
        return fragment.folderShelfHelper;
    }

    /**
     * Creates the background image once and attaches it to the root layout only if it has no
     * parent yet, so repeated calls never add it twice. It starts hidden.
     */
    private void addBackgroundImage() {
        if (backgroundImage == null) {
            backgroundImage = new ImageView(getActivity());
            backgroundImage.setScaleType(ImageView.ScaleType.FIT_START);
            backgroundImage.setVisibility(View.GONE);
        }
        if (backgroundImage.getParent() == null) {
            rootLayout.addView(backgroundImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private BookshelfGridAdapter getFolderAdapter() {
        GridView gridView = getCurrentFolderGrid();
        if (gridView != null) {
            return (BookshelfGridAdapter) gridView.getAdapter();
        }
        return null;
    }

    /**
     * Applies the sort info carried by the message, then, for sort type 1 with time sorting off,
     * works out the screen point the open-book animation starts from.
     */
    private void onSortMessage(Message message) {
        currentSortInfo = (ShelfSortInfo) message.obj;
        applySortInfo();
        if (!BookSHUtil.isTimeSort()) {
            ShelfSortInfo sortInfo = currentSortInfo;
            if (sortInfo.sortType == 1 && sortInfo.enabled) {
                GridView grid = gridShelf;
                if (grid != null && grid.getChildCount() > 0) {
                    firstPoint = new Point();
                    boolean found = false;
                    for (int i = 0; i < gridShelf.getChildCount(); i++) {
                        BookImageView view = getBookImageView(gridShelf.getChildAt(i));
                        ArrayList<BookItem> books = view.bookList;
                        // Only the first book of a cell is compared, so a folder cell matches when
                        // its first book is the target.
                        if (books != null && books.get(0) != null) {
                            String bookKey = currentSortInfo.bookKey;
                            if (bookKey != null && bookKey.equals(view.bookList.get(0).bookKey)) {
                                int[] location = getBookLocation(view);
                                Point point = firstPoint;
                                point.x = location[0];
                                point.y = location[1];
                                openBookView.setFirstPoint(point);
                                found = true;
                            }
                        }
                    }
                    // The target book has no visible cell, so the order between it and the first
                    // visible book decides whether the animation comes from below or above the
                    // screen.
                    if (!found) {
                        // the book is not visible: start the animation from above or below the screen
                        String firstKey = DBAdapter.getInstance()
                                .compareOrderByBookId(currentSortInfo.bookKey, ((BookImageView) gridShelf.getChildAt(0)).bookList.get(0).bookKey);
                        if (!TextUtils.isEmpty(firstKey)) {
                            if (firstKey.equals(currentSortInfo.bookKey)) {
                                // The target sorts before the first visible book by this
                                // comparison, so it is placed one book height below the display
                                // bottom.
                                firstPoint.y = DeviceInfor.DisplayHeight() + BookImageView.sBookHeight;
                            } else {
                                firstPoint.y = -BookImageView.sBookHeight;
                            }
                            // Horizontally centered, e.g. a display 1080 wide and a book 200 wide
                            // gives x = 440.
                            firstPoint.x = (DeviceInfor.DisplayWidth() - BookImageView.sBookWidth) / 2;
                            openBookView.setFirstPoint(firstPoint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles selection of every book on the shelf, including the books inside folders, in edit
     * mode only. It is ignored while the shelf or a folder is busy or a transition runs.
     */
    private void selectAll() {
        if (isShelfBusy()) {
            return;
        }
        if (isFolderBusy()) {
            return;
        }
        if (inTransition) {
            return;
        }
        if (shelfMode == ShelfMode.Edit_Normal) {
            ShelfItemList itemList = ShelfItemList.getInstance();
            // Recounted from zero on every call so that the count reflects the items just visited.
            selectedCount = 0;
            for (int i = 0; i < itemList.getCount(); i++) {
                ShelfItemList.Item item = itemList.getItem(i);
                if (item != null) {
                    ShelfItemData data = item.data;
                    if (data != null) {
                        BookItem book = item.book;
                        // Plain book entries (data type 1) are toggled directly; continue skips
                        // the folder branch below for them.
                        if (book != null && data.type == 1) {
                            selectedCount++;
                            if (isAllSelected) {
                                unselectBook(book);
                                continue;
                            }
                            selectBook(book);
                            continue;
                        }
                    }
                }
                if (ShelfItemList.isFolder(item)) {
                    CopyOnWriteArrayList<BookItem> list = ShelfItemList.getInstance().getFolderBooks(item.data.folderName);
                    int size;
                    if (list == null) {
                        size = 0;
                    } else {
                        size = list.size();
                    }
                    for (int j = 0; j < size; j++) {
                        if (isAllSelected) {
                            unselectBook(list.get(j));
                        } else {
                            selectBook(list.get(j));
                        }
                    }
                    // Each book in a folder counts toward the total, e.g. two single books plus a
                    // folder of 3 gives selectedCount 5.
                    selectedCount += size;
                }
            }
            // Listeners are notified once after the whole loop, not once per book.
            BookShelfManager.getInstance().notifySelectChange();
            if (isAllSelected) {
                ShelfStat.track("cancel_all", "", "", "", "", "edit");
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "0");
                BEvent.event("mu0201", map);
            } else {
                ShelfStat.track("check_all", "", "", "", "", "edit");
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("tg", "1");
                BEvent.event("mu0201", map);
            }
            // The flag flips only after the statistics are logged, so the logged event reflects
            // the action taken, either cancel-all or check-all.
            setAllSelected(!isAllSelected);
            shelfAdapter.notifyDataSetChanged();
        }
    }

    public static void accessUpdateViews(BookShelfFragment fragment) {
        fragment.updateViews();
    }

    public static FragmentPresenter accessPresenter(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static ShelfHelper accessShelfHelper(BookShelfFragment fragment) {
        return fragment.shelfHelper;
    }

    /**
     * Inflates the folder overlay once and inserts it into the guide container. Returns early when
     * there is no activity or no container.
     */
    @SuppressLint("InflateParams")
    private void createFolderView() {
        if (getActivity() == null) {
            return;
        }
        ViewGroup container = getGuideContainer();
        if (container == null) {
            return;
        }

        shelfFrame = (BookShelfFrameLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.bookshelf_folder_layout, null);
        shelfFrame.setClipToPadding(false);

        editButton = (TextView) shelfFrame.findViewById(R.id.tv_folder_select_all);
        editButton.setOnClickListener(clickListener);
        editButton.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white_selector)));

        titleText = (TextView) shelfFrame.findViewById(R.id.tv_folder_name);
        titleText.setOnClickListener(clickListener);

        classNameEdit = (EditText) shelfFrame.findViewById(R.id.etv_folder_name);
        classNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editBarLayout2 = (LinearLayout) shelfFrame.findViewById(R.id.ll_folder_name);
        contentView = shelfFrame.findViewById(R.id.iv_folder_name);
        shelfFrame.setmIClickShadowAreaListener(shadowAreaListener);

        mSubTitleTextView = (TextView) shelfFrame.findViewById(R.id.title_selected_books);

        // With a transparent status bar the header grows by the status-bar height, and the same
        // height is added as top padding below so the title text clears the status bar.
        if(((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height) + Util.getStatusBarHeight();
        }
        mSubTitleTextView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editBarHeight));

        if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
            mSubTitleTextView.setPadding(mSubTitleTextView.getPaddingLeft(), Util.getStatusBarHeight(), mSubTitleTextView.getPaddingRight(),
                    mSubTitleTextView.getPaddingBottom());
        }

        searchContainer = (LinearLayout) shelfFrame.findViewById(R.id.bookshelf_folder_ll);

        updateContentMargin();

        // When the bottom bar is visible in the container, the folder view is inserted just before
        // it so that the bar stays drawn on top.
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE && container.indexOfChild(bottomLayout) >= 0) {
            int p = container.indexOfChild(bottomLayout);
            container.addView(shelfFrame, p);
        } else {
            container.addView(shelfFrame);
        }
        // Syncs the subtitle with any selection that already exists when the view is created.
        updateSelectedCount(BookShelfManager.getInstance().getSelectedCount());

    }

    /**
     * Looks up the current page's grid by using the current item index as a view id. It also binds
     * this fragment to the grid it finds.
     */
    private ViewGridFolder getCurrentFolderGrid() {
        if (folderPager != null) {
            ViewGridFolder gridView = (ViewGridFolder) folderPager.findViewById(folderPager.getCurrentItem());
            if (gridView != null) {
                gridView.setBookShelfFragment(this);
            }

            return gridView;
        }
        return null;
    }

    /**
     * Opens the folder of the given book cell. The folder view and its search listeners are built
     * on first use only; later calls just refresh the margins.
     */
    private void showFolderForBook(BookImageView iv) {
        if (iv == null) {
            return;
        }

        if (shelfFrame == null) {
            createFolderView();
            initSearchListeners();
        } else {
            updateContentMargin();
        }

        loadFolderPages(iv.getFolderName());
        animateShowFolder();
    }

    /**
     * Registers for selection changes before the views are built, so changes made during setup are
     * not missed.
     */
    private void initShelf() {
        BookShelfManager.getInstance().addSelectChangeListener(selectChangeListener);
        initShelfViews();
        initShelfMenu();
        initBottomBar();
        refreshShelf();
    }

    public static void accessOpenBook(BookShelfFragment fragment, BookItem book, View view, OpenMode mode) {
        fragment.openBook(book, view, mode);
    }

    public static FragmentPresenter accessFragmentPresenter(BookShelfFragment fragment) {
        return fragment.mPresenter;
    }

    public static BookshelfGridAdapter.OnItemSelectListener accessFolderItemListener(BookShelfFragment fragment) {
        return fragment.folderItemListener;
    }

    /**
     * Builds the pull-down second-level panel and the recommend panel, and wraps the root layout
     * in the poly-eyes layout, which goes into the container's parent.
     */
    private void createPolyEyes(final ViewGroup container) {
        twoLevelView = new MyTwoLevel(getActivity());
        twoLevelLoading = twoLevelView.getTwoLevelLoad(getActivity());
        if (twoLevelLoading != null) {
            overlayLayout.addView(twoLevelLoading);
        }

        folderController = new RecommendPanel(rootLayout, getActivity(), mPresenter);
        if (folderController != null && folderController.getPanelLayout() != null) {
            overlayLayout.addView(folderController.getPanelLayout());
        }
        folderController.bindToolbar(this.toolbar);


        polyEyesLayout = new MyPolyEyesFrameLayout(getActivity());
        polyEyesLayout.setTransparentStatusBarAble(getIsImmersive());
        polyEyesLayout.setOnSupportPolyEye(new MyPolyEyesFrameLayout.OnSupportPolyEyeListener() {
            @Override
            public void supportPolyEye(boolean isSupport) {
                if (BookShelfFragment.accessShelfHeadParent(BookShelfFragment.this) != null) {
                    LOG.i("shelf isSupport  :"+isSupport);
                    BookShelfFragment.accessShelfHeadParent(BookShelfFragment.this).setPullShelfDisable(isSupport);
                    BookShelfFragment.accessShelfHeadParent(BookShelfFragment.this).setDisableFirstAutoPlay(true);
                }
            }
        });

        polyEyesLayout.setTwoLevelVG(twoLevelView);

        polyEyesLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only after a real size change. The listener removes itself once the
                // translation has been initialised from the measured height.
                if (BookShelfFragment.accessTwoLevelView(BookShelfFragment.this) != null && (right - left) != (oldLeft - oldRight) && (bottom - top) != (oldBottom - oldTop)) {
                    ViewGroup outView = null;
                    if (container != null) {
                        outView = container;
                    } else {
                        // With no container, the host is taken three levels above the root layout;
                        // the cast assumes that view is a NightAnimateMainTabFrameLayout.
                        if (BookShelfFragment.accessRootLayout(BookShelfFragment.this) != null && BookShelfFragment.accessRootLayout(BookShelfFragment.this).getParent() != null &&
                                BookShelfFragment.accessRootLayout(BookShelfFragment.this).getParent().getParent() != null) {
                            outView = (ViewGroup) BookShelfFragment.accessRootLayout(BookShelfFragment.this).getParent().getParent().getParent();
                        }
                    }

                    if (outView != null) {
                        NightAnimateMainTabFrameLayout contentView = (NightAnimateMainTabFrameLayout) outView;
                        contentView.setOnPolyEyeMidAnimListener(BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this));
                        BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this).setOutViewGroup(contentView);
                    }
                    BookShelfFragment.accessTwoLevelView(BookShelfFragment.this)
                            .initTranslationY(BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this).getMeasuredHeight());
                    BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this).removeOnLayoutChangeListener(this);
                }
            }
        });
        polyEyesLayout.setInnerView(rootLayout);
        polyEyesLayout.setiTouchEvent(new ITouchEvent() {
            @Override
            public boolean canPullDown() {
                // Pulling down is allowed only with the shelf head fully revealed, no folder open,
                // not in edit mode and no visible empty view.
                return BookShelfFragment.accessShelfHeadParent(BookShelfFragment.this).getScrollY() == -BookSHUtil.getHeadOffset()
                        && !BookShelfFragment.accessGridShelf(BookShelfFragment.this).isFolderOpen()
                        && BookShelfManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal
                        && (BookShelfFragment.accessEmptyView(BookShelfFragment.this) == null
                        || BookShelfFragment.accessEmptyView(BookShelfFragment.this).getVisibility() != View.VISIBLE);

            }

            @Override
            public boolean canPushUp() {
                return BookShelfFragment.accessRootLayout(BookShelfFragment.this).getTranslationY() != 0;
            }

            @Override
            public boolean isSupportTwoLevel() {
                return PolyEyeTool.isInBookShelf();
            }

            @Override
            public void onUpEvent(MotionEvent event) {
                if (BookShelfManager.getInstance().getShelfMode() != ShelfMode.Edit_Normal && BookShelfFragment.accessGridShelf(BookShelfFragment.this) != null) {
                    BookShelfFragment.accessGridShelf(BookShelfFragment.this).onTouchEvent(event);
                }
            }
        });

        twoLevelView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        polyEyesLayout.addView(twoLevelView);
        LOG.E("zzz", " ==== container parent is no Null ==== " + (container != null && container.getParent() != null));
        // If the container is not attached yet, attachment waits until after layout via post,
        // using the overlay's great-grandparent as the host.
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).addView(polyEyesLayout);
            // Marks the poly-eyes layout as attached, in both branches, only after addView runs.
            PolyEyeTool.sIsPolyEyesCreated = true;
        } else {
            overlayLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (BookShelfFragment.accessOverlayLayout(BookShelfFragment.this).getParent() != null
                            && BookShelfFragment.accessOverlayLayout(BookShelfFragment.this).getParent().getParent() != null
                            && BookShelfFragment.accessOverlayLayout(BookShelfFragment.this).getParent().getParent().getParent() != null) {
                        ViewGroup parentContainer = (ViewGroup) BookShelfFragment.accessOverlayLayout(BookShelfFragment.this).getParent()
                                .getParent().getParent();
                        if (parentContainer != null) {
                            parentContainer.addView(BookShelfFragment.accessPolyEyesLayout(BookShelfFragment.this));
                            PolyEyeTool.sIsPolyEyesCreated = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the folder shared by all selected books, or null when they are mixed. Shelf-type
     * folder names count as one group, so any two of them are treated as the same.
     */
    private String getSharedFolderName() {
        String name = null;
        for (BookItem item : BookShelfManager.getInstance().getBooks().values()) {
            if (name == null) {
                name = item.folderName;
            } else {
                if (DBAdapter.isFolderTypeBookShelf(name)) {
                    if (!DBAdapter.isFolderTypeBookShelf(item.folderName)) {
                        return null;
                    }
                } else {
                    if (DBAdapter.isFolderTypeBookShelf(item.folderName)) {
                        return null;
                    } else if (!name.equals(item.folderName)) {
                        return null;
                    }
                }
            }
        }
        return name;
    }

    /**
     * Clears the cache now, but releases the view in a later handler pass so that work already
     * queued on it can finish first.
     */
    private void clearOpenBookCache() {
        guideFlag = false;
        if (openBookView != null) {
            openBookView.clearCache();
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (BookShelfFragment.accessOpenBookView(BookShelfFragment.this) != null) {
                    BookSHUtil.releaseOpenBookView(BookShelfFragment.accessOpenBookView(BookShelfFragment.this));
                    BookShelfFragment.accessSetOpenBookView(BookShelfFragment.this, null);
                }
            }
        });
    }

    /**
     * Deletes the book's folder if it is now empty and refreshes the shelf. On the next pre-draw
     * it clears the pending-draw flag and requests refresh type 2 once, and the listener removes
     * itself first.
     */
    private void deleteEmptyFolder(BookItem item) {
        if (item != null) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(item.folderName);
            refreshShelf();
            final ViewTreeObserver observer = gridShelf.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    BookShelfFragment.accessGridShelf(BookShelfFragment.this).drawPending = false;
                    if (BookShelfFragment.accessRefreshCallback(BookShelfFragment.this) != null) {
                        BookShelfFragment.accessRefreshCallback(BookShelfFragment.this).onRefresh(2);
                    }
                    return true;
                }
            });
        }
    }

    public static void accessSetShelfState(BookShelfFragment fragment, boolean state) {
        fragment.setShelfState(state);
    }

    public static MyTwoLevel accessTwoLevelView(BookShelfFragment fragment) {
        return fragment.twoLevelView;
    }

    public static View.OnClickListener accessClickListener(BookShelfFragment fragment) {
        return fragment.clickListener;
    }
}
