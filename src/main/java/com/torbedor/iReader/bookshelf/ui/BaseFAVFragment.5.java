package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorScreenSize;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.bookshelf.search.SearchDataManager;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.core.ebk3.ChapDownloadListener;
import com.torbedor.iReader.core.ebk3.ChapDownload_Block;
import com.torbedor.iReader.core.ebk3.Ebk3Downloader;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.BrowserLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowControl;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowHelper;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import bookopen.BookOpenInterceptor;
import shelfview.BookShelfView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import shelfedit.AnimationEndCallback;
import shelfedit.ShelfActionListener;

/**
 * Bookshelf fragment base: keeps the shelf grid, folder editing and book-opening flow, and shows
 * the cover-open animation before handing off to the reader.
 */
public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, ShelfActionListener, ITTSStatusListener {
    protected ViewGridBookShelf mViewGridShelf;
    EditShelfBottomLayout mBottomLl;
    public ShelfMode mShelfMode = ShelfMode.Normal;
    private BookItemHolder mCurrSelectedBookHolder = null;
    private boolean mOpenBookAnimationRun = false;
    private BookItemHolder mLastClickBookHolder;
    private boolean mIsUpdateCorner = false;
    private int mUpdateCount;
    private TextView mFoldTitle;
    private String mFolderClassName;
    private Point mFristPoint;
    private SmartRefreshLayout mRefreshLayout;

    private boolean mBookRefreshing = false;
    private BookShelfFrameLayout mMoveToFolderFl;
    private BookCityWindowControl mBkWdControl;
    private BookImageView mOpenBook;
    private OpenBookView mOpenBookView;
    private TextView mMoveToFolderTitle;

    private void onFolderSelectAll() {
        if (isFoldDraging()) {
            return;
        }
        BookshelfFolderAdapter folderAdapter = getCurrentFolderAdapter();
        CopyOnWriteArrayList<BookItemHolder> folderBooks = BookCoverManager.getInstance()
                .getFolderBooks(mFolderClassName);
        ArrayMap<String, String> propertys = new ArrayMap<>();
        // The choice between selecting all and clearing all is made once, from the adapter's state
        // before any change; "tg" records 1 for select all and 2 for clear.
        boolean isAllSelected = folderAdapter.isAllSelected();
        int selectCounts = 0;
        if (!isAllSelected) {
            propertys.put("tg", "1");
            if (folderBooks != null) {
                int size = folderBooks.size();
                for (int i = 0; i < folderBooks.size(); i++) {
                    BookItemHolder holder = folderBooks.get(i);
                    if (holder != null) {
                        addSelectedEditBook(holder);
                    }
                }
                // The count shown is the list size, including null holders that were skipped
                // above.
                selectCounts = size;
            }
            BookImageView folderView = mViewGridShelf.getFolderView(mFolderClassName);
            if (folderView != null) {
                folderView.setFolderSelectedBookCounts(selectCounts);
                folderView.invalidate();
                refreshFolderTitleSelectCounts(folderView.mFolderSelectedBookCounts);
            }
            if (mBottomLl != null) {
                mBottomLl.setAllSelected(true);
            }
            ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "文件夹内全选");
        } else {
            propertys.put("tg", "2");
            if (folderBooks != null) {
                for (int i = 0; i < folderBooks.size(); i++) {
                    BookItemHolder holder = folderBooks.get(i);
                    if (holder != null) {
                        removeSelectedEditBook(holder);
                    }
                }
            }
            BookImageView folderView = mViewGridShelf.getFolderView(mFolderClassName);
            if (folderView != null) {
                folderView.setFolderSelectedBookCounts(0);
                folderView.invalidate();
                refreshFolderTitleSelectCounts(folderView.mFolderSelectedBookCounts);
            }
            if (mBottomLl != null) {
                mBottomLl.setAllSelected(false);
            }
            ThirdPartyTracker.trackEvent("bookshelf_click", "书架", "文件夹内取消全选");
        }
        BEvent.event("selectAll", propertys);
        // The adapter is checked for null only here, yet isAllSelected was called on it above, so
        // it must be non-null by this point.
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

    private void onMenuOpenLocal() {
        LocalBookFragment localBookFragment = new LocalBookFragment();
        getCoverFragmentManager().startFragment(localBookFragment);
    }

    private void onNormalMode(AnimationEndCallback callback) {
        dismissMoveToFolderAnimation(true, callback);
        dismissFolderAnimation(null, null);
        changeCursor();
        // Edit bars are hidden only when no selection remains on the current shelf.
        if (BookCoverManager.getInstance().getSelectedCount(isBookShelf()) == 0) {
            dismissEditTopBottomBar(null, false);
        }
    }

    private void onSearchClick() {
        onSearchClick("");
    }

    private void onNviAgain() {
        Map<String, String> propertys = new ArrayMap<>();
        propertys.put("page_type", "tab_bar");
        propertys.put("cli_res_type", "fn_tab");
        propertys.put("cli_res_id", "0");
        // A tap again at the top with no refresh already running pulls to refresh and resets the
        // corner-update counter; elsewhere it scrolls back to the top.
        if (mViewGridShelf.isAtTop() && mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mBookRefreshing = true;
            mRefreshLayout.autoRefresh();
            mIsUpdateCorner = true;
            mUpdateCount = 0;
            propertys.put("act_type", "refresh");
        } else {
            mViewGridShelf.smoothScrollToPosition(0);
            propertys.put("act_type", "top");
        }
        BEvent.clickEvent(propertys, true, null);
    }

    private void onRelatedBook(final String path, String bookName, final int id) {
        // For a book with an online id, the confirm button offers a download again, and confirming
        // also opens its online detail page.
        String btnRight = id > 0 ? (APP
                .getString(R.string.dialog_bookshelf_del_redownload)) : APP.getString(R.string.btn_ok);
        PlayerRecordUploader.showDialog(getActivity(), APP.getString(R.string.clear_book_byBookshelf),
                APP.getString(R.string.clear_other_book), APP.getString(R.string.btn_cancel), btnRight, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int msg, Object obj) {
                        // 1 is the cancel button; 11 with a Boolean payload confirms, and true
                        // clears every invalid book instead of only this one.
                        if (msg == 1) {
                            return;
                        }
                        boolean isClear = msg == 11;
                        if (obj != null && isClear) {
                            boolean isClearAll = (Boolean) obj;
                            if (id > 0) {
                                BrowserLauncher.openUrl(getActivity(), URL.URL_BOOK_ONLINE_DETAIL + id, null);
                            }
                            if (isClearAll) {
                                clearInvalidBook();
                            } else {
                                // The folder id is read before the delete, because it can no
                                // longer be looked up afterwards.
                                String classifyId = DBAdapter.getInstance().queryBookListClassById(path);
                                DBAdapter.getInstance().deleteBook(path);
                                SearchDataManager.getInstance().removeBook(path);
                                // 书籍删除后，所在文件夹若已为空则一并删除
                                if (!TextUtils.isEmpty(classifyId)) {
                                    DBAdapter.getInstance().deleteFolderIfIsEmpty(classifyId);
                                }
                                changeStatus(ShelfMode.Normal, null, null);
                            }
                        }
                    }
                });
    }

    private void openAnimation(final BookItemHolder holder, View view) {
        // The flag is named "disable" but a false value skips the animation here, so the check
        // runs inverted compared with its name; keep the negation as it stands unless both are
        // changed together.
        final boolean coverAnimation = ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation;
        if (!coverAnimation) {
            getHandler().sendEmptyMessage(203);
            return;
        }
        // Guards against a second tap while a cover animation is running; the flag is cleared 200
        // ms after the animation ends, not at once.
        if (mOpenBookAnimationRun) {
            return;
        }
        // Reads mCurrSelectedBookHolder, not the holder argument, so openBookCheckTool must have
        // run first to set it.
        if (BookOpenInterceptor.intercept(getActivity(), mCurrSelectedBookHolder.bookId, mCurrSelectedBookHolder.bookPath,
                mCurrSelectedBookHolder.bookType, CartoonTool.isOnlineCartoon(mCurrSelectedBookHolder.extraData))) {
            return;
        }
        checkOpenBookViewNull();
        mOpenBook = (BookImageView) view;
        int[] origin = determinPosition(mOpenBook);
        // With time sorting, the book moves to the front after opening, so the animation's end
        // point is the first grid slot rather than the tapped cover's own position.
        if (BookSHUtil.isTimeSort()) {
            mFristPoint = new Point();
            if (mViewGridShelf != null && mViewGridShelf.getChildCount() > 0) {
                View child = getChildBook();
                if (child != null) {
                    mFristPoint.x = determinWidthPosition(child);
                }
            }
            mFristPoint.y = determinYPosition();
            mOpenBookView.setFirstPoint(mFristPoint);
        } else {
            mFristPoint = new Point();
            mFristPoint.x = origin[0];
            mFristPoint.y = origin[1];
            mOpenBookView.setFirstPoint(mFristPoint);
        }
        mOpenBookAnimationRun = true;
        BookCoverDrawable coverDrawable = mOpenBook.getBookCoverDrawable();
        mOpenBookView.startAnim(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                openBook(true);
                // The 200 ms delay keeps taps made while the reader is starting from opening a
                // second book.
                getHandler().postDelayed(new Runnable() {
                    public void run() {
                        mOpenBookAnimationRun = false;
                    }
                }, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        }, coverDrawable.getCoverBitmap(), coverDrawable.getCoverWidth(), coverDrawable.getCoverHeight(), origin[0], origin[1], holder.coverColor);
    }

    private void openBook(boolean coverAnimation) {
        openBook(coverAnimation, true);
    }

    private void openBookByType(final BookItemHolder bookHolder, View view, OpenMode openMode) {
        if (!APP.isInMultiWindowMode) {
            // Types 26 and 27, and any multi-window session, always open without the animation.
            if (bookHolder != null && (bookHolder.bookType == 26 || bookHolder.bookType == 27)) {
                openMode = OpenMode.NONE;
            }
        } else {
            openMode = OpenMode.NONE;
        }
        APP.mCurOpenReadFrom = "书架";
        APP.mCurOpenReadBillboard = null;
        switch (openMode) {
            case NONE:
                mFristPoint = new Point();
                // Child 1 is used as the first book slot when at least two children exist;
                // otherwise x stays 0 and only y is set.
                if (mViewGridShelf != null && mViewGridShelf.getChildCount() > 1) {
                    View child = mViewGridShelf.getChildAt(1);
                    mFristPoint.x = determinWidthPosition(child);
                }
                mFristPoint.y = determinYPosition();
                if (mOpenBookView != null) {
                    mOpenBookView.setFirstPoint(mFristPoint);
                }
                openBook(false);
                break;
            case Animation:
                openAnimation(bookHolder, view);
                break;
            default:
                break;
        }
    }

    private void openBookCheckFail(final BookItemHolder holder, View view, final OpenMode openMode) {
        if (holder == null) {
            return;
        }
        // The repair prompt appears only for types 9 and 10 when an open-failure marker file
        // exists beside the book; any other case opens at once.
        if ((holder.bookType == 9 || holder.bookType == 10)
                && FILE.isExist(PATH.getBookNameCheckOpenFail(holder.bookPath))) {
            APP.showDialog(getString(R.string.title_fix_lastopen), getString(R.string.tips_lastopen_fail),
                    R.array.alert_btn_fix_openfail, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int msg, Object obj) {
                            if (msg == 11) {
                                // A net type of -1 stops the repair before any file is deleted, so
                                // an offline user keeps the local copy.
                                if (Device.getNetType() == -1) {
                                    APP.showToast(R.string.tips_cannot_fix_net_invalid);
                                    return;
                                }

                                FILE.delete(PATH.getBookCachePathNamePostfix(holder.bookPath));
                                FILE.delete(holder.bookPath);
                                BookItem item = DBAdapter.getInstance().queryBook(holder.bookPath);
                                // The repair downloads chapter 1 again by book id, so a book with
                                // no record or a non-positive id cannot be repaired; the book file
                                // and its cache have already been deleted by then.
                                if (item == null || item.mBookID <= 0) {
                                    APP.showToast(R.string.tips_cannot_fix);
                                    return;
                                }
                                String chapPath = PATH.getChapPathName(item.mBookID, 1);
                                String url = URL.appendURLParam(Util.getBookChapTmpDownloadURL(item.mBookID, 1));
                                final ChapDownload_Block downloader = new ChapDownload_Block(url, holder.bookPath,
                                        chapPath, item.mBookID, 1);
                                APP.DialogCancelListener cancelListener = new APP.DialogCancelListener() {
                                    public void onCancel(Object obj) {
                                        downloader.cancel();
                                    }
                                };
                                downloader.setListener(new ChapDownloadListener() {
                                    @Override
                                    public void onFail() {
                                        APP.hideProgressDialog();
                                        APP.showToast(R.string.tips_fix_fail);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        APP.hideProgressDialog();
                                        // The failure marker is removed only on success, so a
                                        // failed repair prompts again on the next open.
                                        FILE.delete(PATH.getBookNameCheckOpenFail(holder.bookPath));
                                        APP.showToast(R.string.tips_fix_success);
                                    }

                                    @Override
                                    public void onStart() {
                                        APP.showProgressDialog("", cancelListener, downloader);
                                    }
                                });
                                downloader.start();
                            } else {
                                openBookByType(holder, view, openMode);
                            }
                        }
                    }, null);
            return;
        }
        openBookByType(holder, view, openMode);
    }

    private boolean openBookCheckTool(BookItemHolder holder) {
        // Sets the holder used by the open path; mLastClickBookHolder is cleared and set again
        // only for holders with a positive book id that were sent off to download.
        mCurrSelectedBookHolder = holder;
        mLastClickBookHolder = null;

        // A non-zero download status means the tap toggles that download instead of opening the
        // book.
        if (mCurrSelectedBookHolder != null && mCurrSelectedBookHolder.downloadInfo.status != 0) {
            Ebk3Downloader.getInstance().changeDownloadStatus(mCurrSelectedBookHolder.bookPath);
            updateBookCover(mCurrSelectedBookHolder.bookPath, false);
            if (mCurrSelectedBookHolder.bookId > 0) {
                mLastClickBookHolder = mCurrSelectedBookHolder;
            }
            return false;
        } else if (mCurrSelectedBookHolder != null
                && !TextUtils.isEmpty(mCurrSelectedBookHolder.bookPath)
                && !new File(mCurrSelectedBookHolder.bookPath).exists()
                && !CartoonTool.isOnlineCartoon(mCurrSelectedBookHolder.extraData)) {
            if (mCurrSelectedBookHolder.bookType != 26
                    && mCurrSelectedBookHolder.bookType != 27) {
                // Id 0, except for type 29, means no online source, so the user is offered removal
                // of the entry instead of a download.
                if (mCurrSelectedBookHolder.bookId == 0
                        && mCurrSelectedBookHolder.bookType != 29) {
                    onRelatedBook(mCurrSelectedBookHolder.bookPath, mCurrSelectedBookHolder.bookName,
                            mCurrSelectedBookHolder.bookId);
                    return false;
                } else {
                    mPresenter.onClickCloudBook(mCurrSelectedBookHolder);
                    updateBookCover(mCurrSelectedBookHolder.bookPath, false);
                    if (mCurrSelectedBookHolder.bookId > 0) {
                        mLastClickBookHolder = mCurrSelectedBookHolder;
                    }
                    return false;
                }
            }
        }
        // Type 12 needs the PDF plugin, and Office types need the Office plugin, before the book
        // can open.
        if (mCurrSelectedBookHolder != null
                && mCurrSelectedBookHolder.bookType == 12) {
            if (!PluginManager.isInstall("pluginwebdiff_pdf")) {
                PluginInstallDialog.showPdfPluginDialog();
                return false;
            }
        }

        if (mCurrSelectedBookHolder != null
                && FileItem.isOffice(mCurrSelectedBookHolder.bookType)) {
            // 检查插件是否已安装
            if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                PluginInstallDialog.showOfficePluginDialog();
                return false;
            }
        }
        return true;
    }

    private boolean openBookNet(BookItemHolder holder) {
        // This path string marks the placeholder "add book" tile; it leads to the book store and
        // never opens as a book.
        if (holder != null && holder.bookPath != null
                && holder.bookPath.equals("Net_Book_Path")) {
            BehaviorScreenSize.logEvent("add_book", "书架页添加书籍", false);
            mPresenter.onClickEvent("更多书籍");
            jumpToBookStore();
            return true;
        }
        return false;
    }

    private void openBookWithoutAnimation(final BookItemHolder holder) {
        if (openBookNet(holder)) {
            return;
        }
        if (openBookCheckTool(holder)) {
            // When the PDF plugin is installed but out of date, the user chooses between updating
            // and opening with the current plugin; 1 dismisses the prompt with no action.
            if (holder != null && holder.bookType == 12 && SlideManager.getInstance().needUpdatePdfPlugin()) {
                String msg = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.ask_tital), msg, R.array.alert_btn_d,
                        new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int msg, Object obj) {
                                if (msg == 1) {
                                    return;
                                }
                                if (msg == 11) {
                                    Plugin.startPluginPDF(APP.getCurrActivity());
                                } else {
                                    openBookCheckFail(holder, null, OpenMode.NONE);
                                }
                            }
                        }, null);
            } else {
                openBookCheckFail(holder, null, OpenMode.NONE);
            }
        }
    }

    private void reallyShow() {
        if (mBkWdControl != null && BookCityWindowHelper.canShow()) {
            mBkWdControl.show();
        }
    }

    /**
     * 处理文件夹封面
     */
    private boolean refreshCover(BookImageView fBook, String bookPath, boolean intercept) {
        boolean isVerticalImage = false;
        if (fBook != null) {
            if (!fBook.isFolder) {
                return refreshCover(fBook, bookPath, intercept, 0);
            } else {
                int count = 4;
                // A folder cover shows at most 4 books, so only the first 4 children are
                // refreshed, and it stops at the first one that reports a vertical image.
                count = fBook.getChildHolderCount() > 4 ? 4 : fBook.getChildHolderCount();
                for (int i = 0; i < count; i++) {
                    isVerticalImage = refreshCover(fBook, bookPath, intercept, i);
                    if (isVerticalImage) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 刷新当前打开文件夹的选择状态与标题
     */
    private void refreshFolderAndTitle() {
        ViewGridFolder currentFolder = getCurrentFolderGrid();
        if (currentFolder != null && currentFolder != null && currentFolder.isShown()) {
            refreshFolderSelectAllTv();
            if (mViewGridShelf != null) {
                BookImageView bookImageView = mViewGridShelf.getFolderView(currentFolder.getFolderName());
                if (bookImageView != null) {
                    refreshFolderTitleSelectCounts(bookImageView.mFolderSelectedBookCounts);
                }
            }
            changeFolderCursor(currentFolder.getFolderName());
        }
    }

    private void refreshFolderSelectAllTv() {
        updateBottomBarStatus();
    }

    private void refreshFolderTitleSelectCounts(int folderSelectCounts) {
        if (mFoldTitle != null) {
            // Both modes show the title; only edit mode pushes the selected count to the bottom
            // bar, which must then be non-null.
            if (mShelfMode == ShelfMode.Normal) {
                mFoldTitle.setVisibility(View.VISIBLE);
            } else {
                mFoldTitle.setVisibility(View.VISIBLE);
                mBottomLl.setSelectedCount(folderSelectCounts);

            }
        }
    }

    /**
     * 更新移动到已有文件夹中的 title 显示
     */
    private void refreshMoveFolderTitle(int selectCounts) {
        if (mMoveToFolderFl != null && mMoveToFolderFl.getVisibility() == View.VISIBLE) {
            if (mMoveToFolderTitle != null) {
                // A count of zero or less shows the plain title instead of the number.
                mMoveToFolderTitle.setText(selectCounts <= 0 ? getResources()
                        .getString(R.string.selected_book) : getResources()
                        .getString(R.string.fold_selected_num, selectCounts));
            }
        }
    }
}
