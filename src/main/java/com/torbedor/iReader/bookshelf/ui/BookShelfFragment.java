package com.torbedor.iReader.bookshelf.ui;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookExposeEvent;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.rec.adapter.ShelfRecBookPagerAdapter;
import com.torbedor.iReader.bookshelf.ui.polyeye.TwoLevelLoading;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyPolyEyesFrameLayout;
import com.torbedor.iReader.bookshelf.ui.polyeye.level.MyTwoLevel;
import com.torbedor.iReader.bookshelf.ui.view.SimilarFloatView;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeLayout;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.BookshelfMoreHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.view.widget.titlebar.TitleBar;
import com.torbedor.iReader.ui.window.BookShelfMenuHelper;
import com.torbedor.iReader.ui.window.WindowControl;

import ia.NetworkUtil2;

import app.analytics.BookJumper;
import app.analytics.SensorsTracker;
import j4.BookFolder;
import j4.BookItem;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import app.misc.BookShelf;
import app.misc.ShelfObserver;

import o9.BookShelfView;
import o9.ShelfListener;

import p3.PdfPluginHelper;

import app.bookshelf.ItemClickListener;
import app.bookshelf.ReadTimeRewardDialog;
import app.bookshelf.BookshelfGridAdapter;
import app.bookshelf.RecommendPanel;
import app.bookshelf.BookShelfManager;
import app.bookshelf.ShelfChangeNotifier;
import app.bookshelf.ShelfPopHelper;

import r4.DragHelper;
import r4.DragListener;
import r4.FrameClickListener;
import r4.ShelfGuideHelper;
import r4.FolderShelfHelper;
import r4.FolderNameListener;

import app.fee.BookShelfRecPresenter;

import xb.TaskHelper;

import ya.ShelfHelper;

import yb.BannerHelper;

/**
 * Bookshelf screen. It forwards most listener work to static helpers that take the fragment as
 * their first argument, so each listener below only chooses which helper to call and when.
 */
