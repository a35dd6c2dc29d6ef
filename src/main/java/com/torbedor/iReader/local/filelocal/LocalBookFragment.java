/*
 * Fragment for browsing book files on the device, in two pages of a view pager that cannot be
 * swiped: page 0 lists the items found by a background index scan, and page 1 walks the file
 * system one directory at a time, starting from the storage roots. loadPathsAndRefresh needs the
 * views from initView and the search field that assembleToolbar looks up. It restores the last
 * path from SPHelper, builds both adapters, wires every listener and starts or waits for the scan.
 * Each page keeps its own selection counter, and updateSelectionUi shows it on the bottom bar. An
 * import or delete on one list is copied to the other by matching full paths. In the presenter's
 * send-book mode, file browsing, import and delete are hidden, and selected index items are sent
 * with an animated progress bar.
 */
package com.torbedor.iReader.local.filelocal;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import c7.FileScanner;
import c7.IndexFileManager;
import c7.IndexLabelDialog;
import c7.IndexListAdapter;
import c7.IndexSortMenu;
import c7.LabelAdapter;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.fileindex.FileIndexListView;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.ActivityBookBrowserNotebook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.OverScrollListView;
import com.torbedor.iReader.ui.view.widget.base.ZYMenuPopWindow;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.BottomNavigationLayout;

import settings.AppSettings;

import d7.FileBrowserState;
import d7.FileComparators;
import d7.FileLabelAdapter;
import d7.FileLocalAdapter;
import d7.FileOperationManager;
import d7.FilePathUtil;
import d7.FileScanListener;
import d7.FileSortMenu;
import d7.SortPopupMenu;

import filelist.LabelCallListener;

import gb.LayoutInflaterHelper;

import ia.BookDirProvider;
import util.StringUtil;

import j4.FileItemBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oa.PathTreePopup;

import com.torbedor.iReader.Slide.SlideManager;

import app.bookshelf.BookshelfDialogs;
import app.bookshelf.LaunchRouter;

import notebook.HwnNoteInfo;
import notebook.NotebookManager;

import u7.OfficeFileHelper;

import com.torbedor.iReader.ui.presenter.LocalBookPresenter;

/**
 * <pre>
 *     desc      : 本地书籍浏览器
 * </pre>
 */
public class LocalBookFragment extends BaseFragment<LocalBookPresenter> {

    /**
     * Current rows of the file page, replaced as a whole by loadFileListAsync or loadRootFileList.
     * Import and delete results from the index page are matched against these rows by full path.
     */
    public ArrayList<FileItem> fileList;
    /**
     * Latest index scan result. startIndexScan sets it to null, so code that reads it while a scan
     * runs sees null. It is the source for search filtering and for counting selections on page 0.
     */
    public ArrayList<FileIndexItem> indexItems;
    /**
     * Set just before an index item is opened in a reader. When the fragment resumes,
     * refreshImportState checks this flag and asks the database whether the book was added.
     */
    public boolean pendingIndexImport = false;

    /**
     * Reused list of index items whose name or mPY matches the search keyword. It is cleared and
     * refilled on every keystroke by filterIndexItems.
     */
    public ArrayList<FileIndexItem> searchResults;
    public BottomNavigationLayout bottomLayout;
    public ZYViewPager viewPager;
    public View fileBrowserOneView, fileBrowserTwoView;
    public LinearLayout fastHeadLayout;
    public IndexListAdapter indexAdapter;
    public FileLocalAdapter localAdapter;
    public FileLocalListView localListView;
    /**
     * labelDialog serves the file page and indexLabelDialog the index page. Each one's dismiss
     * listener sets its field back to null, so the next label tap builds a fresh dialog.
     */
    public IndexLabelDialog labelDialog, indexLabelDialog;
    public FileIndexListView indexListView;
    public IndexListAdapter searchAdapter;
    public OverScrollListView searchListView;
    public FileItem selectedFile;
    /**
     * Counterpart of pendingIndexImport for files opened from the file page or through
     * openBookItem's plugin paths. It is consumed by refreshImportState on resume.
     */
    public boolean pendingFileImport = false;
    /**
     * 0 means the index page and 1 the file page. It is also the view pager's current item, it is
     * read from the "tab" argument and it is written back in onSaveInstanceState.
     */
    public int tabIndex;

    public String[] startPaths;

    public FileIndexItem selectedIndexItem;
    public TextView pathText, backText;
    /**
     * Location shown on the file page: displayPath is the header text, fullPath is the directory
     * that is loaded, and isRoot means the list holds storage roots instead of a directory.
     */
    public FileBrowserState pathInfo;
    /**
     * Selection count for the file page. It is filled from localAdapter.checkedCount or from arg1
     * of message 808. Not to be confused with selectCount, which belongs to the index and search
     * lists.
     */
    public int selectedCount;
    public ProgressDialogHelper progressDialog;
    public TextView loadingText, promptText, titleText, searchToBookCity;
    /**
     * Storage root directories from FilePathUtil, listed as the top level of the file page.
     */
    public String[] rootPaths;
    /**
     * Selection count for the index list or the search results, recomputed by countSelectedItems
     * each time the bottom bar is refreshed.
     */
    public int selectCount;
    public View noResultLayout, noResultView, searchLayout;
    public EditText searchEdit;
    public ImageView searchClearButton;
    public View searchButton;
    /**
     * True from showSearchAnimation until hideSearchAnimation. Back and navigation taps close the
     * search bar first while it is set.
     */
    public boolean searchMode;
    /**
     * Storage root that relative display paths are measured from. Tapping a root row sets it, and
     * an empty value means the file page is showing the root list.
     */
    public String searchKeyword, lastPath = "";
    public SortPopupMenu menuPopup;
    public ZYDialog menuDialog;
    public InputMethodManager inputMethodManager;
    public FileSortMenu sortMenu;
    public ZYDialog sortDialog;
    public String bookName;
    public View wifiSendingView;
    /**
     * Looping arrow animation in the sending bar. It is created once per send run and cancelled
     * when sending ends or the fragment is destroyed.
     */
    public ValueAnimator sendingAnimator;
    public boolean initialized;//是否已初始化列表
    public static final String FROM_WIFI_SEND_BOOK_KEY = "IS_FROM_WIFISENDBOOK";
    public static final String WIFI_SERVER_URL_KEY = "WIFI_SERVER_URL";

    /**
     * The presenter is created in the constructor so that mPresenter is ready before initView,
     * which asks it whether send-book mode is on.
     */
    public LocalBookFragment() {
        setPresenter(new LocalBookPresenter(this));
    }

