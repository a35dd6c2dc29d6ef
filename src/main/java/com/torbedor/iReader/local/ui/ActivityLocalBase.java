/*
 * Base screen for browsing local files. A DirectoryScanTask or a search task reports through
 * handler messages, and handleMessage applies each report to the shared FileListAdapter and to the
 * progress dialog. loadDirectory is the single entry for changing the listing: it cancels both
 * tasks and purges their queued messages before starting a new directory load. The chosen sort
 * type is stored in SPHelper under "fileSortType" (default 2) and passed to every task's start.
 * Subclasses supply scrollToPosition and bindContent, and must set their layout before initViews,
 * which looks up the header views.
 */
package com.torbedor.iReader.local.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.WindowMenu;

import filelist.FileItemListener;
import filelist.FileListAdapter;
import filelist.LabelCallListener;
import filelist.LocalPageCallback;

import filescan.BaseScanTask;
import filescan.DirectoryScanTask;
import filescan.FileScanTask;
import filescan.ImageScanTask;

import foldergrid.FolderAdapter;

import gb.LayoutInflaterHelper;

import ia.BookDirProvider;

import oa.PathTreePopup;
import localpopup.ScanMenuPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles path label taps, scan-type choices from the scan menu (onPathsChosen) and toolbar or
 * back navigation on top of ActivityBase's message handler and menu control.
 */