public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView, LoginBroadReceiver.LoginListener, ShelfChangeNotifier.ShelfChangeListener {
    public BookshelfGridAdapter.Callback gridAdapterCallback = new BookshelfGridAdapter.Callback() {
        @Override
        public void onStateChanged(int position, boolean state) {
            BookShelfFragment.handleGridAdapterState(BookShelfFragment.this, position, state);
        }
    };
    public boolean hasPendingTask = false;
    @Nullable
    public Runnable pendingTask = null;

    public interface ShelfCallback {
        void onBarHidden();

        void onEnd();
    }

    public enum OpenMode {
        NONE,
        Animation
    }

    public enum ShelfMode {
        Normal,
        Edit_Normal,
        Eidt_Drag
    }

    public static final String EMPTY_STRING = "";
    public static final Object dialogToken = new Object();
    /**
     * These sizes are worked out once, when the class loads, from the application context. A later
     * density change does not update them.
     */
    public static final int PLAY_TREND_PADDING_H = Util.dipToPixel2(APP.getAppContext(), 8);
    public static final int MEDIUM_PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 10);
    public static final int LARGE_PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 52);
    public static final int gridSpacingPx = Util.dipToPixel2(APP.getAppContext(), 5);
    /**
     * Static fields are shared by every instance of this fragment.
     */
    public static boolean animationEnabled = true;
    /**
     * The plugin long-press listeners are static, so a registered listener outlives any single
     * fragment. HashSet ignores duplicate registrations.
     */
    public static HashSet<PluginRely.IPluginShelfLongClickListener> pluginLongClickListeners = new HashSet<>();
    public GuideUI guideUI;
    public Point firstPoint;
    public EditText inputEditText;
    public boolean isShelfInited;
    public android.view.MenuItem menuItem;
    public boolean isFragmentVisible;
    public BannerHelper bannerHelper;
    public android.view.MenuItem deleteMenuItem;
    public boolean isDataLoaded;
    public FolderPagerAdapter folderPagerAdapter;
    public android.view.MenuItem editMenuItem;
    public PlayTrendsView playTrendsView;
    public TextView editDoneText;
    public TextView selectCountText;
    public TextView coinText;
    public TextView bottomTextView;
    public int itemWidth;
    public View clearInputView;
    public int itemHeight;
    public View editBar;
    public int topOffset;
    public View editBarShadow;
    public View bottomView;
    public BookImageView animBookImage;
    public BookShelfMenuHelper menuHelper;
    public WindowControl windowControl;
    public int scrollOffset;
    public ZYDialog shelfDialog;
    public String folderName;
    public ZYDialog sortDialog;
    public String newFolderName;
    public ShelfHelper shelfHelper;
    public boolean isFirstShow;
    public View topBarContainer;
    public LinearLayout menuLayout;
    public TaskHelper taskHelper;
    public TextView menuTitleText;
    public DragHelper dragHelper;
    public View folderLayout;
    public ShelfGuideHelper guideUi2;
    public LocalBroadcastManager localBroadcastManager;
    public TextView folderTitleText;
    public ReadTimeLayout readTimeLayout;
    public View folderShade;
    public RecommendPanel recommendPanel;
    public Bitmap coverBitmap;
    public BookshelfMoreHelper moreHelper;
    public FrameLayoutWithListener rootLayout;
    public long lastClickTime;
    public FrameLayout shelfView;
    public ViewPager recViewPager;
    public BottomRelativeLayout bottomContainer;
    public ShelfRecBookPagerAdapter recPagerAdapter;
    public LinearLayout editBottomLayout;
    public GuideUI recGuideUI;
    public LinearLayout deleteButtonLayout;
    public LinearLayout moveButtonLayout;
    public LinearLayout moreButtonLayout;
    public String pageSource;
    public RelativeLayout newFolderLayout;
    public int recPageIndex;
    public RelativeLayout titleLayout;
    public ObjectAnimator showAnimator;
    public ZYToolbar toolbar;
    public ObjectAnimator hideAnimator;
    public View statusBarView;
    public SimilarFloatView similarFloatView;
    public View topView;
    public FrameLayout polyEyesContainer;
    public BookShelfFrameLayout shelfFrame;
    public MyPolyEyesFrameLayout polyEyesFrameLayout;
    public BookShelfFrameLayout editShelfFrame;
    public MyTwoLevel twoLevelView;
    public TextView folderNameText;
    public TextView sortText;
    public TwoLevelLoading twoLevelLoading;
    public BookReadTaskRewardView readTaskRewardView;
    public ShelfPopHelper popHelper;
    public ViewShelfHeadParent mHeadParent;
    public ArrayList<String> mNoWifiPaths;
    public boolean isTwoLevelLoading;
    public ViewGridBookShelf mGridView;
    public BookFolder currentFolder;
    public boolean isTwoLevelEnabled;
    public ImageView shadowImage;
    public ShelfObserver shelfObserver;
    public boolean isPolyEyeShown;
    public FolderViewPager folderPager;
    public ShelfListener shelfListener;
    public OpenBookView openBookView;
    public ProgressDialogHelper progressHelper;
    public TitleBar titleBar;
    public String openingBookPath;
    public ReadTimeRewardDialog readTimeRewardDialog;
    /**
     * Durations are in milliseconds.
     */
    public long animDuration = 250L;
    public long shortAnimDuration = 150L;
    public ShelfMode shelfMode = ShelfMode.Normal;
    public BookItem currentBook = null;
    public boolean isAnimating = false;
    public boolean isFolderOpening = false;
    public boolean isDragging = false;
    public boolean isNeedRefresh = false;
    public boolean isClosing = false;
    public int selectedCount = 0;
    public ArrayList<MenuItem> sortMenuItems = null;
    public boolean isMenuShowing = false;
    public int sortType = 0;
    public boolean isFirstLoad = true;
    public int refreshCount = 0;
    public boolean isRecShowing = false;
    public boolean isGuideShowing = false;
    public boolean isTwoLevelOpened = false;
    public ViewGridBookShelf.OnDrawCompleteListener drawCompleteListener = new ViewGridBookShelf.OnDrawCompleteListener() {
        @Override
        public void onDrawComplete() {
            // The listener removes itself after the first completed draw, so it runs only once.
            BookShelfFragment.getGridView(BookShelfFragment.this).setIdrawCompleteListener(null);
        }
    };
    public View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored until the presenter exists, and also while a quick repeat click
            // is in progress.
            if (BookShelfFragment.getFragmentPresenter(BookShelfFragment.this) != null && !Util.inQuickClick()) {
                if (BookShelfFragment.this.isClickIntercepted()) {
                    return;
                }
                // The view's Integer tag holds the action bar button id. Views with no tag, or a
                // tag of another type, are ignored.
                if (view.getTag() != null && view.getTag() instanceof Integer) {
                    switch ((Integer) view.getTag()) {
                        case com.vellelor.iReaderFree.R.id.actionbar_bookshelf_history:
                            BookShelfFragment.onHistoryClick(BookShelfFragment.this);
                            break;
                        case com.vellelor.iReaderFree.R.id.actionbar_bookshelf_plus:
                            BookShelfFragment.onPlusClick(BookShelfFragment.this);
                            break;
                        case com.vellelor.iReaderFree.R.id.actionbar_bookshelf_search:
                            BookShelfFragment.onSearchClick(BookShelfFragment.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    public float headScrollRatio = 1.0F;
    public ViewShelfHeadParent.OnScrollRatioListener headScrollListener = new ViewShelfHeadParent.OnScrollRatioListener() {
        @Override
        public void onScrollRatio(float ratio) {
            BookShelfFragment.setHeadScrollRatio(BookShelfFragment.this, ratio);
            BookShelfFragment fragment = BookShelfFragment.this;
            if (fragment.shelfMode == ShelfMode.Normal) {
                // The two backgrounds cross-fade in normal mode. At ratio 1.0 the background is
                // 255 and the overlay is 0; at 0.5 both are 127.
                BookShelfFragment.getTopBackgroundView(fragment).getBackground().setAlpha((int) (ratio * 255.0F));
                BookShelfFragment.getTopOverlayView(BookShelfFragment.this).getBackground().setAlpha((int) ((1.0F - ratio) * 255.0F));
            } else {
                // In edit modes the background only reaches 114 of 255 at ratio 1.0, and the
                // overlay stays fully transparent.
                BookShelfFragment.getTopBackgroundView(fragment).getBackground().setAlpha((int) (114.0F * ratio));
                BookShelfFragment.getTopOverlayView(BookShelfFragment.this).getBackground().setAlpha(0);
            }
            // fully expanded head
            if (1.0 == ratio) {
                BookShelfFragment.getHeadParent(BookShelfFragment.this).onExpanded();
                // The global flag is cleared before the network check. When offline, the pending
                // refresh is dropped rather than kept for the next expansion.
                if (APP.mNeedRefreshReadTime) {
                    APP.mNeedRefreshReadTime = false;
                    if (!NetworkUtil2.isOffline()) {
                        BookShelfFragment.getReadTimeLayout(BookShelfFragment.this).refresh(true);
                        // This return skips nothing, because it is already the last step in the
                        // expanded branch.
                        return;
                    }
                }
            } else {
                BookShelfFragment.getHeadParent(BookShelfFragment.this).onCollapsed();
            }
        }
    };
    public View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sort buttons do nothing until the sort menu items exist. Without this check the
            // get below would throw.
            if (BookShelfFragment.getSortMenuItems(BookShelfFragment.this) == null) {
                return;
            }
            int id = view.getId();
            int sortIndex = 0;
            String sortName;
            switch (id) {
                case com.vellelor.iReaderFree.R.id.bookshelf_sort_by_folder:
                    sortIndex = 2;
                    sortName = APP.getString(com.vellelor.iReaderFree.R.string.bookshelf_sort_by_folder);
                    break;
                case com.vellelor.iReaderFree.R.id.bookshelf_sort_by_local:
                    sortIndex = 3;
                    sortName = APP.getString(com.vellelor.iReaderFree.R.string.bookshelf_sort_by_local);
                    break;
                case com.vellelor.iReaderFree.R.id.bookshelf_sort_by_name:
                    sortIndex = 1;
                    sortName = APP.getString(com.vellelor.iReaderFree.R.string.bookshelf_sort_by_name);
                    break;
                case com.vellelor.iReaderFree.R.id.bookshelf_sort_by_time:
                    sortName = APP.getString(com.vellelor.iReaderFree.R.string.bookshelf_sort_by_time);
                    break;
                default:
                    sortName = "";
                    break;
            }
            BookShelfFragment fragment = BookShelfFragment.this;
            // The sort index selects a position in sortMenuItems. Name maps to 1, folder to 2 and
            // local to 3. Time, and any view id not listed, keep the default 0, so the list must
            // hold at least four items in that order.
            BookShelfFragment.applySortMenuItem(fragment, (MenuItem) BookShelfFragment.getSortMenuItems(fragment).get(sortIndex));
            ZYDialog dialog = BookShelfFragment.this.sortDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // The sort index is sent as text, so the time sort, and any unmatched id, is reported
            // as "0" with the matching label. An unmatched id sends an empty label.
            BookJumper.trackEvent("button", "" + sortIndex, sortName, "window", "\u6392\u5e8f\u5f39\u7a97", "edit");
        }
    };
    public ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int clickType, int position) {
            if (view != null && MainTabConfig.isBookshelfEnabled()) {
                BookImageView bookImage = BookShelfFragment.findBookImageView(BookShelfFragment.this, view);
                if (bookImage == null) {
                    LOG.e(new Throwable());
                    return;
                }
                if (BookShelfFragment.this.isClickIntercepted()) {
                    return;
                }
                BookShelfFragment fragment = BookShelfFragment.this;
                ShelfMode mode = fragment.shelfMode;
                // Edit_Normal and Eidt_Drag both send clicks to edit handling. Only Normal mode
                // opens books and folders.
                if (mode != ShelfMode.Edit_Normal && mode != ShelfMode.Eidt_Drag) {
                    if (fragment.isOpenBlocked()) {
                        return;
                    }
                    if (BookShelfFragment.isFolderAnimating(BookShelfFragment.this)) {
                        return;
                    }
                    // A clickType of 0 is a normal tap. Any other value opens the book menu
                    // instead of opening the book.
                    if (clickType == 0) {
                        if (bookImage.isFolder) {
                            BookShelfFragment.openFolder(BookShelfFragment.this, bookImage);
                        } else {
                            // Exposure events that are pending are reported before a book opens,
                            // so they go out ahead of the click.
                            Map<String, BookExposeEvent> exposeEvents = BookShelfFragment.getExposeTracker(BookShelfFragment.this).getExposeEvents();
                            BookShelfFragment.getExposeReporter(BookShelfFragment.this).report(exposeEvents);
                            BookItem book = bookImage.getBookItem(0);
                            // The "add more" placeholder item jumps to the main page rather than
                            // opening anything.
                            if (BookShelfFragment.isAddMoreBookItem(BookShelfFragment.this, book)) {
                                PluginRely.jumpToMainPage(BookShelfFragment.this.getActivity(), 1);
                                SensorsTracker.trackClick("\u4e66\u67b6\u9875", "libraryClickAddMoreBook", "");
                                return;
                            }
                            if (book != null && book.type == 29) {
                                EventMapData data = new EventMapData();
                                data.page_type = "bookshelf";
                                data.page_name = "\u4e66\u67b6\u9875";
                                data.cli_res_type = "note";
                                Util.clickEvent(data);
                            }
                            // The changed state is recorded and the clicked book cleared before
                            // canOpenBook runs. Both happen even when the book then does not open.
                            BookShelfFragment.setBookChanged(BookShelfFragment.this, BookShelf.getInstance().isBookChanged(book));
                            BookShelfFragment.setClickedBook(BookShelfFragment.this, null);
                            if (BookShelfFragment.canOpenBook(BookShelfFragment.this, book)) {
                                // PDF books ask for a plugin update first when one is pending
                                if (book != null && book.type == 12 && PdfPluginHelper.getInstance().needUpdate()) {
                                    String tip = APP.getString(com.vellelor.iReaderFree.R.string.tip_confirm_update_pdf);
                                    APP.showDialog(APP.getString(com.vellelor.iReaderFree.R.string.update_tip), tip,
                                            com.vellelor.iReaderFree.R.array.alert_btn_d, new IDefaultFooterListener() {
                                        @Override
                                        public void onEvent(int event, Object data) {
                                            // Dialog event 1 leaves without opening the book.
                                            // Event 11 starts the PDF plugin. Any other event
                                            // opens the book as usual.
                                            if (event == 1) {
                                                return;
                                            }
                                            if (event == 11) {
                                                Plugin.startPluginPDF(APP.getCurrActivity());
                                            } else {
                                                BookShelfFragment fragment1 = BookShelfFragment.this;
                                                BookItem clickedBook = book;
                                                // book was already checked for null on the way into
                                                // this branch, so clickedBook.type cannot throw
                                                // here.
                                                BookShelfFragment.openBook(fragment1, clickedBook, view,
                                                        FileItem.isOffice(clickedBook.type) ? OpenMode.NONE : OpenMode.Animation);
                                            }
                                        }
                                    }, null);
                                } else if (book != null) {
                                    EventMapData data = new EventMapData();
                                    data.page_type = "bookshelf";
                                    data.page_name = "\u4e66\u67b6\u9875";
                                    data.cli_res_type = "bk";
                                    // The position is the adapter position as received, written as
                                    // text.
                                    data.cli_res_id = String.valueOf(book.bookId);
                                    data.cli_res_name = book.name;
                                    data.cli_res_pos = String.valueOf(position);
                                    SimpleArrayMap extras = new ArrayMap<>();
                                    extras.put("booktype", BookJumper.formatBookType(book.bookType));
                                    data.ext = extras;
                                    Util.clickEvent(data);
                                    BookShelfFragment.openBook(BookShelfFragment.this, book, view,
                                            FileItem.isOffice(book.type) ? OpenMode.NONE : OpenMode.Animation);
                                }
                            }
                        }
                    } else {
                        BookItem book = bookImage.getBookItem(0);
                        BookShelfFragment.setBookChanged(BookShelfFragment.this, BookShelf.getInstance().isBookChanged(book));
                        BookShelfFragment.onBookMenuClick(BookShelfFragment.this, book);
                    }
                } else {
                    BookShelfFragment.onEditModeItemClick(BookShelfFragment.this, clickType, bookImage);
                }
            }
        }
    };
    public View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Quick repeated clicks are dropped before any of the branches below.
            if (Util.inQuickClick()) {
                return;
            }
            if (view == BookShelfFragment.getNewFolderLayout(BookShelfFragment.this)) {
                // Folder creation is refused while the edit animation runs or another operation
                // holds the busy flag.
                if (BookShelfFragment.isEditAnimating(BookShelfFragment.this) || BookShelfFragment.isBusy(BookShelfFragment.this)) {
                    return;
                }
                BEvent.event("ps_newfile");
                BookShelfFragment fragment = BookShelfFragment.this;
                BookShelfFragment.createFolder(fragment, fragment.getActivity());
            } else if (view == BookShelfFragment.getEditDoneText(BookShelfFragment.this)) {
                BookShelfFragment.onEditDone(BookShelfFragment.this);
            } else if (view == BookShelfFragment.getSelectView(BookShelfFragment.this)) {
                BookShelfFragment.onSelectClick(BookShelfFragment.this);
            } else if (view == BookShelfFragment.getMaskView(BookShelfFragment.this)) {
                if (BookShelfFragment.getPopupView(BookShelfFragment.this).getVisibility() == View.VISIBLE) {
                    BookShelfFragment.hidePopup(BookShelfFragment.this);
                }
            } else if (view == BookShelfFragment.getClearInputView(BookShelfFragment.this)) {
                // Clears the folder name input box.
                BookShelfFragment.getInputEditText(BookShelfFragment.this).setText("");
            }
        }
    };
    public boolean isProcessingMove = false;
    public AdapterView.OnItemClickListener folderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The busy flag keeps two moves from running at once. It is set here and cleared only
            // after the shelf has returned to normal mode and the scroll has been posted.
            if (BookShelfFragment.isBusy(BookShelfFragment.this)) {
                return;
            }
            BookShelfFragment.setBusy(BookShelfFragment.this, true);
            // Clicks stay disabled while the move is in progress.
            BookShelfFragment.setClickable(BookShelfFragment.this, false);
            BookImageView bookImage = BookShelfFragment.findBookImageView(BookShelfFragment.this, view);
            // bookImage is used without a null check, unlike itemClickListener. A view with no
            // BookImageView would throw here.
            String targetFolder = bookImage.getFolderName();
            BookShelfFragment.setMoveStarted(BookShelfFragment.this, true);
            // back to normal mode and scroll to top once the books are moved
            Runnable onMoved = new Runnable() {
                @Override
                public void run() {
                    BookShelfFragment.this.changeShelfMode(ShelfMode.Normal, null, new ShelfCallback() {
                        @Override
                        public void onBarHidden() {
                            // The scroll and the busy reset are posted to the main looper, so they
                            // run after the bar-hidden callback returns.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    BookShelfFragment.getGridView(BookShelfFragment.this).smoothScrollToPosition(0);
                                    BookShelfFragment.setBusy(BookShelfFragment.this, false);
                                }
                            });
                        }

                        @Override
                        public void onEnd() {}
                    });
                }
            };
            // Logs the display mode and the target folder name with the move event.
            ArrayMap map = new ArrayMap<>();
            map.put("set", "" + BookShelfManager.getInstance().getDisplayMode());
            map.put("cag", "" + targetFolder);
            BEvent.event("mu0202", map);
            BookShelfFragment.showProgress(BookShelfFragment.this,
                    APP.getString(com.vellelor.iReaderFree.R.string.bksh_dialog_processing));
            // onMoved is passed in and is expected to run after the books have moved. The busy
            // flag is released only through that path.
            BookShelfFragment.moveBooksToFolder(BookShelfFragment.this, bookImage, targetFolder, onMoved);
        }
    };
    public FrameClickListener frameClickListener = new FrameClickListener() {
        @Override
        public void onClick(View view) {
            if (view == BookShelfFragment.getFolderFrame(BookShelfFragment.this)) {
                // A tap on the folder frame closes an open popup first. Only a later tap, with no
                // popup showing, closes the folder.
                if (BookShelfFragment.getPopupView(BookShelfFragment.this).getVisibility() == View.VISIBLE) {
                    BookShelfFragment.hidePopup(BookShelfFragment.this);
                    return;
                }
                // The folder closes only while its frame is on screen.
                if (BookShelfFragment.getFolderFrame(BookShelfFragment.this) != null
                        && BookShelfFragment.getFolderFrame(BookShelfFragment.this).isShown()) {
                    BookShelfFragment.closeFolder(BookShelfFragment.this, null, null);
                }
            } else if (view == BookShelfFragment.getEditFrame(BookShelfFragment.this)
                    && BookShelfFragment.getEditFrame(BookShelfFragment.this) != null
                    && BookShelfFragment.getEditFrame(BookShelfFragment.this).isShown()) {
                BookShelfFragment.closeEditFrame(BookShelfFragment.this, false, null);
            }
        }
    };
    public BookShelfManager.Listener shelfManagerListener = new BookShelfManager.Listener() {
        @Override
        public void onChanged(int state) {
            // Any shelf manager change reloads the shelf, whatever the state value is.
            BookShelfFragment.this.refreshShelf();
        }
    };
    public DragListener dragListener = new DragListener() {
        @Override
        public void onDrag(BookItem book, BookDragView view) {
            // Any pending drag is cancelled before the drag is handled.
            BookShelfFragment.cancelPendingDrag(BookShelfFragment.this);
            // Drags are passed on only while the folder frame is showing and not closing.
            if (BookShelfFragment.getFolderFrame(BookShelfFragment.this) != null
                    && BookShelfFragment.getFolderFrame(BookShelfFragment.this).isShown()
                    && !BookShelfFragment.isFolderClosing(BookShelfFragment.this)) {
                BookShelfFragment.onDragInFolder(BookShelfFragment.this, book, view, false);
            }
        }
    };
    public FolderShelfHelper longClickListener = new FolderShelfHelper() {
        @Override
        public void onLongClick(BookImageView view, int clickType) {
            if (view == null) {
                return;
            }
            // A plain long-press only notifies plugin listeners. It does not change the shelf
            // mode.
            if (!BookShelfFragment.getPluginLongClickListeners().isEmpty()) {
                for (PluginRely.IPluginShelfLongClickListener listener : (HashSet<PluginRely.IPluginShelfLongClickListener>) BookShelfFragment.getPluginLongClickListeners()) {
                    listener.onLongClick(clickType);
                }
            }
        }

        @Override
        public void onLongClickDrag(BookImageView view, int clickType) {
            if (view == null) {
                return;
            }
            // clickType 1 is logged as event type 2. Any other click type is logged as 1.
            int eventType = 1;
            if (clickType == 1) {
                eventType = 2;
            }
            // Drag mode is entered before plugin listeners are told, so they see the shelf already
            // in edit mode.
            BookShelfFragment.this.changeShelfMode(ShelfMode.Eidt_Drag, view, null);
            if (!BookShelfFragment.getPluginLongClickListeners().isEmpty()) {
                for (PluginRely.IPluginShelfLongClickListener listener : (HashSet<PluginRely.IPluginShelfLongClickListener>) BookShelfFragment.getPluginLongClickListeners()) {
                    listener.onLongClick(clickType);
                }
            }
            BookJumper.trackEvent("open", "", "", "", "", "edit");
            BEvent.event("mu02", eventType);
        }
    };
    public FolderNameListener folderNameListener = new FolderNameListener() {
        @Override
        public void onNameChanged(String name) {
            BookShelfFragment.onFolderNameInput(BookShelfFragment.this, name);
        }
    };
    public TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The toast shows on every edit while the text is 10 or more characters long. The text
            // itself is never cut short.
            if (editable.length() >= 10) {
                APP.showToast(com.vellelor.iReaderFree.R.string.search_input_limit);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };
}