    public void loadPathsAndRefresh(String[] paths) {
        // Search is refused until this flag is set; see onToolMenuItemClick.
        initialized = true;
        setupPaths(paths);
        // 先绑定
        bindListeners();
        // 再根据是否扫描中进行初始加载
        if (FileScanner.isScanning) {
            // A scan that is already running is not restarted. The page only shows the loading
            // text, and the scan-result callback set in bindListeners fills the list when results
            // come.
            loadingText.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.INVISIBLE);
            indexListView.setVisibility(View.INVISIBLE);
        } else {
            startIndexScan(paths);
        }
        // Send-book mode uses only the index page, so the file page is never loaded there.
        if (!mPresenter.isWifiSendbook()) {
            if (pathInfo.isRoot) {
                loadRootFileList();
            } else {
                loadFileListAsync(false);
            }
        }
    }

    private void setupPaths(String[] paths) {
        // The adapters built at the end of this method are used by the listeners bound next, so it
        // must run before bindListeners.
        rootPaths = FilePathUtil.getStorageRoots();

        pathInfo = new FileBrowserState();
        // The last viewed directory defaults to the book directory and the last storage root to
        // external storage. onCreateView may already have overwritten the path with the "Path"
        // argument.
        String tempPath = SPHelper.getInstance().getString("LastlocalNewPath", PATH.getBookDir());
        lastPath = SPHelper.getInstance().getString("LastlocalRootPath", Environment.getExternalStorageDirectory().
                toString());

        // In send mode the browser starts at the saved storage root, not at the saved directory.
        if (mPresenter.isWifiSendbook()) {
            tempPath = lastPath;
        }
        // When the saved directory is readable, displayPath is that directory made relative to
        // lastPath by FilePathUtil.getRelativePath. If this throws, or the directory can't be
        // read, the state falls back to the root list with an empty lastPath.
        if (FilePathUtil.canRead(tempPath)) { //缓存路径有效
            if (TextUtils.isEmpty(lastPath)) {
                lastPath = Environment.getExternalStorageDirectory().toString();
            }
            try {
                String relative_path = FilePathUtil.getRelativePath(lastPath, tempPath);
                pathInfo.displayPath = relative_path;
                pathInfo.isRoot = false;
                pathInfo.fullPath = tempPath;
            } catch (Throwable err) {
                pathInfo.displayPath = File.separator;
                pathInfo.isRoot = true;
                pathInfo.fullPath = "";
                lastPath = "";
            }
        } else {//无效恢复默认路径
            pathInfo.displayPath = File.separator;
            pathInfo.isRoot = true;
            pathInfo.fullPath = "";
            lastPath = "";//做一个容灾处理
        }
        // Header text: the root name in grey HTML, followed by displayPath. The same markup is
        // rebuilt everywhere the path changes.
        pathText.setText(Html.fromHtml(String.format("<font color=#666666>" + FileBrowserState.rootName + "</font>") + pathInfo.displayPath));

        startPaths = paths;
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(fileBrowserOneView);
        viewList.add(fileBrowserTwoView);
        LocalBookAdapterViewPager adapter = new LocalBookAdapterViewPager(viewList);
        viewPager.setAdapter(adapter);
        // An offscreen limit of 2 keeps both pages alive. With scrolling off, only the title menu
        // (showSortMenu) can switch pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCanScroll(false);
        viewPager.setCurrentItem(tabIndex);
        viewPager.setScrollIndex(tabIndex);

        // Both adapters start with no data. loadFileListAsync or loadRootFileList fills the file
        // adapter, and the scan callback fills the index adapter.
        localAdapter = new FileLocalAdapter(getActivity(), getHandler(), null, bookName);
        localListView.setAdapter(localAdapter);
        indexAdapter = new IndexListAdapter(getActivity(), null, getHandler(), 0, mPresenter);
        indexListView.setAdapter(indexAdapter);
    }

    private void bindListeners() {
        // Scan results are posted to the fragment's handler, so all view updates run from that
        // handler's queue.
        FileScanner.setResultCallback(new FileScanner.ResultCallback() {
            @Override
            public void onScanResult(final ArrayList<FileIndexItem> items) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The presenter gets the raw result first, then the index page adopts the
                        // same list instance as indexItems.
                        mPresenter.updateLocalBooklist(items);
                        indexItems = items;
                        indexAdapter.setItems(indexItems);
                        // No results shows the no-result layout in its first-scan form, not the
                        // search form.
                        if (indexItems == null || indexItems.size() == 0) {
                            showSearchBanner();
                            indexListView.setVisibility(View.INVISIBLE);
                        } else {
                            noResultLayout.setVisibility(View.INVISIBLE);
                            indexListView.setVisibility(View.VISIBLE);
                            // In send mode a footer showing "共N项" is added, where N is
                            // countVisibleItems, for example "共12项" when twelve items can be sent.
                            if (mPresenter.isWifiSendbook() && getActivity() != null) {
                                View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.file_browser_list_footer, null);
                                TextView countTxt = (TextView) footerView.findViewById(R.id.wifi_client_search_num);
                                countTxt.setText(String.format("共%s项", countVisibleItems()));
                                indexListView.addFooterView(footerView);
                            }
                        }
                        loadingText.setVisibility(View.INVISIBLE);
                        if (tabIndex == 0) {
                            updateSelectionUi();
                        }
                        // 首次加载时索引数据归位
                        indexListView.setSelection(0);
                        int indexSortType = mPresenter.getSortType(1);
                        indexListView.setSortType(indexSortType);
                        if (tabIndex == 0) {
                            emptyHook();
                        }
                    }
                });
            }
        });

        backText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboardAndFocus();
                // The back label climbs one directory, or leaves the fragment when there is
                // nothing above; see navigateUpPath.
                navigateUpPath();
            }
        });

        pathText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboardAndFocus();
                try {
                    // Errors while building the path popup are logged and swallowed, so a tap on
                    // the header never crashes the page.
                    showPathTree();
                } catch (Throwable e) {
                    LOG.e(e);
                }

            }
        });

        if (!mPresenter.isWifiSendbook()) {
            localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hideKeyboardAndFocus();
                    FileLocalAdapter adapter = (FileLocalAdapter) localListView.getAdapter();
                    selectedFile = adapter.getItem(position);
                    // Tapping a storage root makes it the base for later relative paths, so its
                    // subfolders show as paths under that root.
                    if (selectedFile.mIsRoot) {
                        lastPath = selectedFile.mFile.getAbsolutePath();
                    }
                    // Label rows open the letter index dialog. Directories are entered only if
                    // readable, otherwise a toast is shown. Files are opened after setting
                    // pendingFileImport.
                    if (selectedFile.isLabel()) {
                        if (localListView.labelCallListener != null) {
                            localListView.labelCallListener.onLabelClick();
                        }
                    } else if (selectedFile.isDirectory()) {
                        //目录不可读时提示
                        if (!FilePathUtil.canRead(selectedFile.getFullPath())) {
                            APP.showToast(APP.getString(R.string.file_no_can_read_dir));
                        } else {
                            pathInfo.displayPath = FilePathUtil.getRelativePath(lastPath, selectedFile.getFullPath());
                            pathInfo.fullPath = selectedFile.getFullPath();
                            pathInfo.isRoot = false;
                            loadFileListAsync(true);
                        }
                    } else if (selectedFile.isFile()) {
                        pendingFileImport = true;
                        // asOpenItem wraps the row so that openBookItem can treat file rows and
                        // index rows the same way.
                        openBookItem(asOpenItem(selectedFile));
                    }

                }

            });
        }

        if (!mPresenter.isWifiSendbook()) {
            localListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every branch returns true, so a long press never falls through to a normal
                    // click.
                    hideKeyboardAndFocus();
                    if (labelDialog != null && labelDialog.isShowing()) {
                        return true;
                    }
                    FileLocalAdapter adapter = (FileLocalAdapter) localListView.getAdapter();
                    selectedFile = adapter.getItem(position);
                    if (selectedFile == null) {
                        return true;
                    }
                    if (selectedFile.isLabel()) {
                        return true;
                    } else if (selectedFile.isLabel()) {
                        return true;
                    } else if (selectedFile.isDirectory()) {
                        // A directory gets the directory dialog from FileOperationManager. A file
                        // gets the popup menu at the touch point, built for its current import
                        // state.
                        FileOperationManager.getInstance().showDirectoryDialog(getActivity(), selectedFile.getFullPath());
                    } else {
                        showItemContextMenu(view, localListView.getTouchX(), localListView.getTouchY(),
                                false, selectedFile.mImport);
                    }
                    return true;
                }
            });
        }

        localListView.setListenerLabelCall(new LabelCallListener() {
            @Override
            public void onLabelClick() {
                // A second tap while the dialog is open is ignored.
                if (labelDialog != null && labelDialog.isShowing()) {
                    return;
                }
                if (labelDialog == null) {
                    labelDialog = new IndexLabelDialog(getActivity(), new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            LabelAdapter labelAdapter = labelDialog.getLabelAdapter();
                            String content = (String) labelAdapter.getItem(position);
                            int index = labelAdapter.getPositionForLabel(content);
                            // Picking a label scrolls the file list to the first row under that
                            // label, then closes the dialog.
                            localListView.setSelection(index);
                            labelDialog.dismiss();
                        }

                    });
                    labelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            labelDialog = null;
                        }

                    });
                }

                // A new label adapter is bound to localAdapter on every opening, so the labels
                // follow the list's current contents.
                FileLabelAdapter fileLabelAdapter = new FileLabelAdapter(APP.getAppContext());
                fileLabelAdapter.bindAdapter(localAdapter);
                labelDialog.setLabelAdapter(fileLabelAdapter);
                labelDialog.show();

            }
        });

        indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboardAndFocus();
                // getRealAdapter is used, not getAdapter, because footers may wrap the list's
                // adapter.
                IndexListAdapter adapter = (IndexListAdapter) indexListView.getRealAdapter();
                if (adapter.getItem(position) == null) return;

                selectedIndexItem = adapter.getItem(position);
                // Title rows open the label dialog only when the list's sort type is 2. In send
                // mode they also log a click event. Title rows never open a book.
                if (selectedIndexItem.isTitle()) {
                    if (indexListView.labelCallListener != null) {
                        if (indexListView.getSortType() == 2) {
                            indexListView.labelCallListener.onLabelClick();
                            if (mPresenter.isWifiSendbook()) {
                                ArrayMap<String, String> params2 = new ArrayMap<>();
                                params2.put("page_type", "directory");
                                params2.put("page_name", "文件目录");
                                params2.put("cli_res_type", "letter");
                                params2.put("block_type", "sort");
                                params2.put("block_name", "按名称");
                                BEvent.clickEvent(params2, true, null);
                            }
                        }
                    }
                    return;
                }
                if (!mPresenter.isWifiSendbook()) {
                    // In send mode, tapping an item does not open it.
                    pendingIndexImport = true;
                    openBookItem(selectedIndexItem);
                }
            }
        });

        indexListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll listeners hide the soft keyboard and clear focus as soon as the user
                // starts to scroll.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboardAndFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        localListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboardAndFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        if (!mPresenter.isWifiSendbook()) {
            indexListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    hideKeyboardAndFocus();
                    // While a scan runs, the long press shows a toast instead of a menu.
                    if (FileScanner.isScanning) {
                        APP.showToast(APP.getString(R.string.file_scaning));
                        return true;
                    }
                    if (indexLabelDialog != null && indexLabelDialog.isShowing()) {
                        // 标签面板显示时，屏蔽操作列表
                        return true;
                    }
                    IndexListAdapter adapter = (IndexListAdapter) indexListView.getAdapter();
                    selectedIndexItem = adapter.getItem(position);
                    if (selectedIndexItem == null) {
                        return true;
                    }
                    if (selectedIndexItem.isTitle()) {
                        return true;
                    } else {
                        showItemContextMenu(view, indexListView.getTouchX(), indexListView.getTouchY(),
                                true, selectedIndexItem.mIsImport);
                    }
                    return true;
                }
            });
        }

        indexListView.setListenerLabelCall(new LabelCallListener() {
            @Override
            public void onLabelClick() {
                // The index label dialog is also refused during a scan, because the label adapter
                // would bind to a list that is being replaced.
                if (FileScanner.isScanning) {
                    APP.showToast(APP.getString(R.string.file_scaning));
                    return;
                }
                if (indexLabelDialog != null && indexLabelDialog.isShowing()) {
                    return;
                }
                if (indexLabelDialog == null) {
                    indexLabelDialog = new IndexLabelDialog(getActivity(), new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            LabelAdapter labelAdapter = indexLabelDialog.getLabelAdapter();
                            String content = (String) labelAdapter.getItem(position);
                            int index = labelAdapter.getPositionForLabel(content);
                            // The dialog is dismissed before the list jumps to the chosen label's
                            // first row.
                            indexLabelDialog.dismiss();
                            indexListView.setSelection(index);
                        }

                    });
                    indexLabelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            indexLabelDialog = null;
                        }

                    });
                }

                // IndexSortMenu serves as the label adapter for the index page and is bound to
                // indexAdapter each time the dialog opens.
                IndexSortMenu sortMenu = new IndexSortMenu(IreaderApplication.getInstance());
                sortMenu.bindAdapter(indexAdapter);
                indexLabelDialog.setLabelAdapter(sortMenu);
                indexLabelDialog.show();

            }
        });

        bottomLayout.setBottomClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked button's tag picks the action: 2 imports (or sends, in send mode), 1
                // toggles select all, and 3 deletes. Visible search results take priority over the
                // current tab.
                int id = (Integer) v.getTag();
                if (id == 2) {
                    if (mPresenter.isWifiSendbook()) {
                        // After sending, the send button is disabled until the selection changes
                        // again.
                        mPresenter.onClickSendBook(indexAdapter.getSendItems(), true);
                        bottomLayout.getImportButton().setEnabled(false);
                        updateSelectionUi();
                    } else if (viewPager.getVisibility() != View.VISIBLE && searchListView.getVisibility() == View.VISIBLE
                            && searchResults != null && searchResults.size() > 0) {
                        // From the search page, every matching result is imported, not only the
                        // checked ones.
                        importIndexItemsDialog(searchResults, false);
                    } else if (tabIndex == 0 && selectCount != 0) {
                        importIndexItemsDialog(indexAdapter.getSelectedItems(), false);
                    } else if (tabIndex == 1 && selectedCount != 0) {
                        importFileItemsDialog(localAdapter.getSelectedItems(), false);
                    }
                    // The "local_book" setting is set to true on every tap of the import button,
                    // even when nothing was imported.
                    AppSettings.getInstance().putBoolean("local_book", true);
                } else if (id == 1) {
                    // place is 1 when everything got selected and 0 when the selection was
                    // cleared. Outside send mode it is logged as the event value.
                    int place = tabIndex == 0 ? toggleIndexSelection() : toggleFileSelection();
                    if (mPresenter.isWifiSendbook()) {
                        ArrayMap<String, String> params = new ArrayMap<>();
                        params.put("page_type", "directory");
                        params.put("page_name", "文件目录");
                        params.put("cli_res_type", "select_all");
                        params.put("block_type", "sort");
                        params.put("block_name", indexListView.getSortName());
                        BEvent.clickEvent(params, true, null);
                    } else {
                        BEvent.event("mu0103", String.valueOf(place));
                    }
                } else if (id == 3) {
                    if (viewPager.getVisibility() != View.VISIBLE && searchListView.getVisibility() == View.VISIBLE
                            && searchResults != null && searchResults.size() > 0) {
                        deleteIndexItems(searchResults, false);
                    } else if (tabIndex == 0 && selectCount != 0) {
                        deleteIndexItems(indexAdapter.getSelectedItems(), false);
                    } else if (tabIndex == 1 && selectedCount != 0) {
                        deleteFileItems(localAdapter.getSelectedItems(), false);
                    }
                }
            }
        });

        searchToBookCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed search text is passed to the presenter when nothing matched locally.
                mPresenter.onClickNoSearchResult(searchEdit.getText().toString().trim());
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The clear button shows only while there is text. Filtering runs on every change,
                // so search results follow each keystroke.
                if (content.length() != 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                }

                filterIndexItems(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search and unspecified IME actions are consumed, and they just close
                // the keyboard, because the text watcher has already filtered.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_UNSPECIFIED) {
                    return false;
                }
                hideKeyboardAndFocus();
                return true;
            }
        });

        if (!mPresenter.isWifiSendbook()) {
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hideKeyboardAndFocus();
                    // Search rows open the same way as index rows and use the same
                    // pendingIndexImport flag on return.
                    IndexListAdapter adapter = (IndexListAdapter) searchListView.getAdapter();
                    selectedIndexItem = adapter.getItem(position);
                    pendingIndexImport = true;
                    openBookItem(selectedIndexItem);
                }
            });
        }
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboardAndFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        wifiSendingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the sending progress bar hands over to the presenter's send list.
                mPresenter.onClickSendlist();
            }
        });
    }

    /**
     * Refreshes the bottom bar from countSelectedItems and countVisibleItems. Import and delete
     * are enabled only when at least one item is selected.
     */
    private void updateSelectionUi() {
        int number = countSelectedItems();

        if (number == 0) {
            bottomLayout.setCountText(String.valueOf(0));
            bottomLayout.getImportButton().setEnabled(false);
            bottomLayout.getDeleteButton().setEnabled(false);
        } else {
            // The count shown is capped: 1200 selected items display as 999.
            if (number > 999) {
                bottomLayout.setCountText(String.valueOf(999));
            } else {
                bottomLayout.setCountText(String.valueOf(number));
            }
            bottomLayout.getImportButton().setEnabled(true);
            bottomLayout.getDeleteButton().setEnabled(true);
        }

        int allCount = countVisibleItems();
        if (allCount <= 0) {
            bottomLayout.setSelectText(APP.getString(R.string.public_select_all));
        } else {
            // The label switches to cancel-all only when every selectable item is selected, for
            // example 5 of 5. With 4 of 5, or with nothing selectable, it reads select all.
            boolean selectAll = number == allCount;
            if (selectAll) {
                bottomLayout.setSelectText(APP.getString(R.string.public_cancel_select_all));
            } else {
                bottomLayout.setSelectText(APP.getString(R.string.public_select_all));
            }
        }
    }

    /**
     * Shows a 120dp popup at the touch point. Menu ids 1, 2 and 3 import, rename and delete the
     * single selected item, wrapped in a one-element list so that the bulk methods can be reused.
     * isIndex picks selectedIndexItem or selectedFile.
     */
    private void showItemContextMenu(final View view, int x, int y, final boolean isIndex,
                                     boolean isImport) {
        ZYMenuPopWindow popMenu = new ZYMenuPopWindow(null, Util.dipToPixel2(getActivity(), 120),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popMenu.setMenuItems(IMenu.initLocalBookMenu(isImport));

        popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int itemId = (int) id;
                switch (itemId) {
                    case 1:
                        if (isIndex) {
                            if (selectedIndexItem != null) {
                                ArrayList<FileIndexItem> indexItems = new ArrayList<FileIndexItem>();
                                indexItems.add(selectedIndexItem);
                                importIndexItemsDialog(indexItems, true);
                            }
                        } else {
                            if (selectedFile != null) {
                                ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
                                fileItems.add(selectedFile);
                                importFileItemsDialog(fileItems, true);
                            }
                        }
                        break;
                    case 2:
                        if (isIndex) {
                            if (selectedIndexItem != null) {
                                renameIndexItemDialog();
                            }
                        } else {
                            if (selectedFile != null) {
                                renameFileItemDialog();
                            }
                        }
                        break;
                    case 3:
                        if (isIndex) {
                            if (selectedIndexItem != null) {
                                ArrayList<FileIndexItem> indexItems = new ArrayList<FileIndexItem>();
                                indexItems.add(selectedIndexItem);
                                deleteIndexItems(indexItems, true);
                            }
                        } else {
                            if (selectedFile != null) {
                                ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
                                fileItems.add(selectedFile);
                                deleteFileItems(fileItems, true);
                            }
                        }
                        break;
                    default:
                        break;

                }
            }
        });
        popMenu.show(view, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Adapter from a file row to FileItemBase, so that openBookItem serves both lists. Both path
     * getters return the row's full path.
     */
    private static FileItemBase asOpenItem(final FileItem file) {
        return new FileItemBase() {
            public String getAbsolutePath() { return file.getFullPath(); }
            public String getFullPath() { return file.getFullPath(); }
            public String getBookType() { return file.getBookType(); }
            public boolean isCHM() { return file.isCHM(); }
            public boolean isHTML() { return file.isHTML(); }
            public boolean isHWN() { return file.isHWN(); }
            public boolean isOffice() { return file.isOffice(); }
            public boolean isPDF() { return file.isPDF(); }
        };
    }

    /**
     * Chooses the reader by type, checked in this order: CHM or HTML, PDF, Office, HWN, and
     * anything else opens in the TXT reader. A storage problem reported by Util.toastSdcard stops
     * the call.
     */
    private void openBookItem(final FileItemBase item) {
        if (Util.toastSdcard()) {
            return;
        }
        Class cls = null;
        if (item.isCHM() || item.isHTML()) {
            cls = Activity_BookBrowser_HTML.class;
        } else if (item.isPDF()) {
            final String pluginId = "pluginwebdiff_pdf";
            // Without the PDF plugin, only the install dialog is shown.
            if (!PluginManager.isInstall(pluginId)) {
                FileOperationManager.getInstance().showPdfPluginDialog(getActivity());
                return;
            }
            if (SlideManager.getInstance().needUpdatePdfPlugin()) {
                final ArrayMap<String, String> tagMap = new ArrayMap<>();
                String tips = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.update_tip), tips, R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int Index, Object obj) {
                        // In the update prompt, Index 1 aborts, Index 11 starts the plugin update,
                        // and any other choice opens the book with the last installed plugin
                        // version.
                        if (Index == 1) {
                            return;
                        }
                        boolean isUpdate = Index == 11;
                        if (isUpdate) {
                            tagMap.put("tg", "1");
                            Plugin.startPluginPDF(APP.getCurrActivity());
                        } else {
                            tagMap.put("tg", "0");
                            try {
                                PluginManager.loadLastVersionDiffPlugin(pluginId);
                                // The PDF reader activity is loaded by class name through the
                                // application class loader after the plugin is loaded. Any failure
                                // is logged and the book stays unopened.
                                Class base = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                                String path = item.getFullPath();
                                String bookType = item.getBookType();
                                FileOperationManager.getInstance().openBook(getActivity(), bookType, path, base);
                                pendingFileImport = true;
                            } catch (Throwable e) {
                                LOG.e(e);
                            }
                        }
                    }
                }, null);
                return;
            }
            try {
                PluginManager.loadLastVersionDiffPlugin(pluginId);
                cls = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
            } catch (Throwable e) {
                LOG.e(e);
                return;
            }
        } else if (item.isOffice()) {
            // Office files open through OfficeFileHelper when the plugin reports installed,
            // otherwise the plugin dialog is shown. Either way the method returns without reaching
            // the common opener.
            if (PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                OfficeFileHelper.openFile(item.getAbsolutePath(), 4);
                pendingFileImport = true;
            } else {
                LaunchRouter.showOfficePluginDialog();
            }

            return;
        } else if (item.isHWN()) {
            String path = item.getFullPath();
            HwnNoteInfo hwnNoteInfo = NotebookManager.readNoteInfo(path);
            // Notebook files at version 2 or lower open in the notebook reader. Others get the
            // open-failure dialog built from the note info.
            if (hwnNoteInfo != null && hwnNoteInfo.version <= 2) {
                ActivityBookBrowserNotebook.open(getActivity(), path);
                pendingFileImport = true;
                return;
            } else {
                BookshelfDialogs.showNotebookOpenFailDialog((ActivityBase) getActivity(), path,
                        hwnNoteInfo.detail, hwnNoteInfo.title);
                return;
            }
        } else {
            cls = Activity_BookBrowser_TXT.class;
        }
        // Common path for the HTML, PDF and TXT readers.
        FileOperationManager.getInstance().openBook(getActivity(), item.getBookType(), item.getFullPath(), cls);
    }

    /**
     * Called on resume. If the book opened last is now in the database, its row is marked imported
     * and deselected, and the adapter's selected count drops by 1 when the row was checked. The
     * same path in the other list gets the same change.
     */
    private void refreshImportState() {
        BookItem bookItem = null;
        if (pendingIndexImport) {
            pendingIndexImport = false;
            if (selectedIndexItem != null) {
                bookItem = DBAdapter.getInstance().queryBook(selectedIndexItem.mFilePath);
            }
            // Example: a checked index item whose book was added while reading becomes mIsImport
            // true and mSelect false, reduceSelectedCount(1) is called, and the file row with the
            // same path is updated too.
            if (bookItem != null) {
                int selectedValue;
                selectedIndexItem.mIsImport = true;
                selectedValue = selectedIndexItem.mSelect ? 1 : 0;
                selectedIndexItem.mSelect = false;
                if (indexAdapter != null) {
                    indexAdapter.reduceSelectedCount(selectedValue);
                    indexAdapter.notifyDataSetChanged();
                }
                if (fileList != null && fileList.size() > 0) {
                    for (FileItem tempItem : fileList) {
                        if (tempItem.isLabel() || tempItem.isDirectory()) {
                            continue;
                        }
                        if (tempItem.getFullPath() == null) continue;
                        if (tempItem.getFullPath().equals(bookItem.mFile)) {
                            tempItem.mImport = true;
                            selectedValue = tempItem.mSelected ? 1 : 0;
                            tempItem.mSelected = false;
                            if (localAdapter != null) {
                                localAdapter.reduceSelectedCount(selectedValue);
                                localAdapter.notifyDataSetChanged();
                            }
                            // Only the first row with that path is updated.
                            break;
                        }
                    }
                }
            }
        } else if (pendingFileImport) {
            pendingFileImport = false;
            if (selectedFile != null) {
                bookItem = DBAdapter.getInstance().queryBook(selectedFile.getFullPath());
            }
            // The book is not in the database, so nothing was imported and nothing changes.
            if (bookItem == null) {
                return;
            }
            int selectedValue;
            selectedFile.mImport = true;
            selectedValue = selectedFile.mSelected ? 1 : 0;
            selectedFile.mSelected = false;
            if (localAdapter != null) {
                localAdapter.reduceSelectedCount(selectedValue);
                localAdapter.notifyDataSetChanged();
            }

            if (indexItems != null && indexItems.size() > 0) {
                for (FileIndexItem tempItem : indexItems) {
                    if (tempItem.isTitle()) {
                        continue;
                    }
                    String tempFile = tempItem.mFilePath;
                    if (tempFile == null) {
                        continue;
                    }
                    if (tempFile.equals(bookItem.mFile)) {
                        tempItem.mIsImport = true;
                        selectedValue = tempItem.mSelect ? 1 : 0;
                        tempItem.mSelect = false;
                        if (indexAdapter != null) {
                            indexAdapter.reduceSelectedCount(selectedValue);
                            indexAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }

    private void updateSearchResultVisibility() {
        // At least one match shows the results list. Otherwise the no-result view shows the search
        // prompt filled in with the keyword.
        if (searchResults != null && searchResults.size() > 0) {
            searchListView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
        } else {
            searchListView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            noResultView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 消化点击事件，不做处理
                }
            });
            String noSearchResult = APP.getString(R.string.search_no_data);
            noSearchResult = String.format(noSearchResult, searchKeyword);
            promptText.setText(noSearchResult);
        }
    }

    /**
     * After the rename dialog changes an index entry, the file list row with the old path is
     * renamed too, and the index adapter updates its own row.
     */
    private void renameIndexItemDialog() {
        IndexFileManager.getInstance().showRenameDialog(getActivity(), selectedIndexItem, new IndexFileManager.ItemCallback() {
            @Override
            public void onRenamed(FileIndexItem item, String newName) {
                if (item != null) {
                    renameFileItemAsync(item.mFilePath, newName);
                }
                if (indexAdapter != null) {
                    indexAdapter.onItemRenamed(item, newName);
                }
            }
        });
    }

    /**
     * Mirror of renameIndexItemDialog: a rename on the file page also renames the index entry with
     * the same absolute path.
     */
    private void renameFileItemDialog() {
        FileOperationManager.getInstance().showRenameDialog(getActivity(), selectedFile, new FileOperationManager.RenameCallback() {
            @Override
            public void onRenamed(FileItem item, String newName) {
                if (item != null) {
                    File file = item.mFile;
                    if (file != null) {
                        renameIndexItemAsync(file.getAbsolutePath(), newName);
                    }
                }
                if (localAdapter != null) {
                    localAdapter.onItemRenamed(item, newName);
                }
            }
        });
    }

    /********************** 索引书籍搜索 ******************************/
    private void filterIndexItems(String keyword) {
        // Filters indexItems into searchResults. An empty keyword brings the pager back, and any
        // other keyword hides it behind the results or the no-result view.
        searchKeyword = keyword;
        // 发送书籍时，搜索框下方会有发送进度提示，所以如果是处于发书模式，需要设置paddingTop
        if (wifiSendingView.getVisibility() == View.VISIBLE) {
            // The 39dp offset matches the height that updateSendingProgress reserves for the
            // sending bar.
            int padding = Util.dipToPixel(getActivity(), 39);
            if (searchListView != null) {
                searchListView.setPaddingTop(padding);
                searchListView.setTranslationY(padding);
            }
            if (noResultView != null) {
                int paddingLeft = noResultView.getPaddingLeft();
                int paddingRight = noResultView.getPaddingRight();
                int paddingBottom = noResultView.getPaddingBottom();
                noResultView.setPadding(paddingLeft, padding, paddingRight, paddingBottom);
            }
        }

        //清空搜索关键字情况
        if (TextUtils.isEmpty(keyword)) {
            viewPager.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            // 更新底部栏全选文本
            updateSelectionUi();
            if (tabIndex == 0) {
                if (null != indexAdapter)
                    indexAdapter.notifyDataSetChanged();
            }
            return;
        }
        //隐藏列表页面
        viewPager.setVisibility(View.INVISIBLE);
        searchListView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);

        if (searchResults == null) {
            searchResults = new ArrayList<>();
        } else {
            searchResults.clear();
        }

        // A row matches when mFileName contains the keyword exactly as typed, or when mPY contains
        // the keyword in upper case. Typing "ab" matches a name "xabc" or an mPY "ABD". Title rows
        // and rows without a name never match.
        for (FileIndexItem item : indexItems) {
            if (item.isTitle()) {
                continue;
            }
            if (TextUtils.isEmpty(item.mFileName)) {
                continue;
            }
            if (item.mFileName.contains(keyword)) {
                searchResults.add(item);
            } else if (!TextUtils.isEmpty(item.mPY) && item.mPY.contains(keyword.toUpperCase())) {
                searchResults.add(item);
            }
        }
        // The search adapter is created once, then reused with the new keyword and items.
        if (searchAdapter == null) {
            searchAdapter = new IndexListAdapter(getActivity(), searchResults, getHandler(), 0, mPresenter);
            searchAdapter.setKeyword(keyword);
            searchListView.setAdapter(searchAdapter);
        } else {
            searchAdapter.setKeyword(keyword);
            searchAdapter.setItems(searchResults);
        }
        if (!TextUtils.isEmpty(keyword)) {
            updateSearchResultVisibility();
        } else {
            searchListView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
        }
        // 更新底部栏全选文本
        updateSelectionUi();
    }

    private void startIndexScan(String[] paths) {
        // The page is emptied and both selection counters reset before the scan starts. Only the
        // scan-result callback set in bindListeners fills indexAdapter again.
        loadingText.setVisibility(View.VISIBLE);
        indexListView.setVisibility(View.INVISIBLE);
        noResultLayout.setVisibility(View.INVISIBLE);
        indexItems = null;
        indexAdapter.setItems(null);
        updateSelectionUi();
        selectCount = 0;
        updateSelectionUi();
        IndexFileManager.getInstance().startScan(mPresenter.isWifiSendbook(), paths);
    }

    /**
     * Loads pathInfo.fullPath into the file page. The progress dialog appears only when the loader
     * reports that it is scanning. isRefresh is passed to the loader unchanged.
     */
    private void loadFileListAsync(boolean isRefresh) {
        if (mPresenter.isWifiSendbook()) {
            return;
        }
        // Changing directory drops the file selection, so the bottom bar is reset before loading.
        selectedCount = 0;
        updateSelectionUi();
        pathText.setText(Html.fromHtml(String.format("<font color=#666666>" + FileBrowserState.rootName + "</font>") + pathInfo.displayPath));
        FileOperationManager.getInstance().loadFiles(pathInfo.fullPath, getHandler(), new FileScanListener.ScanCallback() {
            @Override
            public void onScanStart(final boolean isScanning) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isScanning) {
                            String tip = APP.getString(R.string.tip_serch_book);
                            showScanDialog(tip);
                        }
                    }
                });

            }

            @Override
            public void onScanFinished(final ArrayList<FileItem> items, boolean isRoot) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        fileList = items;
                        localAdapter.setItems(fileList);
                        // The saved "fileSortType" value, 2 by default, is applied to the new
                        // list.
                        int type = SPHelper.getInstance().getInt("fileSortType", 2);

                        localListView.setSortType(type);
                        emptyHook();
                        boolean noBookName = StringUtil.isEmpty(bookName);
                        // When the fragment was opened for a given book name, the list scrolls to
                        // the row just above the matching file. Otherwise it starts at the top.
                        if (!noBookName) {
                            int count = fileList == null ? 0 : fileList.size();
                            for (int index = 0; index < count; index++) {
                                File tFile = fileList.get(index).mFile;
                                if (tFile != null) {
                                    if (tFile.getName().equals(bookName)) {
                                        // 根据书名定位元素
                                        localListView.setSelection(index - 1);
                                        break;
                                    }
                                }
                            }
                        } else {
                            localListView.setSelection(0);
                        }
                        updateSelectionUi();
                    }

                });
            }

            @Override
            public void onFileFound(FileItem item, int count) {
            }
        }, isRefresh);
    }


    /**
     * Builds the top level of the file page from rootPaths, marking each row mIsRoot so that
     * tapping it resets lastPath.
     */
    private void loadRootFileList() {
        if (mPresenter.isWifiSendbook()) {
            return;
        }
        selectedCount = 0;
        pathText.setText(Html.fromHtml(String.format("<font color=#666666>" + FileBrowserState.rootName + "</font>") + pathInfo.displayPath));
        ArrayList<FileItem> tempList = new ArrayList<>();
        if (rootPaths == null) return;
        for (int index = 0; index < rootPaths.length; index++) {
            FileItem item = new FileItem(new File(rootPaths[index]));
            item.mIsRoot = true;
            tempList.add(item);
        }
        fileList = tempList;

        int sortType = SPHelper.getInstance().getInt("fileSortType", 2);
        // 排序
        Comparator imperfectComparator = FileComparators.getComparator(sortType, false);
        if (fileList != null && !fileList.isEmpty() && imperfectComparator != null) {
            Collections.sort(tempList, imperfectComparator);
            if (sortType == 2) {
                //按时间排序我们还倒序下
                FileOperationManager.getInstance().reverseList(fileList);
            }
        }
        localAdapter.setItems(fileList);
        localListView.setSortType(sortType);
        emptyHook();
        updateSelectionUi();
    }

    /********************** 列表选择操作 ******************************/
    private int toggleIndexSelection() {
        if (viewPager.getVisibility() == View.VISIBLE) {
            // On the pager the cached selectCount is compared, while on the search page the
            // selection is counted fresh.
            if (countVisibleItems() == selectCount) {
                indexAdapter.cancelSelectAll();
                return 0;
            } else {
                indexAdapter.selectAll();
            }
        } else {
            if (searchAdapter != null) {
                if (countVisibleItems() == countSelectedItems()) {
                    searchAdapter.cancelSelectAll();
                    return 0;
                } else {
                    searchAdapter.selectAll();
                }
            }
        }
        return 1;
    }

    /**
     * Same toggle for the file page, comparing the adapter's selectable count with selectedCount.
     */
    private int toggleFileSelection() {
        if (viewPager.getVisibility() == View.VISIBLE) {
            if (localAdapter.getSelectableCount() == selectedCount) {
                localAdapter.cancelSelectAll();
                return 0;
            } else {
                localAdapter.selectAll();
            }
        } else {
            if (searchAdapter != null) {
                if (countVisibleItems() == countSelectedItems()) {
                    searchAdapter.cancelSelectAll();
                    return 0;
                } else {
                    searchAdapter.selectAll();
                }
            }
        }
        return 1;
    }

    /**
     * Builds the popup of the current directory and its ancestors, climbing until "/", an
     * unreadable directory or lastPath.
     */
    private void showPathTree() {
        View contentView = LayoutInflaterHelper.inflate(getActivity(), R.layout.file_local_path_tree);
        final PathTreePopup popup = new PathTreePopup(contentView, null,
                getActivity().getApplication(), false);
        int level = 1;
        int targetId = 0;
        File file = new File(pathInfo.fullPath);
        boolean nextPath = file.exists();

        // Levels count down from 1 for the current directory, one less per ancestor. For
        // /r/Books/sub with lastPath /r, "sub" is level 1 and "Books" level 0, then the walk stops
        // at /r. targetId follows one step behind the last level added.
        while (nextPath) {
            String abPath = file.getAbsolutePath();
            boolean canRead = FilePathUtil.canRead(abPath);

            if (abPath.equals("/") || !canRead || abPath.equals(lastPath)) {
                break;
            }
            PathTreePopup.PathItem pathItem = new PathTreePopup.PathItem();
            pathItem.expanded = false;
            pathItem.name = file.getName();
            pathItem.level = level;
            pathItem.path = abPath;
            popup.addItem(pathItem, true);
            file = file.getParentFile();
            nextPath = file != null && file.exists();
            targetId = level - 1;
            level = targetId;
        }

        popup.setOnPathSelectListener(new PathTreePopup.PathSelectListener() {
            @Override
            public void onPathSelected(PathTreePopup.PathItem item) {
                popup.dismiss();
                String newPath = item.path;
                // A path that no longer exists falls back to the book directory, which also resets
                // lastPath to external storage.
                if (!new File(newPath).exists()) {
                    newPath = PATH.getBookDir();
                }

                pathInfo.fullPath = newPath;
                if (newPath.equals(PATH.getBookDir())) {
                    lastPath = Environment.getExternalStorageDirectory().toString();
                }

                // An unreadable target or an empty lastPath returns to the root list. Otherwise
                // the file page loads the chosen directory with a path relative to lastPath.
                if (!FilePathUtil.canRead(newPath)) {
                    pathInfo.displayPath = File.separator;
                    pathInfo.fullPath = "";
                    pathInfo.isRoot = true;
                    lastPath = "";
                    pathText.setText(Html.fromHtml(String.format("<font color=#666666>" + FileBrowserState.rootName + "</font>")
                            + pathInfo.displayPath));
                    loadRootFileList();
                } else if ("".equalsIgnoreCase(lastPath)) {//容灾
                    pathInfo.displayPath = File.separator;
                    pathInfo.fullPath = "";
                    pathInfo.isRoot = true;
                    lastPath = "";
                    pathText.setText(Html.fromHtml(String.format("<font color=#666666>" + FileBrowserState.rootName + "</font>")
                            + pathInfo.displayPath));
                    loadRootFileList();
                } else {
                    String relative_path = FilePathUtil.getRelativePath(lastPath, newPath);
                    pathInfo.displayPath = relative_path;
                    pathInfo.fullPath = newPath;
                    pathInfo.isRoot = false;
                    pathText.setText(Html.fromHtml(String.format("<font color=#666666>" + FileBrowserState.rootName + "</font>")
                            + pathInfo.displayPath));
                    loadFileListAsync(true);
                }
            }
        });
        popup.refresh();
        popup.setSelectedLevel(targetId);
        popup.showAsDropDown(fastHeadLayout);
    }

    /********************** 搜索无数据提示 ******************************/
    private void showSearchBanner() {
        noResultLayout.setVisibility(View.VISIBLE);
        noResultLayout.findViewById(R.id.llNotResult_search).setVisibility(View.GONE);
        noResultLayout.findViewById(R.id.llNotResult_init).setVisibility(View.VISIBLE);
    }


    /**
     * Shows the shared progress dialog. Whenever it closes, by the user or by code, the busy and
     * running flags of both managers are cleared.
     */
    private void showScanDialog(final String tipText) {
        progressDialog.showDialog(tipText,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FileOperationManager.getInstance().busy = false;
                        FileOperationManager.getInstance().running = false;
                        IndexFileManager.getInstance().busy = false;
                        IndexFileManager.getInstance().running = false;
                    }
                });
    }

    /**
     * Title-tap menu that switches pages. The popup opens in mode 0 when the current title is the
     * right-menu string (tab 0), otherwise in mode 1.
     */
    private void showSortMenu(final TextView textView) {
        if (APP.getString(R.string.local_book_bar_menu_right).equals(getTabTitle(tabIndex))) {
            menuPopup = new SortPopupMenu(getActivity(), 0);
        } else {
            menuPopup = new SortPopupMenu(getActivity(), 1);
        }
        menuPopup.setCallback(new SortPopupMenu.SortCallback() {
            @Override
            public void onIndexTabSelected() {
                applySort(0);
            }

            @Override
            public void onFileTabSelected() {
                applySort(1);
            }

            // Switching pages refreshes the selection bar for the new tab, relabels the title and
            // moves the pager without animation.
            private void applySort(int number) {
                menuDialog.dismiss();
                tabIndex = number;
                updateSelectionUi();
                emptyHook();
                textView.setText(getTabTitle(tabIndex));
                viewPager.setCurrentItem(tabIndex, false);
            }
        });

        // The dialog is built once and reused. Its dismiss listener clears both fields, so the
        // next tap rebuilds it around a new popup.
        if (menuDialog == null) {
            menuDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.search_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT).setAnimationId(R.style
                            .Animation_bookshelfAddAnim)
                    .setGravity(Gravity.TOP | Gravity.LEFT).setTransparent(true)
                    .setDimAmount(0f).setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setRootView(menuPopup.getView())
                    .setOffsetX(Util.dipToPixel2(getActivity(), 3))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 6))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                            // A menu-key release closes the dialog.
                            if (menuDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP ==
                                    event.getAction()) {
                                menuDialog.dismiss();
                                return true;
                            }
                            return false;
                        }
                    }).create();

            menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    menuPopup = null;
                    menuDialog = null;
                }
            });
        }
        menuDialog.show();
    }

    /**
     * Does nothing until showSearchKeyboardFocus has looked up inputMethodManager.
     */
    private void hideKeyboardAndFocus() {
        if (inputMethodManager != null && searchEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.isFocused()) {
                searchEdit.clearFocus();
            }
        }
    }

    /**
     * Only the sort dialog from onMenuOpened is closed here, not the page menu.
     */
    private void dismissMenuDialog() {
        if (sortDialog != null) sortDialog.dismiss();
    }

    private void showSearchKeyboardFocus() {
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        // The input method manager is fetched here, the first time search opens, and kept for
        // hideKeyboardAndFocus.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    /**
     * Renames the entry with oldPath inside indexItems through IndexFileManager, then invalidates
     * the index adapter on the handler.
     */
    private void renameIndexItemAsync(String oldPath, String newName) {
        IndexFileManager.getInstance().renameFile(oldPath, indexItems, newName, new IndexFileManager.ItemCallback() {
            @Override
            public void onRenamed(FileIndexItem item, String fileName) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (indexAdapter != null) {
                            indexAdapter.notifyDataSetInvalidated();
                        }
                    }
                });
            }
        });
    }

    /**
     * File-list counterpart: renames the row with oldPath inside fileList and redraws the file
     * adapter.
     */
    private void renameFileItemAsync(String oldPath, String newName) {
        FileOperationManager.getInstance().renameFile(oldPath, fileList, newName, new FileOperationManager.RenameCallback() {
            @Override
            public void onRenamed(FileItem item, String fileName) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (localAdapter != null) {
                            localAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private void emptyHook() {
    }

    /**
     * Page 0 comes from file_browser_one and holds the index list and loading text. Page 1 comes
     * from file_browser_two and holds the file list and path header. The search and no-result
     * views belong to the root layout.
     */
    private void initView(View root) {
        viewPager = (ZYViewPager) root.findViewById(R.id.viewpager);
        bottomLayout = (BottomNavigationLayout) root.findViewById(R.id.llBottom);
        fileBrowserOneView = View.inflate(getActivity(), R.layout.file_browser_one, null);

        fileBrowserTwoView = View.inflate(getActivity(), R.layout.file_browser_two, null);
        localListView = (FileLocalListView) fileBrowserTwoView.findViewById(R.id.file_browser_list_id);
        localListView.setChoiceMode(FileLocalListView.CHOICE_MODE_SINGLE);

        noResultLayout = fileBrowserOneView.findViewById(R.id.llNotResult);
        noResultLayout.setVisibility(View.INVISIBLE);

        fastHeadLayout = (LinearLayout) fileBrowserTwoView.findViewById(R.id.file_local_head_fast);
        pathText = (TextView) fileBrowserTwoView.findViewById(R.id.local_path);
        backText = (TextView) fileBrowserTwoView.findViewById(R.id.local_back);
        indexListView = (FileIndexListView) fileBrowserOneView.findViewById(R.id.file_browser_list_id);

        // The index list gets scroll mode 0 in send mode and 2 otherwise.
        if (mPresenter.isWifiSendbook()) {
            indexListView.setScrollMode(0);
        } else {
            indexListView.setScrollMode(2);
        }

        indexListView.setOverScrollBackground(new ColorDrawable(Color.parseColor("#F5F5F5")));
        indexListView.setChoiceMode(FileIndexListView.CHOICE_MODE_SINGLE);
        indexListView.setSortType(mPresenter.getSortType(1));
        loadingText = (TextView) fileBrowserOneView.findViewById(R.id.tvLoading);

        promptText = (TextView) root.findViewById(R.id.tv_prompt);
        searchToBookCity = (TextView) root.findViewById(R.id.bt_search_to_bookcity);

        searchLayout = root.findViewById(R.id.search_layout);
        if (!ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient)) {
            searchLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        } else {
            searchLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // Below Jelly Bean the search bar starts invisible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            searchLayout.setVisibility(View.INVISIBLE);
        }
        searchListView = (OverScrollListView) root.findViewById(R.id.lv_search_books);
        searchListView.setScrollMode(2);
        wifiSendingView = root.findViewById(R.id.wifi_sending);

        ZYToolbar toolbar = (ZYToolbar) root.findViewById(R.id.titlebar_stub);
        toolbar.setImmersive(getIsImmersive());
        noResultView = root.findViewById(R.id.llNotResult);
        // Send mode hides delete, relabels import as send, and turns off the gesture that would
        // close the fragment during a transfer.
        if (mPresenter.isWifiSendbook()) {
            bottomLayout.getDeleteButton().setVisibility(View.GONE);
            bottomLayout.getImportButton().setText(R.string.wifi_client_send_book);
            // 发书中屏蔽手势关闭浏览器
            getCoverFragmentManager().setGuestureEnable(false);
        } else {
            searchToBookCity.setVisibility(View.VISIBLE);
            // Both lists register for context menus, which end up in onCreateContextMenu.
            registerForContextMenu(localListView);
            registerForContextMenu(indexListView);
        }
    }

    /**
     * Position 1 maps to the left-menu string and position 0 to the right-menu string. Any other
     * position gives an empty title.
     */
    public CharSequence getTabTitle(int pos) {
        switch (pos) {
            case 1:
                return APP.getString(R.string.local_book_bar_menu_left);
            case 0:
                return APP.getString(R.string.local_book_bar_menu_right);
        }
        return "";
    }

    private void importIndexItemsDialog(final ArrayList<FileIndexItem> items,
                                        final boolean isFromMenu) {
        BookshelfDialogs.showConfirmDialog(getActivity(),
                APP.getString(R.string.tanks_tip),
                APP.getString(R.string.local_book_import_dir_content),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int Index, Object obj) {
                        // Only Index 11 confirms. It logs the names joined by commas ("a" and "b"
                        // give "a,b") with pos "0", then imports, passing obj as the no-category
                        // flag.
                        boolean isDone = Index == 11;
                        if (isDone) {
                            ArrayMap<String, String> itemMap = new ArrayMap<>();
                            itemMap.put("pos", "0");
                            StringBuilder builder = new StringBuilder();

                            if (items != null && items.size() > 0) {
                                for (int i = 0; i < items.size(); i++) {
                                    FileIndexItem item = items.get(i);
                                    builder.append(i == 0 ? item.mFileName : "," + item.mFileName);
                                }
                            }

                            itemMap.put("bid", builder.toString());
                            BEvent.event("addBkshelf", itemMap);
                            importIndexItems(items, isFromMenu, (Boolean) obj);
                        }
                    }
                });
    }

    /**
     * Imports index items through IndexFileManager. The callback marks file rows with the same
     * paths as imported and unchecked before posting the UI refresh.
     */
    private void importIndexItems(ArrayList<FileIndexItem> items, final boolean isFromMenu,
                                  boolean isNoCate) {
        IndexFileManager.getInstance().importBooks(items, new IndexFileManager.ImportCallback() {
            @Override
            public void onImported(ArrayList<FileIndexItem> importedItems, final int count) {
                if (importedItems != null) {
                    if (fileList != null) {
                        for (FileIndexItem indexItem : importedItems) {
                            String importedPath = indexItem.mFilePath;
                            for (FileItem fileItem : fileList) {
                                if (fileItem.isLabel() || fileItem.isDirectory()) {
                                    continue;
                                }
                                if (fileItem.getFullPath() == null) continue;
                                if (fileItem.getFullPath().equals(importedPath)) {
                                    fileItem.mImport = true;
                                    fileItem.mSelected = false;
                                    break;
                                }
                            }

                        }
                    }
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        // The toast text is an HTML string formatted with the number of books
                        // added. All three adapters refresh afterwards, and the event is logged
                        // with tg 0.
                        String tipText = String.format(APP.getString(R.string.file_tip_add2shelf), count);
                        APP.showToast(Html.fromHtml(tipText));
                        if (indexAdapter != null) {
                            indexAdapter.refresh();
                        }
                        if (localAdapter != null) {
                            localAdapter.refresh();
                        }
                        if (searchAdapter != null) {
                            searchAdapter.refresh();
                        }
                        ArrayMap<String, String> notebookAddBookMap = new ArrayMap<>();
                        notebookAddBookMap.put("set", String.valueOf(count));
                        notebookAddBookMap.put("tg", String.valueOf(0));
                        BEvent.event("mu0104", notebookAddBookMap);
                    }
                });
            }

            @Override
            public void onStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String tip = APP.getString(R.string.tip_add_book);
                        showScanDialog(tip);
                    }
                });
            }
        }, isFromMenu, isNoCate);
    }

    private void importFileItemsDialog(final ArrayList<FileItem> items, final boolean isFromMenu) {
        BookshelfDialogs.showConfirmDialog(getActivity(),
                APP.getString(R.string.tanks_tip),
                APP.getString(R.string.local_book_import_dir_content),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int Index, Object obj) {
                        // Same confirmation as importIndexItemsDialog, but with pos "1" for the
                        // file page.
                        boolean isDone = Index == 11;
                        if (isDone) {
                            ArrayMap<String, String> itemMap = new ArrayMap<>();
                            itemMap.put("pos", "1");
                            StringBuilder builder = new StringBuilder();
                            if (items != null && items.size() > 0) {
                                for (int i = 0; i < items.size(); i++) {
                                    FileItem item = items.get(i);
                                    builder.append(i == 0 ? item.mFileName : "," + item.mFileName);
                                }
                            }
                            itemMap.put("bid", builder.toString());
                            BEvent.event("addBkshelf", itemMap);
                            importFileItemsToShelf(items, isFromMenu, (Boolean) obj);
                        }
                    }
                });
    }

    /**
     * Imports file rows through FileOperationManager. The callback marks index entries with the
     * same paths as imported and unchecked, skipping label, directory and title rows.
     */
    private void importFileItemsToShelf(ArrayList<FileItem> items, final boolean isFromMenu,
                                        boolean isNoCate) {
        FileOperationManager.getInstance().importBooks(items, new FileOperationManager.ImportCallback() {
            @Override
            public void onImported(ArrayList<FileItem> importedItems, final int count) {
                if (indexItems != null && importedItems != null) {
                    for (FileItem fileItem : importedItems) {
                        if (fileItem.isLabel() || fileItem.isDirectory()) {
                            continue;
                        }
                        String importedFile = fileItem.getFullPath();
                        if (importedFile == null) continue;
                        for (FileIndexItem indexItem : indexItems) {
                            String path = indexItem.mFilePath;
                            if (indexItem.isTitle()) continue;
                            if (path == null) continue;
                            if (importedFile.equals(path)) {
                                indexItem.mIsImport = true;
                                indexItem.mSelect = false;
                                break;
                            }
                        }
                    }
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        String tipText = String.format(APP.getString(R.string.file_tip_add2shelf), count);
                        APP.showToast(Html.fromHtml(tipText));
                        if (localAdapter != null) {
                            localAdapter.refresh();
                        }

                        if (indexAdapter != null) {
                            indexAdapter.refresh();
                        }
                        if (searchAdapter != null) {
                            searchAdapter.refresh();
                        }
                        ArrayMap<String, String> notebookAddBookMap = new ArrayMap<>();
                        notebookAddBookMap.put("set", String.valueOf(count));
                        // tg 1 marks this import as coming from the file page.
                        notebookAddBookMap.put("tg", String.valueOf(1));
                        BEvent.event("mu0104", notebookAddBookMap);
                    }
                });
            }

            @Override
            public void onItemImported(FileItem item) {
            }

            @Override
            public void onStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String tip = APP.getString(R.string.tip_add_book);
                        showScanDialog(tip);
                    }
                });
            }
        }, isFromMenu, isNoCate);
    }

    /**
     * Deletes index items, then removes them from the index and search adapters. The selected
     * count drops by the number deleted, and the rows with the same paths are then removed from
     * the file list.
     */
    private void deleteIndexItems(final ArrayList<FileIndexItem> items, final boolean afterMenu) {
        IndexFileManager.getInstance().deleteItems(getActivity(), items,
                new IndexFileManager.DeleteCallback() {
                    @Override
                    public void onDeleted(final ArrayList<FileIndexItem> deletedItems, final int count) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (deletedItems != null && deletedItems.size() > 0) {
                                    for (FileIndexItem item : deletedItems) {
                                        indexAdapter.removeItem(item);
                                        if (searchAdapter != null) {
                                            searchAdapter.removeItem(item);
                                        }
                                    }
                                }
                                progressDialog.dismissDialog();
                                APP.showToast(APP.getString(R.string.file_tip_delete));
                                indexAdapter.reduceSelectedCount(count);
                                indexAdapter.notifyDataSetChanged();
                                // An empty index list switches to the first-scan no-result banner.
                                if (indexItems == null || indexItems.size() == 0) {
                                    showSearchBanner();
                                    indexListView.setVisibility(View.INVISIBLE);
                                } else {
                                    noResultLayout.setVisibility(View.INVISIBLE);
                                    indexListView.setVisibility(View.VISIBLE);
                                }
                                // The file-page mirror does not delete anything further back into
                                // the index, so the two delete paths never loop.
                                deleteIndexItemsFromShelf(deletedItems);  //同步删除文件列表中的该文件
                                if (searchAdapter != null && searchListView.getVisibility() == View.VISIBLE) {
                                    searchAdapter.refresh();
                                    updateSearchResultVisibility();
                                }
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                String tip = APP.getString(R.string.tip_bookshelf_removeAll_book);
                                showScanDialog(tip);
                            }
                        });
                    }

                }, afterMenu);
    }

    /**
     * Removes index entries whose paths match rows already deleted from the file page. It shows no
     * progress dialog of its own.
     */
    private void deleteIndexFromShelf(final ArrayList<FileItem> items) {
        IndexFileManager.getInstance().deleteByFileItems(indexItems, items, new IndexFileManager
                .DeleteCallback() {
            @Override
            public void onDeleted(final ArrayList<FileIndexItem> deletedItems, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (deletedItems != null && deletedItems.size() > 0) {
                            for (FileIndexItem item : deletedItems) {
                                indexAdapter.removeItem(item);
                                if (searchAdapter != null) {
                                    searchAdapter.removeItem(item);
                                }
                            }
                        }
                        indexAdapter.reduceSelectedCount(count);
                        indexAdapter.notifyDataSetChanged();
                        if (indexItems == null || indexItems.size() == 0) {
                            showSearchBanner();
                            indexListView.setVisibility(View.INVISIBLE);
                        } else {
                            noResultLayout.setVisibility(View.INVISIBLE);
                            indexListView.setVisibility(View.VISIBLE);
                        }
                        if (searchAdapter != null && searchListView.getVisibility() == View.VISIBLE) {
                            searchAdapter.refresh();
                            updateSearchResultVisibility();
                        }
                    }
                });
            }

            @Override
            public void onStart() {

            }

        });
    }

    /**
     * Deletes file rows, updates the file adapter's list and count, then passes the deleted rows
     * to deleteIndexFromShelf so the index page drops them too.
     */
    private void deleteFileItems(ArrayList<FileItem> items, final boolean afterMenu) {
        FileOperationManager.getInstance().deleteItems(getActivity(),
                items, new FileOperationManager.DeleteCallback() {
                    @Override
                    public void onDeleted(final ArrayList<FileItem> deletedItems, final int count) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (deletedItems != null && deletedItems.size() > 0) {
                                    for (FileItem item : deletedItems) {
                                        localAdapter.removeItem(item);
                                    }
                                }
                                progressDialog.dismissDialog();
                                APP.showToast(APP.getString(R.string.file_tip_delete));
                                localAdapter.reduceSelectedCount(count);
                                localAdapter.notifyDataSetChanged();
                                deleteIndexFromShelf(deletedItems);  //同步删除索引列表中的该文件
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                String tip = APP.getString(R.string.tip_bookshelf_removeAll_book);
                                showScanDialog(tip);
                            }
                        });
                    }

                }, afterMenu);
    }

    /**
     * Removes file rows matching index items deleted elsewhere, with no progress dialog.
     */
    private void deleteIndexItemsFromShelf(final ArrayList<FileIndexItem> items) {
        FileOperationManager.getInstance().deleteByIndexItems(fileList, items, new FileOperationManager.DeleteCallback() {
            @Override
            public void onDeleted(final ArrayList<FileItem> deletedItems, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (deletedItems != null && deletedItems.size() > 0) {
                            for (FileItem item : deletedItems) {
                                localAdapter.removeItem(item);
                            }
                        }
                        localAdapter.reduceSelectedCount(count);
                        localAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onStart() {
            }

        });
    }

    /**
     * On the pager it is the current tab adapter's selectable count. On the search page it counts
     * non-title results, skipping imported ones, or in send mode skipping any whose mUploadStatus
     * is neither 0 nor 4. Five results with two imported give 3.
     */
    private int countVisibleItems() {
        int counter = 0;
        if (viewPager.getVisibility() == View.VISIBLE) {
            if (tabIndex == 0) {
                return indexAdapter != null ? indexAdapter.getSelectableCount() : 0;
            } else {
                return localAdapter != null ? localAdapter.getSelectableCount() : 0;
            }
        } else {
            if (searchResults == null) {
                return 0;
            }
            int count = searchResults.size();
            for (int index = 0; index < count; index++) {
                FileIndexItem item = searchResults.get(index);
                if (item.isTitle()) {
                    continue;
                }
                if (mPresenter.isWifiSendbook()) {
                    // 发书模式下只统计可发送状态的书
                    if (item.mUploadStatus != 0 && item.mUploadStatus != 4) {
                        continue;
                    }
                } else {
                    if (item.isImport()) {
                        continue;
                    }
                }
                counter++;
            }
        }
        return counter;
    }

    private int countSelectedItems() {
        // On the file page the adapter's checkedCount is cached in selectedCount. If localAdapter
        // is null, the code falls through to the index count.
        if (viewPager.getVisibility() == View.VISIBLE && tabIndex == 1) {
            if (localAdapter != null) {
                selectedCount = localAdapter.checkedCount;
                return selectedCount;
            }
        }
        ArrayList<FileIndexItem> tempList;
        if (viewPager.getVisibility() == View.VISIBLE) {
            tempList = indexItems;
        } else {
            tempList = searchResults;
        }
        if (tempList == null) {
            return 0;
        }
        int counter = 0;
        for (FileIndexItem item : tempList) {
            if (item.isTitle()) {
                continue;
            }
            if (TextUtils.isEmpty(item.mFileName)) {
                continue;
            }
            // A checked row counts only with mUploadStatus 0 or 4, in both modes, and the total is
            // cached in selectCount.
            if (item.mSelect) {
                if (item.mUploadStatus == 0 || item.mUploadStatus == 4) {
                    counter++;
                }
            }
        }
        selectCount = counter;
        return selectCount;
    }

    /**
     * Redraws the search and index lists.
     */
    public void notifyAdapters(final List<FileIndexItem> items) {
        if (null != searchAdapter) {
            searchAdapter.notifyDataSetChanged();
        }
        if (null != indexAdapter) {
            indexAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 退出前的提示框
     */
    public void confirmExit() {
        final Resources res = getResources();
        String titleText = res.getString(R.string.wifi_client_exit);
        String msgText = res.getString(R.string.wifi_client_exit_content);
        APP.showDialog(titleText, msgText, R.array.alert_btn_d,
                new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int Index, Object obj) {
                        // Only Index 11 closes the fragment.
                        boolean isConfirm = Index == 11;
                        if (isConfirm) {
                            finish();
                        }
                    }
                }, null);
    }

    /**
     * 更新发书的过程进度信息
     *
     * @param sent        已发书数量
     * @param total       发书总数
     * @param unsupported 传书失败数量
     */
    public void updateSendingProgress(int sent, final int total, final int unsupported) {
        // The first update makes room for the sending bar: the lists and the no-result view get a
        // 39dp top padding, and the bar slides down by the toolbar's bottom over 400ms. The title
        // shader moves with it once it passes the toolbar.
        if (wifiSendingView.getVisibility() != View.VISIBLE) {
            int padding = Util.dipToPixel(getActivity(), 39);
            indexListView.setPaddingTop(padding);
            if (null != searchListView) {
                searchListView.setPaddingTop(padding);
            }
            if (null != noResultView) {
                int paddingLeft = noResultView.getPaddingLeft();
                int paddingRight = noResultView.getPaddingRight();
                int paddingBottom = noResultView.getPaddingBottom();
                noResultView.setPadding(paddingLeft, padding, paddingRight, paddingBottom);
            }
            final View titleShader = findViewById(R.id.title_shader);
            final int padding_top = titleShader.getTop();
            wifiSendingView.setVisibility(View.VISIBLE);
            ValueAnimator anim = ValueAnimator.ofFloat(0, mToolbar.getBottom());
            anim.setDuration(400);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    float mShaderTop = wifiSendingView.getBottom() + value;
                    wifiSendingView.setTranslationY(value);
                    if (mShaderTop > mToolbar.getBottom()) {
                        titleShader.setTranslationY(mShaderTop - padding_top);
                    }
                }
            });
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        TextView sendingText = (TextView) wifiSendingView.findViewById(R.id.wifi_sending_text);
        TextView resultText = (TextView) wifiSendingView.findViewById(R.id.wifi_sending_resoult);
        final ImageView iconImage = (ImageView) wifiSendingView.findViewById(R.id.wifi_sending_icon);

        // sent greater than total means the transfer has finished: the ok icon is shown, the
        // failure count appears only when nonzero, and the arrow animation stops. Otherwise the
        // text reads, for example, "正在传输(3/5)".
        if (sent > total) {
            sendingText.setText("传输结束");
            if (unsupported == 0) {
                resultText.setVisibility(View.GONE);
            } else {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(String.format("%s项传书失败", unsupported));
            }
            iconImage.setImageResource(R.drawable.wifi_sending_ok);
            iconImage.setTranslationY(0);
            if (null != sendingAnimator) {
                sendingAnimator.cancel();
                sendingAnimator = null;
            }
        } else {
            sendingText.setText(String.format("正在传输(%s/%s)", sent, total));
            resultText.setVisibility(View.GONE);
            iconImage.setImageResource(R.drawable.wifi_sending_up);
            final int startY = Util.dipToPixel(getResources(), 9);
            final int arrowHeight = Util.dipToPixel(getResources(), 20);
            if (null == sendingAnimator) {
                // The value runs from 0 to -(9dp+20dp) every 800ms. Down to -9dp the arrow rises
                // by the value. After that it moves to arrowHeight - (-startY - value). At one
                // pixel per dp, -15 gives 14 and -29 gives 0, so the arrow leaves at the top and
                // comes back up from below.
                sendingAnimator = ValueAnimator.ofFloat(0, -startY - arrowHeight);
                sendingAnimator.setDuration(800);
                sendingAnimator.setInterpolator(new LinearInterpolator());
                sendingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                sendingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        if (value >= -startY) {
                            iconImage.setTranslationY(value);
                        } else {
                            iconImage.setTranslationY(arrowHeight - (-startY - value));
                        }
                    }
                });
                sendingAnimator.start();
            }
        }
    }

    public void askShelfConfirm(String msgText, final ArrayList<FileIndexItem> unsupportedIndex,
                                final ArrayList<FileIndexItem> items) {
        final Resources res = getResources();
        APP.showDialog(res.getString(R.string.ask_tital), msgText,
                R.array.wifi_btns, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int Index, Object obj) {
                        // Index 11 sends the unsupported list as it is. Any other choice unchecks
                        // the listed items, resets their upload status to 0 and removes them from
                        // it, then sends what is left or just redraws.
                        boolean isShelf = Index == 11;
                        if (isShelf) {
                            mPresenter.onClickSendBook(unsupportedIndex, false);
                        } else {
                            for (FileIndexItem item : items) {
                                item.mSelect = false;
                                item.mUploadStatus = 0;
                                unsupportedIndex.remove(item);
                            }
                            if (unsupportedIndex.size() > 0) {
                                mPresenter.onClickSendBook(unsupportedIndex, false);
                            } else {
                                indexAdapter.notifyDataSetChanged();
                            }
                        }
                        updateSelectionUi();
                    }
                }, null);
    }

    public void showUploadFailDialog(String msg) {
        APP.showDialog(getResources().getString(R.string.ask_tital), msg, null, null);
    }

    /**
     * Uses the activity's alert controller. When there is none, no tip is shown. Index 11 passes
     * the confirmation to the presenter.
     */
    public void showSyncTip(String msg) {
        String tittleText = getResources().getString(R.string.ask_tital);
        AlertDialogController dialogController = ((ActivityBase) getActivity())
                .getAlertDialogController();
        if (null != dialogController) {
            dialogController.showDialog(getActivity(), msg, tittleText,
                    R.array.shelf_sync_tip, false);
            dialogController.setListenerResult(new IDefaultFooterListener() {

                @Override
                public void onEvent(int Index, Object obj) {
                    if (Index == 11) {
                        mPresenter.onSyncConfirm();
                    }
                }
            });
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_local);
        // The search and sort actions show as views (menu_local's action layouts, found by their ids for the
        // animations); their clicks go the way of the menu's.
        for (int i = 0; i < mToolbar.getMenu().size(); i++) {
            final MenuItem item = mToolbar.getMenu().getItem(i);
            if (item.getActionView() != null) {
                item.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onToolMenuItemClick(item);
                    }
                });
            }
        }

        titleText = (TextView) mToolbar.findViewById(R.id.toolbar_title_id);
        titleText.setVisibility(View.VISIBLE);
        // The search field and its buttons are looked up here, so this must run before
        // bindListeners adds its watcher.
        searchEdit = (EditText) findViewById(R.id.search_edit_id);
        try {
            Util.setCursorColor(searchEdit, ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
        } catch (Throwable e) {
            LOG.e(e);
        }
        searchClearButton = (ImageView) findViewById(R.id.search_clear_btn);
        searchClearButton.setVisibility(View.GONE);
        searchClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher with an empty keyword, which brings the pager
                // back.
                searchEdit.setText("");
            }
        });
        searchButton = (View) findViewById(R.id.search_tv);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter.isWifiSendbook()) {
                    ArrayMap<String, String> params2 = new ArrayMap<>();
                    params2.put("page_type", "directory");
                    params2.put("page_name", "文件目录");
                    params2.put("cli_res_type", "search");
                    BEvent.clickEvent(params2, true, null);
                }
                filterIndexItems(searchEdit.getText().toString());
                hideKeyboardAndFocus();
            }
        });

        // In normal mode, tapping the title opens the page menu. Send mode shows a fixed title
        // with no compound drawables.
        if (!mPresenter.isWifiSendbook()) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getTabTitle(tabIndex));
            titleText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSortMenu(titleText);
                }
            });
        } else {
            titleText.setText("文件目录");
            titleText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The control gets the key first, and only keys it leaves unhandled go to the base class.
        boolean dispatched = mControl.dispathKey(event);
        if (dispatched) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        // Codes 803, 804 and 8161 are consumed without action. 808 carries the file selection
        // count in arg1. 8160 recounts, then updates the bar when arg2 is 0, passes to super when
        // arg2 is 1, and is consumed otherwise. Unknown codes go to super.
        switch (msg.what) {
            case 803:
            case 804:
                result = true;
                break;
            case 808:
                selectedCount = msg.arg1;
                updateSelectionUi();
                result = true;
                break;
            case 8160:
                countSelectedItems();
                int what = msg.arg2;
                if (what == 0) {
                    updateSelectionUi();
                    result = true;
                } else if (what == 1) {
                    result = false;
                } else {
                    result = true;
                }
                hideKeyboardAndFocus();
                break;
            case 8161:
                result = true;
                break;
        }

        if (result || super.handleMessage(msg)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onBackPress() {
        // Back closes the search bar first. In send mode it asks before leaving. Returning false
        // leaves the default back handling.
        if (searchMode) {
            hideSearchAnimation();
            return true;
        }
        if (mPresenter.isWifiSendbook()) {
            confirmExit();
            return true;
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Uses the tab and the last selected row to show this fragment's own popup menu. The
        // platform ContextMenu itself gets no items.
        switch (tabIndex) {
            case 0:
                if (selectedIndexItem == null) {
                    return;
                }

                if (!selectedIndexItem.isTitle()) {
                    showItemContextMenu(v, indexListView.getTouchX(), indexListView.getTouchY(), true,
                            selectedIndexItem.mIsImport);
                }
                break;
            case 1:
                if (selectedFile == null) return;

                if (selectedFile.isLabel()) {
                    return;
                } else if (selectedFile.isDirectory()) {
                    FileOperationManager.getInstance().showDirectoryDialog(getActivity(), selectedFile.getFullPath());

                } else {
                    showItemContextMenu(v, localListView.getTouchX(), localListView.getTouchY(), false,
                            selectedFile.mImport);
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.file_browser_list_search, null);

        Bundle arg = getArguments();
        if (arg != null) {
            // "tab" sets the page, and a non-empty "Path" overwrites the saved directory before
            // setupPaths reads it. A missing "BookName" becomes "".
            tabIndex = arg.getInt("tab", 0);
            String path = arg.getString("Path");
            if (!TextUtils.isEmpty(path)) {
                SPHelper.getInstance().setString("LastlocalNewPath", path);
            }
            bookName = arg.getString("BookName");
            if (TextUtils.isEmpty(bookName)) {
                bookName = "";
            }
        }

        // The progress dialog must exist before any load or scan callback calls dismissDialog on
        // it.
        progressDialog = new ProgressDialogHelper(getActivity());

        initView(root);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current directory and storage root are saved for the next visit, except in send
        // mode.
        String path = pathInfo.fullPath;
        if (!mPresenter.isWifiSendbook()) {
            SPHelper.getInstance().setString("LastlocalNewPath", path);
            SPHelper.getInstance().setString("LastlocalRootPath", lastPath);
        }

        // 清理扫描回调
        FileScanner.setResultCallback(null);
        if (null != sendingAnimator) {
            sendingAnimator.cancel();
            sendingAnimator = null;
        }
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public boolean onMenuOpened() {
        // Opening the menu again while the sort dialog shows closes it.
        if (sortDialog != null && sortDialog.isShowing()) {
            sortDialog.dismiss();
            return true;
        }

        // The menu preselects the current sort type minus 1. The callbacks below use 1 for time, 2
        // for name and 3 for size, so name sorting preselects 1.
        if (tabIndex == 1) {
            sortMenu = new FileSortMenu(getActivity(), localListView.getSortType() - 1);
        } else {
            sortMenu = new FileSortMenu(getActivity(), indexListView.getSortType() - 1);
        }

        sortMenu.setSortCallback(new FileSortMenu.SortCallback() {
            @Override
            public void onSortByName() {
                // Each sort is applied to the visible tab's list and adapter, scrolls to the top
                // and closes the dialog. Send mode also logs which sort was picked.
                if (tabIndex == 1) {
                    localListView.setSortType(2);
                    if (localAdapter != null) {
                        localAdapter.sortBy(2);
                        localListView.setSelection(0);
                    }
                } else if (tabIndex == 0) {
                    indexListView.setSortType(2);
                    if (indexAdapter != null) {
                        indexAdapter.sortBy(2);
                        indexListView.setSelection(0);
                    }
                }
                dismissMenuDialog();
                if (mPresenter.isWifiSendbook()) {
                    ArrayMap<String, String> params2 = new ArrayMap<>();
                    params2.put("page_type", "directory");
                    params2.put("page_name", "文件目录");
                    params2.put("cli_res_type", "sort");
                    params2.put("cli_res_name", "按名称");
                    BEvent.clickEvent(params2, true, null);
                }
            }

            @Override
            public void onSortBySize() {
                if (tabIndex == 1) {
                    localListView.setSortType(3);
                    if (localAdapter != null) {
                        localAdapter.sortBy(3);
                        localListView.setSelection(0);
                    }
                } else if (tabIndex == 0) {
                    indexListView.setSortType(3);
                    if (indexAdapter != null) {
                        indexAdapter.sortBy(3);
                        indexListView.setSelection(0);
                    }
                }
                dismissMenuDialog();
                if (mPresenter.isWifiSendbook()) {
                    ArrayMap<String, String> params2 = new ArrayMap<>();
                    params2.put("page_type", "directory");
                    params2.put("page_name", "文件目录");
                    params2.put("cli_res_type", "sort");
                    params2.put("cli_res_name", "按大小");
                    BEvent.clickEvent(params2, true, null);
                }
            }

            @Override
            public void onSortByTime() {
                if (tabIndex == 1) {
                    localListView.setSortType(1);
                    if (localAdapter != null) {
                        localAdapter.sortBy(1);
                        localListView.setSelection(0);
                    }
                } else if (tabIndex == 0) {
                    indexListView.setSortType(1);
                    if (indexAdapter != null) {
                        indexAdapter.sortBy(1);
                        indexListView.setSelection(0);
                    }
                }
                dismissMenuDialog();
                if (mPresenter.isWifiSendbook()) {
                    ArrayMap<String, String> params2 = new ArrayMap<>();
                    params2.put("page_type", "directory");
                    params2.put("page_name", "文件目录");
                    params2.put("cli_res_type", "sort");
                    params2.put("cli_res_name", "按时间");
                    BEvent.clickEvent(params2, true, null);
                }
            }
        });

        // Built only when there is no dialog. The dismiss listener clears it and the menu, so each
        // reopening builds a new one.
        if (sortDialog == null) {
            sortDialog = ZYDialog.newDialog(getActivity()).setTheme(R.style.search_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim)
                    .setGravity(Gravity.TOP | Gravity.RIGHT)
                    .setRootView(sortMenu.getView()).setTransparent(true)
                    .setDimAmount(0f)
                    .setOffsetX(Util.dipToPixel2(getActivity(), 3))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 6))
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int keyCode, KeyEvent event) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                                dismissMenuDialog();
                                return true;
                            }
                            return false;
                        }
                    }).create();
            sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sortDialog = null;
                    sortMenu = null;
                }
            });
        }
        if (!sortDialog.isShowing()) {
            sortDialog.show();
        }
        return true;
    }

    @Override
    public void onNavigationClick(View v) {
        if (searchMode) {
            hideSearchAnimation();
        } else {
            if (mPresenter.isWifiSendbook()) {
                confirmExit();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    private void refreshState() {
        // With no SD card, both lists are emptied. When BookDirProvider is not ready, the
        // selection counters reset. Import marks from a finished reading are then applied.
        if (!Util.getSDCardState()) {
            localAdapter.resetItems(null);
            localAdapter.notifyDataSetChanged();
            indexAdapter.setItems(null);
        }
        if (!BookDirProvider.isReady()) {
            selectCount = 0;
            selectedCount = 0;
            updateSelectionUi();
        }

        refreshImportState();
        if (searchAdapter != null && searchListView.getVisibility() == View.VISIBLE) {
            searchAdapter.refresh();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("tab", tabIndex);
        }
    }

    @Override
    public void onThemeChanged(boolean isNightTheme) {
        super.onThemeChanged(isNightTheme);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_local_search_id:
                // Search is refused while the index is scanning or before loadPathsAndRefresh has
                // run, and repeated quick taps are ignored.
                if (FileScanner.isScanning || !initialized) {
                    APP.showToast(APP.getString(R.string.file_scaning));
                    return true;
                }
                if (Util.inQuickClick()) return true;
                if (mPresenter.isWifiSendbook()) {
                    ArrayMap<String, String> params2 = new ArrayMap<>();
                    params2.put("page_type", "directory");
                    params2.put("page_name", "文件目录");
                    params2.put("cli_res_type", "search");
                    BEvent.clickEvent(params2, true, null);
                }
                showSearchAnimation();
                return true;
            case R.id.menu_local_sort_id:
                if (mPresenter.isWifiSendbook()) {
                    ArrayMap<String, String> params2 = new ArrayMap<>();
                    params2.put("page_type", "directory");
                    params2.put("page_name", "文件目录");
                    params2.put("cli_res_type", "sort");
                    params2.put("cli_res_name", "排序icon");
                    BEvent.clickEvent(params2, true, null);
                }
                // The sort icon opens the same sort dialog as the menu key.
                onMenuOpened();
                return true;
        }

        return super.onToolMenuItemClick(item);
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public boolean isUseToolbar() {
        return true;
    }

    /**
     * Opens the search bar: the field grows from its right edge, the sort icon slides 60dp right
     * over 330ms, and the bar and search button fade in over 300ms.
     */
    private void showSearchAnimation() {
        final View searchMenu = mToolbar.findViewById(R.id.menu_local_search_id);
        searchEdit.setText("");
        searchLayout.setVisibility(View.VISIBLE);
        searchMode = true;
        // 控件尚未测量时按屏幕宽度估算
        int initialWidth = searchEdit.getWidth() <= 0 ? DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 46 + 60) : searchEdit.getWidth();
        ObjectAnimator scale = ObjectAnimator.ofFloat(searchEdit, "scaleX", 0.0f, 1.0f);
        searchEdit.setPivotX(initialWidth);
        searchEdit.setPivotY(0.0f);
        scale.setDuration(300);
        scale.setInterpolator(new DecelerateInterpolator());
        scale.start();
        final View sort = mToolbar.findViewById(R.id.menu_local_sort_id);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sort, "translationX", 0.0f, Util.dipToPixel(getContext(), 60));
        objectAnimator.setDuration(300 + 30);
        objectAnimator.start();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(searchLayout, "alpha", 0.0f, 1);
        alpha.setDuration(300);
        alpha.start();
        ObjectAnimator alphaSearch = ObjectAnimator.ofFloat(searchButton, "alpha", 0.0f, 1);
        alphaSearch.setDuration(300);
        alphaSearch.start();
        // The search icon hides at 200ms. At 300ms, when the animations end, the sort icon and
        // title hide, the keyboard opens and the bar recounts for the search state.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchMenu.setVisibility(View.INVISIBLE);
            }
        }, 200);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sort.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                showSearchKeyboardFocus();
                updateSelectionUi();
            }
        }, 300);
    }

    private void hideSearchAnimation() {
        // Runs only while the search bar is on screen. It reverses the opening, sliding the sort
        // icon back from 50dp.
        if (null != searchLayout && searchLayout.isShown()) {
            ObjectAnimator searchObjectAnim = ObjectAnimator.ofFloat(searchEdit, "scaleX", 1.0f, 0.0f);
            searchEdit.setPivotX(searchEdit.getWidth());
            searchEdit.setPivotY(0.0f);
            searchObjectAnim.setDuration(300);
            searchObjectAnim.setInterpolator(new DecelerateInterpolator());
            searchObjectAnim.start();
            View sortView = mToolbar.findViewById(R.id.menu_local_sort_id);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sortView, "translationX", Util.dipToPixel(getContext(), 25 + 25), 0.0f);
            objectAnimator.setDuration(240);
            objectAnimator.start();

            ObjectAnimator alpha = ObjectAnimator.ofFloat(searchLayout, "alpha", 1.0f, 0.0f);
            alpha.setDuration(300);
            alpha.start();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The text is cleared after the 300ms animation, so the watcher runs with an
                    // empty keyword once the bar has closed.
                    if (!TextUtils.isEmpty(searchEdit.getText())) {
                        searchEdit.setText("");
                    }
                    searchLayout.setVisibility(View.GONE);
                }
            }, 300);

            // The toolbar items, pager and lists are restored at once, without waiting for the
            // animations.
            sortView.setVisibility(View.VISIBLE);
            mToolbar.findViewById(R.id.menu_local_search_id).setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            indexAdapter.notifyDataSetChanged();
            noResultView.setVisibility(View.GONE);
            searchListView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            searchMode = false;
            hideKeyboardAndFocus();
            updateSelectionUi();
        }
    }

    private void onResumeRefresh() {
        refreshState();
    }

    /**
     * Climbs one directory on the file page and clears bookName so the parent is not scrolled to a
     * book.
     */
    private void navigateUpPath() {
        if (pathInfo != null && !pathInfo.isRoot) {
            bookName = null;
            localAdapter.setLocateName(null);
            String currentPath = pathInfo.fullPath;
            // An empty path or "/" means there is nothing above, so the fragment closes.
            if (TextUtils.isEmpty(currentPath) || currentPath.equals("/")) {
                finish();
                return;
            }

            File parentFile = new File(currentPath).getParentFile();
            // From /r/Books with lastPath /r the parent /r is loaded. At /r itself (equal to
            // lastPath), or with an unreadable parent, the page goes back to the root list.
            if (parentFile != null && parentFile.exists() && parentFile.canRead() && !currentPath.equals(lastPath)) {
                String newPath;
                try {
                    newPath = FilePathUtil.getRelativePath(lastPath, parentFile.getAbsolutePath());
                } catch (Exception e) {
                    finish();
                    return;
                }
                pathInfo.displayPath = newPath;
                pathInfo.fullPath = parentFile.getAbsolutePath();
                pathInfo.isRoot = false;
                loadFileListAsync(true);
            } else {
                pathInfo.displayPath = File.separator;
                pathInfo.fullPath = "";
                pathInfo.isRoot = true;
                lastPath = "";
                loadRootFileList();
            }
        } else {
            finish();
        }
    }
}
