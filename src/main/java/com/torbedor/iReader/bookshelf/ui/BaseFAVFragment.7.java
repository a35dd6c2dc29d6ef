package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfAnimBean;
import com.torbedor.iReader.bookshelf.manager.BookShelfOpenHelper;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import animutil.AnimationUtil;
import bookshelfview.BookShelfView;
import java.util.ArrayList;

import org.json.JSONObject;

public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, shelflistener.ShelfActionListener, ITTSStatusListener {

    private void updateBookCover(String url, boolean isCache) {
        if (url == null || url.equals("")) {
            return;
        }

        if (mViewGridShelf != null && mViewGridShelf.isShown()) {
            int firstPos = mViewGridShelf.getFirstVisiblePosition();
            int lastPos = mViewGridShelf.getLastVisiblePosition();
            BookImageView bView = null;
            // Child indexes are relative to the first visible row, so the loop runs lastPos -
            // firstPos + 1 times. Ad slots that hold an IAdView are skipped. An ad slot holding
            // any other view falls through with bView still pointing at the previous book view.
            // The loop stops at the first view whose cover refreshCover reports as handled.
            for (int index = 0; index <= (lastPos - firstPos); index++) {
                if (BookSHUtil.isSkippedPosition(index)) {
                    continue;
                } else if (BookSHUtil.isAdPosition(index)) {
                    if (mViewGridShelf.getChildAt(index) instanceof IAdView) {
                        continue;
                    }
                } else if (mViewGridShelf.getChildAt(index) instanceof BookImageView) {
                    bView = (BookImageView) mViewGridShelf.getChildAt(index);
                }
                if (refreshCover(bView, url, isCache)) {
                    break;
                }
            }
        }

        if (mFolderViewFl != null && mFolderViewFl.isShown()) {
            ViewGridFolder folderGrid = getCurrentFolderGrid();
            if (folderGrid != null) {
                int firstPos = folderGrid.getFirstVisiblePosition();
                int lastPos = folderGrid.getLastVisiblePosition();
                for (int i = 0; i <= (lastPos - firstPos); i++) {
                    // Folder grids are cast to BookImageView directly, because the loop expects
                    // them to hold only book views. Any other child view would throw
                    // ClassCastException here.
                    BookImageView bView = (BookImageView) folderGrid.getChildAt(i);
                    if (refreshCover(bView, url, isCache)) {
                        break;
                    }
                }
            }
        }
    }

    private void updateEditFolderSelectCounts() {
        if (isFolderShow()) {
            ViewGridFolder folderGrid = getCurrentFolderGrid();
            if (folderGrid != null) {
                BookImageView folderView = mViewGridShelf.getFolderView(folderGrid.getFolderId());
                if (folderView != null) {
                    refreshFolderTitleSelectCounts(folderView.mFolderSelectedBookCounts);
                }
            }
        }
    }

    private shelflistener.FolderChangeListener mINotifyFolderListener = new shelflistener.FolderChangeListener() {
        @Override
        public void onChanged(String className) {
            changeFolderCursor(className);
        }
    };

    /**
     * If no start point was recorded, there is nothing to animate, so the close-end handler runs
     * right away. Otherwise the book opens only after the closing animation ends.
     */
    private void startOpenBookViewEndAnim(final boolean isStart, final boolean sameBook) {
        if (mOpenBookView == null)
            return;

        if (!mOpenBookView.isFirstPointSetted()) {
            onCloseBookAnimationEnd();
        } else {
            mOpenBookView.endAnim(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    onCloseBookAnimationEnd();
                    if (isStart) {
                        BookShelfOpenHelper.openBook(getActivity(), sameBook);
                    }

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }
            }, mBookShelfAnimBean);

        }
    }

    private boolean isMoveToFolderProcessing;
    private boolean isNeedShowFloatView;
    private RelativeLayout mMoveToFolderContentView;
    private String mFolderClassName;
    private View mMoveToFolderViewBg;
    private TextView mFoldNameTv;
    private ArrayList<String> mFolderNamelist;
    private EditText mFoldNameEtv;
    private BookShelfFrameLayout mFolderViewFl;
    private FolderViewPager mFolderViewPager;
    private BookShelfFrameLayout mMoveToFolderFl;
    protected ViewGridBookShelf mViewGridShelf;

    private LinearLayout mFoldContentView;

    private LinearLayout mFoldNameLL;

    private boolean mIsDismissFolderOnlyStart;

    private OpenBookView mOpenBookView;

    private View mFoldViewBg;

    private long ANIMATION_DURATION = 250;

    private void showFolderAnimation() {
        mFolderViewFl.setVisibility(View.VISIBLE);
        mFoldViewBg.setVisibility(View.VISIBLE);

        AnimationUtil.scaleIn(mFoldViewBg, 0.0f, 1.0f, ANIMATION_DURATION, false, null);

        AnimationUtil.translateIn(mFoldContentView, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f, ANIMATION_DURATION,
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        refreshFolderSelectAllTv();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The current page is looked up by its view id, which is the pager's
                        // current item index. Listeners and edit mode are attached only after the
                        // slide-in animation ends.
                        ViewGridFolder gridView = (ViewGridFolder) mFolderViewPager.findViewById(mFolderViewPager.getCurrentItem());
                        if (gridView != null) {
                            gridView.setBaseFragment(BaseFAVFragment.this);
                            gridView.setNotifyFolderListener(mINotifyFolderListener);
                            gridView.setDismissFolderListener(mIDismissFolderLitener);
                            gridView.setLongClickListener(mILongClickListener);
                            gridView.setClickItemListener(mListener_ClickItem);

                            gridView.setEditMode(BookShelfManager.getInstance().getMode() == ShelfMode.Edit_Normal);

                            BookshelfFolderAdapter adapter = (BookshelfFolderAdapter) gridView.getAdapter();
                            if (mViewGridShelf != null) {
                                BookImageView folderView = mViewGridShelf.getFolderView(gridView.getFolderId());
                                if (folderView != null) {
                                    int folderSelectCount = folderView.mFolderSelectedBookCounts;
                                    refreshFolderTitleSelectCounts(folderSelectCount);
                                }
                            }
                        }
                    }
                });
        refreshFolderSelectAllTv();
    }

    private void showMoveToFolderAnimation(boolean isFolderEmpty, final int clickIndex) {
        isMoveToFolderProcessing = false;
        mMoveToFolderFl.setVisibility(View.VISIBLE);
        mMoveToFolderViewBg.setVisibility(View.VISIBLE);
        AnimationUtil.scaleIn(mMoveToFolderViewBg, 0.0f, 1.0f, ANIMATION_DURATION, false, null);

        AnimationUtil.translateIn(mMoveToFolderContentView, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f, ANIMATION_DURATION, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        int selectCount = BookShelfManager.getInstance().getSelectedCount();
                        refreshMoveFolderTitle(selectCount);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A new folder is created only when the first entry was clicked, the
                        // folder list is not empty, no dismiss-only request is pending, and no
                        // move-to-folder action started during the animation.
                        // showMoveToFolderAnimation clears isMoveToFolderProcessing at its start
                        // for this check.
                        if (clickIndex == 0 && !isFolderEmpty && mIsDismissFolderOnlyStart == false && !isMoveToFolderProcessing)
                            createFolder(getActivity());
                    }

                });
    }

    private void showEditView() {
        if (isFoldDraging()) {
            return;
        }
        String folderName = mFoldNameTv.getText().toString();
        mFoldNameEtv.setText(folderName);
        mFoldNameTv.setVisibility(View.INVISIBLE);
        mFoldNameLL.setVisibility(View.VISIBLE);
        AnimationUtil.fadeIn(mFoldNameLL, 0.0f, 1.0f, 1.0f, 1.0f, 200, true, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFoldNameEtv.post(new Runnable() {
                    @Override
                    public void run() {
                        mFoldContentView.setOnClickListener(mBookShelfClickListener);
                        mFoldNameEtv.setFocusableInTouchMode(true);
                        mFoldNameEtv.requestFocus();

                        String editStr;
                        if (mFoldNameEtv.getText() == null) {
                            editStr = "";
                        } else {
                            editStr = mFoldNameEtv.getText().toString();
                        }

                        // Folder names are capped at 10 characters. Existing text is cut to that
                        // length before the input limit is applied, so the later selection range
                        // stays within the text.
                        if (editStr.length() > 10) {
                            editStr = editStr.substring(0, 10);
                            mFoldNameEtv.setText(editStr);
                        }
                        try {
                            Util.limitInputLength(mFoldNameEtv, 10);
                            mFoldNameEtv.setSelection(mFoldNameEtv.getText().length());
                            mFoldNameEtv.selectAll();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        mFoldNameEtv.setHighlightColor(ThemeManager.getInstance().getColor(R.color.shelf_fodler_name_edit_hight));

                        // The keyboard request is posted again so it runs after focus is set and
                        // the current layout pass has finished.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtil.requestVirtualKeyboard(getActivity(), mFoldNameEtv);
                            }
                        });
                    }
                });
            }
        });

    }

    private void updateFolderName() {
        String editStr = mFoldNameEtv.getText().toString().trim();
        // A rename is applied only when the name is non-empty, actually changed, and not already
        // used by another folder. Both shelf tables are renamed before mFolderClassName is
        // updated, because they are matched by the old name. indexOf returns -1 if the old name is
        // missing from mFolderNamelist, and set(-1, ...) would then throw.
        if (!TextUtils.isEmpty(editStr) && !editStr.equals(mFolderClassName)) {
            if (isFolderExist(editStr)) {
                return;
            }
            int index = mFolderNamelist.indexOf(mFolderClassName);
            mFolderNamelist.set(index, editStr);
            mFoldNameTv.setText(editStr);
            DBAdapter.getInstance().updateShelfClassByClass(mFolderClassName, editStr);
            DBAdapter.getInstance().updateClass(mFolderClassName, editStr);
            mFolderClassName = editStr;
            ViewGridFolder folder = getCurrentFolderGrid();
            // This call assumes a folder grid is currently showing. getCurrentFolderGrid is not
            // null-checked here.
            folder.renameFolder(mFolderClassName);
            changeFolderCursor(mFolderClassName);
        }

    }

    /**
     * The float ad container is shown only when it was requested and neither the login guide nor
     * the ad wall float view is visible.
     */
    private void showFloatView() {
        if (!isNeedShowFloatView) {
            return;
        }

        if (isShowingLoginGuide()) {
            return;
        }

        if (isShowAdWallFloatView()) {
            return;
        }

        if (mAdFloatContainer != null && mAdFloatContainer.getVisibility() != View.VISIBLE) {
            mAdFloatContainer.setVisibility(View.VISIBLE);
        }
    }

    EditShelfBottomLayout mBottomLl;

    private void updateCheckStatus(boolean isCheckAll) {
        this.isCheckAll = isCheckAll;
        if (mBottomLl != null)
            mBottomLl.setCheckAll(isCheckAll);
    }

    private FrameLayout mAdFloatContainer;

    private BookShelfAnimBean mBookShelfAnimBean;

    private boolean isCheckAll = false;

    private void tryDeleteBook(final Activity context, final boolean isForever, int countSelected) {
        boolean isShowDialog = PlayerRecordUploader.showConfirmDialog(context, getDeleteDialogTitle(), getDeleteDialogMsg(), new IDefaultFooterListener() {

            @Override
            public void onEvent(int buttonClickType, Object extra) {
                // Button type 11 is treated as the confirm button. Deletion runs only when extra
                // is present and isForever is set, and extra must be a Boolean. buttonClickEvent
                // is called for every button.
                boolean isClickConfirmButton = buttonClickType == 11;

                if (isClickConfirmButton && (null != extra) && isForever) {
                    //删除
                    onDeleteSelctedBook(((Boolean) extra).booleanValue());
                }

                buttonClickEvent(buttonClickType);
            }
        });

        // A tracking event is sent only outside the main bookshelf and only if the dialog was
        // actually shown. JSON errors are logged rather than thrown.
        if (!isBookShelf() && isShowDialog) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("window_name", "书架短剧删除");
                ThirdPartyTracker.trackEvent("pop_window", jo);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * TTS is released only when the saved TTS book path is one of the deleted books. A missing
     * record or an empty path returns early, and any exception is logged so deletion is not
     * interrupted.
     */
    private void stopAndReleaseTTSWhenBookIsDeleted(boolean needRelease) {
        try {
            TTSSaveBean ttsSaveBean = UtilTools.getTTSBeanFromSp();
            if (ttsSaveBean == null || TextUtils.isEmpty(ttsSaveBean.getFilePath())) {
                return;
            }
            if (!isTTSBookIsDeleted(ttsSaveBean.getFilePath())) {
                return;
            }
            if (needRelease) {
                TTSEntryUtils.releaseWhenSpecialStatusIsOccured();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private ProgressDialogHelper mProgressDialogHelper;

    /**
     * The dismiss listener clears mIsLoading, so the loading flag resets however the dialog is
     * closed.
     */
    private void showLoadProgressBar(final String msg) {
        mProgressDialogHelper.showDialog(msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsLoading = false;
            }
        });
    }

    private void showProgressDialog2(final String msg,
                                     DialogInterface.OnDismissListener dis) {
        mProgressDialogHelper.showDialog(msg, dis);
    }

    private void tryNotifyViewPager() {
        if (BookSHUtil.isTimeSort()) {
            if (mFolderViewFl != null && mFolderViewFl.getVisibility() == View.VISIBLE) {
                notifyFolderViewPager(null);
            }
        }
    }

    private boolean mIsSorting = false;


    /**
     * The menu choice number and the stored sort mode differ for choices 3 and 4: choice 3 stores
     * mode 4, and choice 4 stores mode 3. The tracking value tg is a separate mapping again (1 to
     * 2, 2 to 3, 3 to 4, 4 to 1). Keep this table in step with showSort, which repeats it.
     */
    private void toChangeSort(int sortType) {
        // mIsSorting blocks a second sort from starting while the progress dialog is up. Nothing
        // in this method clears the flag, so whatever code finishes the sort has to reset it, or
        // every later sort request is ignored.
        if (mIsSorting) return;
        mIsSorting = true;
        mProgressDialogHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);

        ArrayMap<String, String> param = new ArrayMap<String, String>();
        switch (sortType) {
            case 1:
                param.put("tg", "2");
                changeSort(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                param.put("tg", "3");
                changeSort(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                param.put("tg", "4");
                changeSort(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                param.put("tg", "1");
                changeSort(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
        }

        BEvent.event("mu04", param);
    }

    /**
     * Same mapping and the same reentry guard as toChangeSort, keyed by the menu item id instead
     * of a number.
     */
    private void showSort(MenuItem item) {
        if (mIsSorting) return;
        mIsSorting = true;
        mProgressDialogHelper.showDialog(APP.getString(R.string.barcode_processing), false, null);

        ArrayMap<String, String> param = new ArrayMap<String, String>();
        switch (item.mId) {
            case 1:
                param.put("tg", "2");
                changeSort(1);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(1);
                break;
            case 2:
                param.put("tg", "3");
                changeSort(2);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(2);
                break;
            case 3:
                param.put("tg", "4");
                changeSort(4);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(4);
                break;
            case 4:
                param.put("tg", "1");
                changeSort(3);
                ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
                break;
        }
        BEvent.event("mu04", param);
    }

    private void showWifiSendBookActivity() {
        Intent intent = new Intent(getActivity(), WifiSendActivity.class);
        startActivity(intent);
        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    boolean mIsLoading = false;

    /**
     * Reorders the books inside every folder to match a sort type. Any value outside 1 to 4 leaves
     * sortSql empty, and that empty string is still passed to the query for each folder.
     */
    private void updateBooksInFolderSort(int sortType) {
        String sortSql = "";
        String sortSql_books = "";
        switch (sortType) {
            case 1:
            case 2:
                sortSql = "select id , name , ext_txt3 from booklist where class == ?  order by ext_txt3 , readlasttime desc ";
                break;
            case 3:
                sortSql = "select id , name , readlasttime from booklist where class == ?  order by readlasttime desc  , ext_txt3";
                break;
            case 4:
                sortSql = "select id , name , bookid from booklist where class == ?  and bookid == 0  and type != 13 order by ext_txt3";
                sortSql_books = "select id , name , bookid from booklist where class == ?  and bookid != 0  order by ext_txt3";
                break;
            default:
                break;

        }

        ArrayList<String> flist = DBAdapter.getInstance().queryShelfItemAllClass();
        if (flist == null || flist.isEmpty()) {
            return;
        }
        for (String fname : flist) {
            // Every folder restarts numbering at 1000000, so order values are only meaningful
            // within one folder. The returned value is kept for the second pass that sort type 4
            // runs.
            int insertorder = updateFolderBookOrder(sortSql, fname, 1000000);

            // For sort type 4, rows with bookid 0 (excluding type 13) are numbered first, then
            // rows with a nonzero bookid continue from where that pass stopped. Rows with bookid 0
            // therefore always sort ahead inside each folder.
            if (sortType == 4) {
                updateFolderBookOrder(sortSql_books, fname, insertorder);
            }
        }
    }

    /**
     * Renumbers one folder's rows in query order, starting at insertorder and adding one per row.
     * It returns the next unused order value, so a second query can continue after the first.
     * Example: start 1000000 with three rows gives 1000000, 1000001, 1000002 and returns 1000003.
     * The cursor is read without a null check, so queryShelfFolderBooks must return a cursor.
     */
    private int updateFolderBookOrder(String sortSql, String fname, int insertorder) {
        String[] params = {fname};

        Cursor cursor = DBAdapter.getInstance().queryShelfFolderBooks(sortSql, params);
        int _id = -1;
        while (cursor.moveToNext()) {
            // Column indexes are looked up once, on the first row, and reused for the rest of the
            // cursor.
            if (_id == -1) {
                _id = cursor.getColumnIndex("id");
            }
            int id = cursor.getInt(_id);
            DBAdapter.getInstance().updateShelfOrderInFolderById(id, insertorder);
            insertorder++;
        }
        Util.close(cursor);
        return insertorder;
    }

    /**
     * 按查询结果的顺序重新编排书架上图书和文件夹的顺序
     */
    private void updateBookAndFolderOrder(String sql, int orderid) {
        Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
        if (cursor != null && cursor.getCount() > 0) {
            int _id = -1;
            int _type = -1;
            int _class = -1;
            int tempid = orderid;
            while (cursor.moveToNext()) {
                if (_id == -1) {
                    _id = cursor.getColumnIndex("shelfItemId");
                }
                if (_type == -1) {
                    _type = cursor.getColumnIndex("shelfItemType");
                }
                if (_class == -1) {
                    _class = cursor.getColumnIndex("shelfItemClass");
                }
                int bid = cursor.getInt(_id);
                int type = cursor.getInt(_type);
                String className = cursor.getString(_class);
                if (type == 1) {
                    DBAdapter.getInstance().updateShelfOrderById(bid, tempid);
                } else if (type == 2) {
                    DBAdapter.getInstance().updateShelfOrderByClass(className, tempid);
                }
                tempid++;
            }
        }

        Util.close(cursor);
    }


}