public abstract class ActivityLocalBase extends ActivityBase implements
        LabelCallListener, LocalPageCallback {
    public static final int DISPLAY_GRID = 1;
    public static final int DISPLAY_LIST = 2;
    public static final String BOOKSHELF_PREF = "ireader_torbedor_bookShelf";
    /**
     * Sort codes are also the window-menu item ids mapped in showWindowMenu and the values stored
     * under "fileSortType".
     */
    public static final int SORT_NAME = 1;
    public static final int SORT_DATE = 2;
    public static final int SORT_SIZE = 3;
    /**
     * Overwritten in onCreate by the "openPath" extra, which is null when the intent lacks it;
     * later changed by message 807 and by the path tree popup.
     */
    public String currentPath = "";
    public FileItem currentItem;
    public LocalListView listView;
    public FileListAdapter fileAdapter;
    public FolderAdapter pathAdapter;
    public String[] fileTypes;
    /**
     * Maps a directory path to the list position restored by updateFileList; a missing key
     * restores position 0.
     */
    public Map<String, Integer> scrollPositions;
    public ProgressDialogHelper progressHelper;
    public boolean showHiddenFiles;

    /**
     * Set by message 809 with arg1 == 1; while set, 807 path updates are ignored and going back
     * reloads currentPath instead of moving to the parent.
     */
    public boolean imageSearchPending;

    public ZYDialog imageDialog;

    public ZYDialog scanDialog;

    public DirectoryScanTask directoryLoader;
    public BaseScanTask searchLoader;

    /**
     * Uptime of the last progress message, used by itemProgressListener to throttle to one update
     * per 300 ms.
     */
    public long lastUpdateTime;
    public LinearLayout headLayout;
    public TextView pathText;
    public TextView backButton;
    /**
     * Posted after each 799 add so the adapter refresh runs as a later handler task.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fileAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Subclasses move their list or grid to the given adapter position; called with 0 when no
     * position was saved.
     */
    public abstract void scrollToPosition(int position);

    public void onPathLevelChanged(int nLevel) {

    }

    public abstract void bindContent();

    /**
     * Must run after the content view is set, since every lookup here dereferences its result.
     */
    public void initViews() {
        headLayout = (LinearLayout) findViewById(R.id.file_local_head_fast);
        pathText = (TextView) findViewById(R.id.local_path);
        pathText.setText(currentPath);
        backButton = (TextView) findViewById(R.id.local_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackDirectory();
            }
        });
        pathText.setOnClickListener(pathClickListener);
    }

    /**
     * 900000000 is the id under which the window menu is both shown and dismissed; when the
     * control reports it cannot show a menu, the window with that id is closed instead.
     */
    private void showWindowMenu()
    {
        if (!this.mControl.canShowMenu())
        {
            this.mControl.dissmiss(900000000);
            return;
        }
        if (!this.mControl.canOpenMenu()) {
            return;
        }
        WindowMenu localWindowMenu = new WindowMenu(getApplicationContext());
        localWindowMenu.setCol(4);
        localWindowMenu.setMenus(IMenu.initLoaclMenu());
        localWindowMenu.setIWindowMenu(new IWindowMenu() {
            @Override
            public void onClickItem(MenuItem menuItem, View inflatView) {
                if (menuItem == null) {
                    return;
                }
                // Menu ids 1, 2 and 3 map to name, date and size sorting; any other id, or a null
                // item, does nothing.
                switch (menuItem.mId) {
                    case 1:
                        listView.setSortType(SORT_NAME);
                        sortFiles(SORT_NAME);
                        break;
                    case 3:
                        listView.setSortType(SORT_SIZE);
                        sortFiles(SORT_SIZE);
                        break;
                    case 2:
                        listView.setSortType(SORT_DATE);
                        sortFiles(SORT_DATE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLongClickItem(MenuItem menuItem, View inflatView) {
            }
        });
        mControl.show(900000000, localWindowMenu);
    }

    /**
     * Each case below marks the message handled; unknown codes fall through to ActivityBase.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;

        switch (msg.what) {
            // arg1 == 1 marks an image search and shows the fixed image-search text; otherwise obj
            // carries the text to show.
            case 809: {
                String infoString = (String) msg.obj;
                if (msg.arg1 == 1) {
                    imageSearchPending = true;
                    showProgressText(getResources().getString(R.string.tip_serch_image));
                } else {
                    showProgressMessage(infoString);
                }
                handled = true;
                break;
            }
            // arg1 is the running count formatted into the progress string; ActivityLocalImage
            // gets the image wording.
            case 798: {
                if (this instanceof ActivityLocalImage) {
                    showProgressText(Html.fromHtml(String.format(APP.getString(R.string.file_search_curr_image),
                            msg.arg1)));
                } else {
                    showProgressText(Html.fromHtml(String.format(APP.getString(R.string.file_search_curr),
                            msg.arg1)));
                }
                handled = true;
                break;
            }
            // obj is a single scanned item; it is added at once but the list refresh waits for the
            // posted runnable.
            case 799: {
                FileItem item = (FileItem) msg.obj;
                fileAdapter.addItem(item);
                getHandler().post(refreshRunnable);
                handled = true;
                break;
            }
            case 810: {
                fileAdapter.notifyDataSetChanged();
                handled = true;
                break;
            }
            // obj is a file path; the new entry starts unselected. With no adapter the message is
            // still consumed.
            case 803:
                FileItem fi2 = new FileItem(new File((String) msg.obj));
                fi2.mSelected = false;
                if (fileAdapter != null) {
                    fileAdapter.addItem(fi2);
                    fileAdapter.notifyDataSetChanged();
                }

                handled = true;
                break;
            // Removal uses List.remove, so it drops the first entry that FileItem.equals matches
            // against an item built from the same path.
            case 804:
                FileItem fi3 = new FileItem(new File((String) msg.obj));
                if (fileAdapter != null) {
                    if (fileAdapter.getItems() != null) {
                        fileAdapter.getItems().remove(fi3);
                    }
                    fileAdapter.notifyDataSetChanged();
                }
                handled = true;

                break;
            // obj is the directory now being read; the label follows it only when no image search
            // is pending.
            case 807: {
                if (!imageSearchPending) {
                    currentPath = (String) msg.obj;
                    pathText.setText(currentPath);
                    pathText.invalidate();
                }
                handled = true;
            }
            break;
            // arg1 is the number of books added, inserted into the toast text.
            case 805: {
                // 添加到书架成功提示
                APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf), msg.arg1)));
                progressHelper.dismissDialog();
                handled = true;
                break;
            }
            // loadDirectory sets searchLoader to null, so results arriving after a directory load
            // has started are dropped.
            case BaseScanTask.MSG_SEARCH_DONE: {
                if (searchLoader != null) {
                    fileAdapter.addScanResult(searchLoader.results);
                }
                // The refresh and dismissal run even when the results were dropped because
                // searchLoader was cleared.
                fileAdapter.notifyDataSetChanged();
                progressHelper.dismissDialog();
                handled = true;
                break;
            }
            // Consumed with no action so ActivityBase never sees it.
            case 813:
                handled = true;
                break;
        }
        return handled || super.handleMessage(msg);
    }

    public void dismissProgressDialog() {
        progressHelper.dismissDialog();
    }

    public void cancelProgressDialog() {
        progressHelper.dismissDialog();
    }

    /**
     * Replaces the adapter contents, rebuilds its index, then restores the saved position for
     * currentPath, for example 0 when the path was never recorded.
     */
    public void updateFileList(ArrayList<FileItem> newItems) {
        setDialogParam(1);
        if (fileAdapter != null) {
            fileAdapter.setItems(newItems);
            fileAdapter.rebuildIndex();
            fileAdapter.notifyDataSetChanged();
        }
        Integer scrollPos = scrollPositions.get(currentPath);
        scrollToPosition(scrollPos == null ? 0 : scrollPos);
    }

    /**
     * Returns null when currentPath has no parent or the parent is missing or unreadable;
     * "/sdcard/Books" gives "/sdcard", "/" gives null.
     */
    public synchronized String getParentPath() {
        // 切换父目录
        String tempPath = null;
        File currentDir = new File(currentPath);
        File parentDir = currentDir.getParentFile();
        if (null != parentDir && parentDir.exists() && parentDir.canRead()) {
            tempPath = parentDir.getAbsolutePath();
        }
        return tempPath;
    }

    /**
     * Three outcomes: leave a pending image search by reloading the same directory, go up to a
     * readable parent, or close the screen when the parent is null, empty or the filesystem root,
     * so from "/sdcard" the activity finishes.
     */
    public void goBackDirectory() {
        String parentPath = getParentPath();
        if (imageSearchPending) {
            loadDirectory(currentPath, fileTypes, false);
            imageSearchPending = false;
        } else if ((parentPath != null) && (!parentPath.equals(""))
                && (!parentPath.equals("/"))) {
            loadDirectory(parentPath, fileTypes, false);
        } else {
            finish();
        }

    }

    /**
     * Dismissing this dialog cancels both scan tasks through onProgressDismissed.
     */
    public void showProgressMessage(String msg) {
        progressHelper.showDialog(msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onProgressDismissed(ActivityLocalBase.this);
            }
        });
    }

    /**
     * Same as showProgressMessage, but the text is flattened with toString, so any Html styling is
     * lost.
     */
    public void showProgressText(CharSequence text) {
        progressHelper.showDialog(text.toString(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onProgressDismissed(ActivityLocalBase.this);
            }
        });
    }

    /**
     * Static bridge that lets the dialog listeners reach the private clearThreads.
     */
    public static void onProgressDismissed(ActivityLocalBase base) {
        base.clearThreads();
    }

    /**
     * Name and size sorts call prepareSort first; the date sort does not. Selecting date when the
     * stored type is already date returns early with no sort, refresh or store, so with the stored
     * value 2 the call does nothing, while with stored 1 it sorts by date and stores 2.
     */
    public synchronized void sortFiles(int type) {
        if (fileAdapter == null) return;
        switch (type) {
            case SORT_NAME:
                fileAdapter.prepareSort();
                ArrayList<FileItem> items = fileAdapter.getItems();
                if (items != null) {
                    Collections.sort(items, new FileItem.NameComparator());
                }
                break;

            case SORT_SIZE:
                fileAdapter.prepareSort();
                ArrayList<FileItem> items1 = fileAdapter.getItems();
                if (items1 != null) {
                    Collections.sort(items1, new FileItem.SizeComparator());
                }
                break;

            case SORT_DATE:
                int tempsortType = SPHelper.getInstance().getInt("fileSortType", 2);
                if (tempsortType == SORT_DATE) {
                    return;
                }
                ArrayList<FileItem> items2 = fileAdapter.getItems();
                if (items2 != null) {
                    Collections.sort(items2, new FileItem.DateComparator());
                }
                break;

            default:
                break;
        }

        // Reached for every type except the early date return; an unknown type is still stored.
        fileAdapter.notifyDataSetChanged();
        SPHelper.getInstance().setInt("fileSortType", type);
    }

    /**
     * Removes queued 802 messages, then scans the adapter's current items with the stored sort
     * type.
     */
    public void startFileScan() {
        getHandler().removeMessages(802);
        searchLoader = null;
        searchLoader = new FileScanTask(fileAdapter.getItems(), getHandler());
        searchLoader.start(SPHelper.getInstance().getInt("fileSortType", 2));
    }

    /**
     * Same flow as startFileScan, using an ImageScanTask.
     */
    public void startImageScan() {
        getHandler().removeMessages(802);
        searchLoader = null;
        searchLoader = new ImageScanTask(fileAdapter.getItems(), getHandler());
        searchLoader.start(SPHelper.getInstance().getInt("fileSortType", 2));
    }

    public void refreshCurrentDirectory() {
        setDialogParam(1);
        loadDirectory(currentPath, fileTypes, false);
    }

    /**
     * Stops the running directory load even if the target is rejected; only a readable directory
     * on available storage clears the list, cancels the search and purges its MSG_SEARCH_DONE. A
     * rejected path keeps the old listing and shows a toast.
     */
    public void loadDirectory(final String dir, final String[] types, boolean isRecursed) {
        // Stop reading directory
        getHandler().removeMessages(802);
        getHandler().removeMessages(799);
        if (null != directoryLoader) {
            directoryLoader.cancel();
        }
        File fi = new File(dir);
        if (BookDirProvider.isStorageAvailable() && fi.exists() && fi.canRead()) {
            clearFileList();
            if (null != searchLoader) {
                searchLoader.cancel();
            }
            // Purging here keeps a search that finished just before this load from adding its
            // results to the new listing.
            getHandler().removeMessages(BaseScanTask.MSG_SEARCH_DONE);
            searchLoader = null;
            directoryLoader = null;
            directoryLoader = new DirectoryScanTask(dir, getHandler(), types, isRecursed);
            // Progress for this load flows through itemProgressListener into messages 798 and 799.
            FileItemListener fl = itemProgressListener;
            directoryLoader.setFileItemListener(fl);

            directoryLoader.start(SPHelper.getInstance().getInt("fileSortType", 2));
        } else {
            APP.showToast(R.string.file_no_can_read_dir);
        }

    }

    /**
     * A null item list is tolerated by the 804 handler and by sortFiles, which check getItems for
     * null.
     */
    public void clearFileList() {
        if (fileAdapter != null) {
            fileAdapter.setItems(null);
        }
    }

    // Reports scan progress at most every 300 ms
    public FileItemListener itemProgressListener = new FileItemListener() {
        // Only calls at least 300 ms after the previous update send messages; calls inside that
        // window send neither progress nor the item. Because lastUpdateTime starts at 0, the first
        // call always passes; after an update at 1000, a call at 1200 is skipped and one at 1301
        // is sent.
        @Override
        public void onItemScanned(FileItem item, int position) {

            long currentTime = SystemClock.uptimeMillis();
            if (currentTime - lastUpdateTime > 300) {

                setDialogParam(1);
                Message msg = getHandler().obtainMessage();
                msg.arg1 = position;
                msg.what = 798;
                getHandler().sendMessage(msg);
                lastUpdateTime = currentTime;
                // The 799 add is sent only when an adapter exists, but the 798 progress update is
                // sent regardless.
                if (fileAdapter != null) {
                    msg = getHandler().obtainMessage();
                    msg.what = 799;
                    msg.obj = item;
                    msg.arg1 = position;
                    getHandler().sendMessage(msg);
                }
            }
        }
    };

    /**
     * Static accessors used by the scan dialog's key and dismiss listeners; setScanDialog returns
     * the value it stored.
     */
    public static ZYDialog getScanDialog(ActivityLocalBase base) {
        return base.scanDialog;
    }

    public static ZYDialog setScanDialog(ActivityLocalBase base, ZYDialog dialog) {
        base.scanDialog = dialog;
        return dialog;
    }

    /**
     * scrollPositions and progressHelper are created here, so the handlers and dialog helpers
     * depend on onCreate having run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollPositions = new HashMap<>();
        Intent intent = getIntent();
        if (intent != null) {
            currentPath = intent.getStringExtra("openPath");
        }
        showHiddenFiles = false;

        progressHelper = new ProgressDialogHelper(this);
    }

    /**
     * The back key closes the screen directly; directory-by-directory navigation goes through the
     * toolbar navigation button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // Drops any pending message 3 before the activity closes.
        getHandler().removeMessages(3);
        super.finish();
    }

    /**
     * Cancels both the search and the directory task; each may be null and is skipped then.
     */
    private void clearThreads() {
        LOG.I("LOG",

                "------------clearThread----------------");
        if (null != searchLoader) {
            searchLoader.cancel();
        }
        if (null != directoryLoader) {
            directoryLoader.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The menu control gets the key first; the activity sees it only when the control does not
     * consume it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Builds the folder grid with 5 dp spacing: 7 columns in landscape, 4 in portrait, and the
     * layout's own count in any other orientation.
     */
    private View createImageGridView(FolderAdapter adapter) {
        ViewGroup imageGridView = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(
                R.layout.file_grid_fast, null);
        int gridSpacing = Util.dipToPixel(this, 5);
        GridView imageGrid = (GridView) imageGridView.findViewById(R.id.gridview_label);

        imageGrid.setVerticalSpacing(gridSpacing);
        imageGrid.setHorizontalSpacing(gridSpacing);
        imageGrid.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        imageGrid.setVerticalScrollBarEnabled(false);
        imageGrid.setAdapter(adapter);
        if (APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            imageGrid.setNumColumns(7);
        } else if (APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageGrid.setNumColumns(4);
        }
        ZYDialog.setTagOnZYItemClick(imageGrid);
        return imageGridView;
    }

    /**
     * Only a null dialog is rebuilt; if one exists, shown or not, nothing happens. Its dismiss
     * listener resets both fields, so each opening builds a fresh adapter bound to the current
     * file adapter.
     */
    @Override
    public void showFolderDialog() {
        if (imageDialog != null && imageDialog.isShowing()) {
            return;
        }
        if (imageDialog == null) {
            pathAdapter = new FolderAdapter(APP.getAppContext());
            pathAdapter.setFileAdapter(fileAdapter);
            View imageGridV = createImageGridView(pathAdapter);
            imageDialog = ZYDialog.newDialog(ActivityLocalBase.this)
                    .setBackgroundResource(R.color.transparent)
                    .setGravity(Gravity.CENTER)
                    .setContent(imageGridV)
                    .setOnZYItemClickListener(new OnZYItemClickListener() {
                        @Override
                        public void onItemClick(ZYDialog dlg, AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The tapped folder path is mapped back to a list position through
                            // pathAdapter before the dialog closes and the list scrolls.
                            String path = (String) pathAdapter.getItem(position);
                            int gridposition = pathAdapter.positionOf(path);
                            imageDialog.dismiss();
                            scrollToPosition(gridposition);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            imageDialog = null;
                            pathAdapter = null;
                        }
                    }).setCanceledOnTouchOutside(true).create();
            imageDialog.show();
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.file_title_manager);
        mToolbar.inflateMenu(R.menu.menu_local_image);
    }

    /**
     * The parameter shadows the fileTypes field, so a recursive scan from the book root uses the
     * chosen types while refresh and back keep using the field. A null or empty choice only closes
     * the dialog.
     */
    @Override
    public void onPathsChosen(String[] fileTypes) {
        if (scanDialog != null) {
            if (scanDialog.isShowing()) {
                scanDialog.dismiss();
            }
        }
        if (fileTypes == null || fileTypes.length == 0) {
            return;
        }
        loadDirectory(BookDirProvider.getRootDir(), fileTypes, true);
    }

    /**
     * Rapid repeated taps are swallowed; every path returns true.
     */
    @Override
    public boolean onToolMenuItemClick(android.view.MenuItem item) {
        if (Util.inQuickClick()) {
            return true;
        }
        int id = item.getItemId();
        if (id == R.id.menu_local_image_scan_more_id) {
            showScanMoreDialog();
        }
        return true;

    }

    // 扫描更多菜单
    private void showScanMoreDialog() {
        // A new popup is built on each call, but its view becomes the dialog content only when the
        // dialog itself is created.
        ScanMenuPopup popupWindow = new ScanMenuPopup(getApplicationContext(), showHiddenFiles);
        popupWindow.setCallback(this);
        if (scanDialog == null) {
            scanDialog = ZYDialog.newDialog(ActivityLocalBase.this)
                    .setTheme(R.style.search_Dialog)
                    .setWindowFormat(PixelFormat.TRANSPARENT)
                    .setAnimationId(R.style.pop_top_in_animation)
                    .setGravity(Gravity.RIGHT | Gravity.TOP)
                    .setTransparent(true)
                    .setDimAmount(0.5f)
                    .setWindowWidth(-2)
                    .setContent(popupWindow.getView())
                    .setOffsetX(Util.dipToPixel2(ActivityLocalBase.this, 8))
                    .setOffsetY(getResources().getDimensionPixelSize(R.dimen.general_titlebar_height))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog dlg, int keyCode, KeyEvent event) {
                            // Releasing the menu key closes the scan dialog; other keys fall
                            // through to the dialog.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && KeyEvent.ACTION_UP == event.getAction()) {
                                Dialog sDialog = getScanDialog(ActivityLocalBase.this);
                                sDialog.dismiss();
                                return true;
                            }

                            return false;
                        }
                    }).create();
            // Clearing the field on dismiss makes the next call build the dialog again.
            scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    setScanDialog(ActivityLocalBase.this, null);
                }
            });
        }
        scanDialog.show();
    }


    /**
     * Returning false stops the system options menu from opening; the window menu is shown
     * instead.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        showWindowMenu();
        return false;
    }

    @Override
    public void onNavigationClick(View view) {
        goBackDirectory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one untitled item so the options menu is not empty and opening it reaches
        // onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    /**
     * Builds a tree of ancestors, with the current directory at level 1 and each parent one level
     * lower. Walking stops at "/" (not added), at a missing parent, or after adding the book root.
     * levelNum ends one below the last level added: for "/sdcard/Books/a" with root
     * "/sdcard/Books/", items get levels 1 and 0 and levelNum becomes -1.
     */
    public View.OnClickListener pathClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String bookDir = BookDirProvider.getRootDir();
            final PathTreePopup pathPopup = new PathTreePopup(
                    LayoutInflaterHelper.inflate(getApplicationContext(), R.layout.file_local_path_tree), null,
                    getApplication(), showHiddenFiles
            );
            int levelNum = 0;
            int currentLevel = 1;
            File temp = new File(currentPath);
            boolean hasParentFile = temp.exists();
            // Walk up from the current directory, adding each level to the tree
            while (hasParentFile) {
                String path = temp.getAbsolutePath();
                // Every compared path ends with "/", so the book root matches only if getRootDir
                // returns it with a trailing slash.
                if (!path.endsWith("/")) {
                    path += "/";
                }
                if (path.equals("/")) {
                    break;
                }
                PathTreePopup.PathItem pathItem = new PathTreePopup.PathItem();
                pathItem.expanded = false;
                pathItem.name = temp.getName();
                pathItem.level = currentLevel;
                pathItem.path = path;

                pathPopup.addItem(pathItem, true);
                temp = temp.getParentFile();
                hasParentFile = (temp != null && temp.exists());
                currentLevel--;
                if (path.equals(bookDir)) {
                    levelNum = currentLevel;
                    break;
                }
                levelNum = currentLevel;
            }
            pathPopup.setOnPathSelectListener(new PathTreePopup.PathSelectListener() {

                @Override
                public void onPathSelected(PathTreePopup.PathItem item) {
                    // A selected path that no longer exists falls back to the book directory;
                    // currentPath and the label are set before the load starts.
                    pathPopup.dismiss();
                    String selectPath;
                    File file = new File(item.path);
                    if (file.exists()) {
                        selectPath = item.path;
                    } else {
                        selectPath = PATH.getBookDir();
                    }
                    currentPath = selectPath;
                    pathText.setText(selectPath);
                    pathText.invalidate();
                    loadDirectory(selectPath, fileTypes, false);
                }
            });
            pathPopup.refresh();
            pathPopup.selectLevel(levelNum);
            pathPopup.showAsDropDown(headLayout);
        }
    };
}
