package com.torbedor.iReader.bookshelf.ui;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Login.model.LoginBroadReceiver;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.view.SimilarFloatView;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.BookshelfMoreHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import prefs.RecommendStat;

import guide.PullGuideTracker;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;

import app.misc.TempAssetManager;
import app.misc.VoiceBookManager;

import shelfitem.BookItem2;
import shelfitem.ShelfSortInfo;

import shelf.BookManager;
import shelf.BookShelfView;

import app.bookshelf.BookshelfDialogs;
import app.bookshelf.LaunchRouter;
import app.bookshelf.ShelfChangeNotifier;

import shelfdata.BookShelfPresenterHelper;

import app.fee.BookShelfRecPresenter;

import cartoon.BookOfflineHelper;
import opener.BookOpener;
import statistics.TabStatistics;
import download.DownloadListener;
import download.DownloadManager2;
import notebook.NotebookManager;
import notebook.HwnNoteInfo;
import office.OfficeFileHelper;
import floating.FloatingViewManager;
import notedownload.NoteDownloadManager;
import router.PluginRouter;

public class BookShelfFragment extends BaseFragment<BookShelfRecPresenter> implements BookShelfView,
        LoginBroadReceiver.LoginFinishListener, ShelfChangeNotifier.ShelfChangeListener {
    public int openBookId;

    public static final int gridSpacingPx = Util.dipToPixel2(APP.getAppContext(), 5);
    public ProgressDialogHelper progressHelper;
    public BookshelfMoreHelper moreHelper;
    public int statusBarHeight;
    public BottomRelativeLayout bottomLayout;
    public LinearLayout dragContainer;
    public LinearLayout searchContainer;
    public View emptyView2;
    public BookManager bookManager;
    public BookShelfPresenterHelper shelfCallback;

    public View headerView;

    public OpenBookView openBookView;
    public FrameLayoutWithListener rootLayout;

    public View bottomBackground;

    public ViewGridBookShelf gridShelf;
    public ViewShelfHeadParent shelfHeadParent;
    public ZYDialog dialog;
    public int sortType;

    public View emptyView;
    public View contentView2;
    public Point firstPoint;

    public static HashSet<PluginRely.IPluginShelfLongClickListener> pluginLongClickListeners = new HashSet<>();

    public ShelfSortInfo currentSortInfo;
    public String currentCategory;
    public BookItem2 selectedItem = null;
    public boolean hasLoaded = false;
    public static boolean animationEnabled = true;
    public SimilarFloatView similarFloatView;
    public PlayTrendsView playTrendsView;
    public ObjectAnimator animatorIn;
    public ObjectAnimator animatorOut;
    public float contentAlpha = 1.0F;
    public enum OpenMode {
        NONE,
        Animation
    }


    private void addEmptyView() {
        if (dragContainer == null) {
            dragContainer = new LinearLayout(APP.getAppContext());
            dragContainer.setOrientation(LinearLayout.VERTICAL);
            dragContainer.setGravity(Gravity.CENTER);
            // The top padding scales with screen height relative to a 1920 px reference; for
            // example, on a 1280 px tall screen, 300 × 1280 / 1920 = 200 px are added.
            dragContainer.setPadding(0, statusBarHeight + sortType + DeviceInfor.DisplayHeight() * 300 / 1920, 0, 0);
            ImageView imageView = new ImageView(APP.getAppContext());
            imageView.setImageResource(R.drawable.bookshelf_no_book_img);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Util.dipToPixel2
                    (APP.getAppContext(), 150), Util.dipToPixel2
                    (APP.getAppContext(), 100));
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            dragContainer.addView(imageView, params1);

            TextView textView = new TextView(APP.getAppContext());
            textView.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            textView.setText(getResources().getString(R.string.bookshelf_none_book_tip));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            params2.topMargin = Util.dipToPixel2(APP.getAppContext(), 3);
            dragContainer.addView(textView, params2);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                    .MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            shelfHeadParent.addView(dragContainer, params);
        } else if (dragContainer.getVisibility() == View.INVISIBLE) {
            dragContainer.setVisibility(View.VISIBLE);
        }
    }




    //是否执行openbook的动画
    private void openBookSimple(boolean isNeedAnim) {
        openBook(isNeedAnim, true);
    }

    private void changeCursor(int type) {
        try {
            // Any exception from the edit-state refresh or the sort is logged and swallowed, so
            // the shelf keeps its previous order.
            refreshEditState();

            sortShelfItems(type);
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            LOG.I("LOG", " book shelf changeCursor Exception");
        }
    }


    private void trackShelfView() {
        if (playTrendsView != null && playTrendsView.getVisibility() == View.VISIBLE) {
            if (MainTabConfig.isShelfTrackEnabled()) {
                FloatingViewManager.trackExposure("bookshelf", "书架", "S155175812238650");
            }
        }

    }

    private void openBook(boolean isNeedAnim, boolean autoPlayAudio) {
        if (selectedItem == null) {
            return;
        }
        if (BookOpener.interceptOpen(getActivity(), selectedItem.bookId, selectedItem.filePath, selectedItem.type,
                BookOfflineHelper.isCartoon(selectedItem.cartoonTag))) {
            return;
        }
        TabStatistics.setSource(2);
        // In multi-window mode the open animation is always skipped, even when the caller asks for
        // it.
        boolean hasAnim = isNeedAnim && !APP.isInMultiWindowMode;// 多窗口不做打开动画
        // The id and the time are stored before the reader starts so that shelf state can be
        // restored when it returns.
        SPHelperTemp.getInstance().setLong("state_recover_key_id", selectedItem.id);
        SPHelperTemp.getInstance().setLong("state_recover_time", System.currentTimeMillis());
        // Clearing the cached sort info makes the next refresh re-read the sort order instead of
        // reusing a stale one.
        currentSortInfo = null;
        // The request code tells the result handler whether the open animation ran: 4 with
        // animation, 6 without.
        int reqCode = hasAnim ? 4 : 6;
        // Cartoon items take their own path and return early: they are opened with the parsed read
        // position and never reach the type switch or the generic intent below.
        if (BookOfflineHelper.isCartoon(selectedItem.cartoonTag)) {
            int[] xy = BookOfflineHelper.parseReadPosition(selectedItem.readPosition);
            BookOfflineHelper.openCartoon(selectedItem.bookId, xy[0], xy[1], reqCode);
            Util.overridePendingTransition(getActivity(), 0, 0);
            if (autoPlayAudio) {
                VoiceBookManager.getInstance().confirmPlayAudio(String.valueOf(selectedItem.bookId));
            }
            scrollListToTop(500L);
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", String.valueOf(selectedItem.bookId));
            map.put("src", String.valueOf(selectedItem.src));
            map.put("bookname", selectedItem.bookName);
            BEvent.event("bkCartoon", map);

            return;
        }

        Intent intent;
        boolean isTing = false;
        int bookType = selectedItem.type;
        ArrayMap<String, String> map = new ArrayMap<>();
        switch (bookType) {
            case 12:
                map.put("tg", "pdf");
                try {
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class<?> clazz;
                    clazz = IreaderApplication.getInstance().getClassLoader().loadClass(
                            "com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(getActivity(), clazz);
                } catch (Throwable throwable) {
                    LOG.E("log", throwable.getMessage());
                    CrashHandler.throwCustomCrash(throwable);
                    if (openBookView != null) {
                        endOpenBookAnimation(false, false);
                    }
                    return;
                }
                break;
            case 4:
                map.put("tg", "htm");
                intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                break;
            case 3:
                map.put("tg", "chm");
                intent = new Intent(getActivity(), Activity_BookBrowser_HTML.class);
                break;
            case 29:
                intent = new Intent(getActivity(), ActivityBookBrowserNotebook.class);
                map.put("tg", "hwn");
                break;
            case 26:
            case 27:
                // Types 26 and 27 share the player screen; only 26 is logged as an "openTing"
                // event.
                isTing = bookType == 26;
                intent = new Intent(getActivity(), ClubPlayerActivity.class);
                intent.putExtra("reqType", selectedItem.type);
                intent.putExtra("albumId", selectedItem.bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;
            // Office types 14 to 22 are handed to the office helper and return here, skipping the
            // statistics event, the FilePath extra and the scroll to top.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                TabStatistics.setSource(1);
                OfficeFileHelper.openFile(selectedItem.filePath, selectedItem.src);
                return;
            default:
                intent = new Intent(getActivity(), Activity_BookBrowser_TXT.class);
                break;
        }
        // An event is sent only when a format tag was set or the item is type 26; the default TXT
        // branch and type 27 send nothing.
        if (map.size() > 0 || isTing) {
            // When resourceKind is 1 the event logs the related book id instead of the item's own
            // id.
            if (selectedItem.resourceKind == 1) {
                map.put("bid", String.valueOf(selectedItem.relatedBookId));
            } else {
                map.put("bid", String.valueOf(selectedItem.bookId));
            }
            map.put("src", String.valueOf(selectedItem.src));
            map.put("bookname", selectedItem.bookName);
            BEvent.event(isTing ? "openTing" : "bk", map);
        }
        intent.putExtra("FilePath", selectedItem.filePath);
        try {
            // Player items open a plugin page with request code 0x18, so the 4/6 request code and
            // the audio auto-play below do not apply to them.
            if (selectedItem.type == 26 || selectedItem.type == 27) {
                // 播放器
                PluginRouter.startPluginPage(
                        getActivity(), PluginRouter.getPluginPath("pluginwebdiff_bookstore") + "/ClubPlayerFragment",
                        intent.getExtras(), 0x18);
            } else {
                if (selectedItem.resourceKind == 0) {
                    PluginRely.fetchSameAudioInfo(String.valueOf(selectedItem.bookId));
                }
                startActivityForResult(intent, reqCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                if (autoPlayAudio) {
                    boolean hasFetchAudio = VoiceBookManager.getInstance().confirmPlayAudio(String.valueOf(selectedItem.bookId));
                    // When no audio is confirmed for this book, the audio asset is prepared
                    // instead.
                    if (!hasFetchAudio) {
                        TempAssetManager.getInstance().prepareAudio(String.valueOf(selectedItem.bookId));
                    }

                }
            }
            scrollListToTop(500L);
        } catch (Throwable throwable) {
            LOG.E("log", throwable.getMessage());
        }
    }

    private void showDialog(String msg, DialogInterface.OnDismissListener dismissListener) {
        progressHelper.showDialog(msg, dismissListener);
    }

    private boolean canOpenBook(BookItem2 item) {//根据当前选择的book来判断能否打开
        // selectedItem is assigned before any check, so it changes even when this method returns
        // false.
        selectedItem = item;
        // 检测是否在下载中
        if (item != null && item.downloadInfo.status != 0) {
            if (item.type == 29) {
                NoteDownloadManager.getInstance().handleDownload(selectedItem.filePath);
            } else {
                DownloadManager2.getInstance().handleDownload(selectedItem.filePath);
            }
            scrollToBook(selectedItem.filePath, false);
            return false;
        }
        // 笔记文件检查
        if (selectedItem != null && selectedItem.type == 29 && new File(selectedItem.filePath).exists()) {
            HwnNoteInfo hwnInfo = NotebookManager.parseNoteInfo(selectedItem.filePath);
            // Note types above 2 cannot be opened directly; a dialog with the note's description
            // and code is shown instead.
            if (hwnInfo != null && hwnInfo.type > 2) {
                BookshelfDialogs.showNoteDialog(
                        (ActivityBase) getActivity(),
                        selectedItem.filePath, hwnInfo.description, hwnInfo.code);//弹出提示框
                return false;
            }
        }

        // This check applies only to items whose file path is set but whose file is missing, and
        // never to cartoons or types 26 and 27.
        if (selectedItem != null && !TextUtils.isEmpty(selectedItem.filePath) && !new File(selectedItem.filePath).exists()
                && !BookOfflineHelper.isCartoon(selectedItem.cartoonTag)) {
            int bookType = selectedItem.type;
            if (bookType != 26 && bookType != 27) {
                // A bookId of 0 marks a local import that cannot be fetched again, so the user is
                // offered deletion; online books are dispatched to the presenter to be downloaded
                // again.
                if (item.bookId == 0 && bookType != 29) {//本地导入
                    showDeleteDialog(selectedItem.filePath, selectedItem.bookName, selectedItem.bookId);
                } else {//在线书籍
                    mPresenter.dispatchBookEvent(item);
                    scrollToBook(item.filePath, false);
                }
                return false;
            }
        }
        //判断插件是否安装
        if (selectedItem != null && selectedItem.type == 12) {
            if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
                // When the PDF plugin is not installed, the result of the plugin check decides
                // whether opening goes ahead.
                return LaunchRouter.checkPdfPlugin();
            }
        }
        if (selectedItem != null && FileItem.isOffice(selectedItem.type)) {
            if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                LaunchRouter.showOfficePluginDialog();
                return false;
            }
        }
        return true;
    }


    private void addOpenBookView() {
        if (openBookView == null) {
            openBookView = new OpenBookView(APP.getAppContext());
            ViewGroup parent = getGuideContainer();
            // If there is no guide container, the view stays referenced but unattached, and later
            // calls only toggle its visibility.
            if (parent == null) {
                return;
            }
            parent.addView(openBookView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (openBookView.getVisibility() != View.VISIBLE) {
            openBookView.setVisibility(View.VISIBLE);
        }
    }

    //open book需要案例的view视图处理
    private void openBookWithMode(final BookItem2 item, final View view, OpenMode openType) {
        // Multi-window mode and audio types always fall back to opening without animation,
        // whatever mode the caller asked for.
        if (APP.isInMultiWindowMode) {
            openType = OpenMode.NONE;//多窗口直接跳转
        } else if (item != null) {
            if (item.type == 26 || item.type == 27) {
                openType = OpenMode.NONE;//音频文件直接跳转
            }
        }//2.无动画方式直接跳转
        switch (openType) {
            case NONE: {
                firstPoint = new Point();
                //gridview可见
                if (gridShelf != null && gridShelf.getChildCount() > 0) {
                    View view1 = gridShelf.getChildAt(0);//获取可见的第一个页面，然后计算左边点
                    firstPoint.x = computeBookLeft(view1);
                }
                // The y value sums the grid and header offsets plus the cover margins, minus the
                // header's scroll, to give the top of the first cover row relative to the root.
                // gridShelf is dereferenced here without a null check.
                firstPoint.y = gridShelf.getTop() + gridShelf.getPaddingTop() + shelfHeadParent.getTop() + BookImageView.SHELF_TOP_PADDING + BookImageView.COVER_TOP_MARGIN - shelfHeadParent.getScrollY();//这个是当前页面的gridview最上方相对于root的view距离
                if (openBookView != null) {
                    openBookView.setFirstPoint(firstPoint);
                }
                openBookSimple(false);
            }
            break;
            case Animation: {//3.动画方式
                animateOpenBook(item, view);
            }
            break;
            default:
                break;
        }
    }

    private void showPullGuide(boolean showSimilar, String bookName) {
        if (getView() != null) {
            if (shelfHeadParent != null) {
                // The tip stays up longer (1300 instead of 500) when the open-book view exists.
                shelfHeadParent.showPullTip(showSimilar, showSimilar ? "\u53d1\u73b0\u300a" + bookName + "\u300b\u7684\u76f8\u4f3c\u4e66"
                        : "\u4e0b\u62c9\u53d1\u73b0\u66f4\u591a\u597d\u4e66", openBookView != null ? 1300 : 500);
                PullGuideTracker.onGuideShown();
            }
        }
    }

    // 名称为文件夹类型、"未分类"或已有分类时提示并返回true
    private boolean checkCategoryNameExist(String name) {
        String noCategory = getResources().getString(R.string.bookshelf__general__without_category);
        // Folder-type names and the "no category" label are always treated as taken; any other
        // name is taken only if it matches an existing category exactly.
        if (!DBAdapter.isFolderTypeBookShelf(name) && !name.equals(noCategory)) {
            LinkedList<String> categories = DBAdapter.getInstance().queryAllClassfy();
            for (int i = 0; i < categories.size(); i++) {
                if (name.equals(categories.get(i))) {
                    APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
                    return true;
                }
            }
            return false;
        }
        APP.showToast(getResources().getString(R.string.bookshelf__general__file_name_exist));
        return true;
    }

    private void openBookChecked(final BookItem2 item, final View view, final OpenMode openType) {
        if (item == null) {
            return;
        }
        // For types 9 and 10, a leftover "open failed" marker file means the last open did not
        // finish, so the user is offered a repair before the book opens.
        if (item.type == 9 || item.type == 10) {
            if (FILE.isExist(PATH.getBookNameCheckOpenFail(item.filePath))) {
                APP.showDialog(getString(R.string.title_fix_lastopen),
                        getString(R.string.tips_lastopen_fail),
                        R.array.alert_btn_fix_openfail,
                        new IDefaultFooterListener() {

                            @Override
                            public void onEvent(final int which, final Object msg) {
                                // Button 11 starts the repair; any other button opens the book as
                                // it is.
                                if (which == 11) {
                                    if (Device.getNetType() == -1) {
                                        APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                        return;
                                    }
                                    // The cached copy and the book file are deleted before the
                                    // download, so a failed repair leaves the book without a local
                                    // file.
                                    FILE.delete(PATH.getBookCachePathNamePostfix(item.filePath));
                                    FILE.delete(item.filePath);
                                    final BookItem bookItem = DBAdapter.getInstance().queryBook(item.filePath);
                                    // A repair is possible only for books with a positive book id;
                                    // chapter 1 is downloaded again from the server.
                                    if (bookItem != null && bookItem.mBookID > 0) {
                                        final String savePathName = PATH
                                                .getChapPathName(bookItem.mBookID, 1);
                                        String url = Util.getBookChapTmpDownloadURL(
                                                bookItem.mBookID, 1);
                                        url = URL.appendURLParam(url);
                                        final ChapDownload_Block block = new ChapDownload_Block(url, item.filePath,
                                                savePathName, bookItem.mBookID, 1);
                                        final APP.CancelCallback cancel = new APP.CancelCallback() {

                                            @Override
                                            public void onCancel(Object msg) {
                                                block.cancel();
                                            }
                                        };
                                        block.setListener(new DownloadListener() {

                                            @Override
                                            public void onFinish() {
                                                APP.hideProgressDialog();

                                                FILE.delete(PATH
                                                        .getBookNameCheckOpenFail(item.filePath));
                                                APP.showToast(R.string.tips_fix_success);
                                            }

                                            @Override
                                            public void onStart() {
                                                APP.showProgressDialog("", cancel, block);
                                            }

                                            @Override
                                            public void onFail() {
                                                APP.hideProgressDialog();
                                                APP.showToast(R.string.tips_fix_fail);
                                            }
                                        });
                                        block.start();
                                    } else {
                                        APP.showToast(R.string.tips_cannot_fix);
                                    }
                                } else {
                                    BookShelfFragment.openBook(BookShelfFragment.this, item, view, openType);
                                }
                            }
                        }, null);// lastopen fail
                return;
            }
        }
        openBookWithMode(item, view, openType);
    }

    // 每天最多提示一次，同一本书7天内不重复提示
    private void showPullGuideIfNeeded() {
        // A negative scroll offset means the header is pulled down; at zero or above, the guide is
        // skipped.
        if (shelfHeadParent != null && shelfHeadParent.getScrollY() >= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long lastShowTime = RecommendStat.getInstance().getLong("sp_key_shelf_pull_guide_time_stamp", 0L);
        // Compares calendar dates rather than elapsed time, so a guide shown at 23:59 still allows
        // another one at 00:01 the next day.
        if (lastShowTime > 0L && DATE.getDateYMD(now).equals(DATE.getDateYMD(lastShowTime))) {
            return;
        }
        BookItem2 item = selectedItem;
        if (!isBookMovable(item)) {
            return;
        }
        int bookId = item.bookId;
        String bookName = item.bookName;
        long lastBookShowTime = RecommendStat.getInstance().getLong("sp_key_shelf_pull_guide_by_exit_reader_" + bookId, 0L);
        // 604800000 ms is 7 days (7 × 24 × 3600 × 1000), so the same book's guide shows again only
        // after a full week, or the first time when no timestamp is stored.
        if (lastBookShowTime <= 0L || now - lastBookShowTime > 604800000L) {
            showPullGuide(true, bookName);
            // Both the per-book and the daily timestamp are written only after the guide is shown,
            // so a book that was skipped does not use up the day's single prompt.
            RecommendStat.getInstance().setLong("sp_key_shelf_pull_guide_by_exit_reader_" + bookId, now);
            RecommendStat.getInstance().setLong("sp_key_shelf_pull_guide_time_stamp", now);
        }
    }

    private void showTipMessage(Message msg) {
        int bookId = 0;
        // msg.obj carries the book id only when it is an Integer; otherwise 0 is used and no shelf
        // refresh is triggered.
        if (msg.obj instanceof Integer) {
            bookId = (int) msg.obj;
        }

        if (contentView2 != null && contentView2.getParent() != null) {
            Animation anim = new AlphaAnimation(1.0f, 0);
            anim.setAnimationListener(new TipAnimationListener(this, bookId));
            anim.setDuration(300);
            headerView.startAnimation(anim);
            // The tip header is removed 2 seconds after its fade starts, whatever the fade
            // listener does.
            getHandler().postDelayed(removeTipRunnable, 2000);
        } else if (bookId > 0) {
            refreshShelfData();
        }
    }

}
