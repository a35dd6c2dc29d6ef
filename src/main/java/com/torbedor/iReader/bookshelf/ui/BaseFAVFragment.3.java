package com.torbedor.iReader.bookshelf.ui;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.weaver.BitmapFactoryReplace;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.bookshelf.ui.view.OperateFloatView;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.ebk3.Ebk3Downloader;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.ui.fetcher.FloatWindowItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowControl;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.BookWidgetHelper;
import com.torbedor.iReader.widget.ImageBlur;

import shelfview.BookShelfView;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import shelflistener.AnimationEndCallback;
import shelflistener.ShelfActionListener;

/**
 * 书架
 */
public class BaseFAVFragment extends BaseFragment<BookShelfPresener> implements BookShelfView, ShelfActionListener, ITTSStatusListener {
    /**
     * 书架设置
     */
    protected ZYDialog mAddDialog;
    protected ViewGridBookShelf mViewGridShelf;
    /**
     * 编辑模式下底部布局
     */
    EditShelfBottomLayout mBottomLl;
    ViewGroup mEditTitleLayout;
    LinearLayout mEditTopLayout;
    private FrameLayout mRootView;
    /**
     * 书架模式
     */
    public ShelfMode mShelfMode = ShelfMode.Normal;
    /**
     * 文件夹Class name
     */
    private String mFolderClassName;
    private BookItemHolder mCurrSelectedBookHolder = null;

    /**
     * 文件夹布局容器
     */
    private BookShelfFrameLayout mFolderViewFl;
    private FolderViewPager mFolderViewPager;
    private EditText mFoldNameEtv;
    private FrameLayout mColdParent;
    private ColdOpenBookPopView mOpenBookPop;

    private boolean mIsDismissFolderOnlyStart;
    private TextView mMoveToFolderTitle;
    /**
     * 新建文件夹
     */
    private TextView mCreateFolderClassTV;
    /**
     * 移动到文件夹布局
     */
    private BookShelfFrameLayout mMoveToFolderFl;
    private RelativeLayout mMoveToFolderContentView;
    private View mFoldNameIv;
    private View mMoveToFolderViewBg;

    private ProgressDialogHelper mProgressDialogHelper;

    /**
     * 书城悬浮窗
     */
    private BookCityWindowControl mBkWdControl;

    boolean mEditTopBottomAnimationRun = false;
    private View mDecorationView;
    private LinearLayout mFoldNameLL;
    private LinearLayout mFoldContentView;
    private TextView mFoldNameTv;
    private BookItemHolder mLastClickBookHolder;

    private Bitmap mBlurBitmap;

    private FrameLayout mAdFloatContainer;
    private IAdView mAdFloat;
    private IAdView mAdWallFloat;
    private AdProxy mAdProxy;

    private long ANIMATION_DURATION = 250L;
    private long ANIMATION_BOTTOMBAR_DURATION = 150L;

    /**
     * Slides the edit-mode bottom bar down by its own height over ANIMATION_BOTTOMBAR_DURATION
     * (150 ms). When the bar is not visible, the cursor is refreshed straight away instead, so
     * callers still get a refreshed shelf.
     */
    private void dismissBottomBar(final AnimationEndCallback callBack, final boolean isNoAnim) {
        if (mBottomLl != null && (mBottomLl.isShown() || mBottomLl.getVisibility() == View.VISIBLE)) {
            // While a top or bottom bar animation is running, a second call is ignored, so two
            // overlapping slide-outs cannot start. In that case the callback is not invoked and
            // changeCursor is not called.
            if (mEditTopBottomAnimationRun)
                return;
            anim.AnimationUtil.translate(mBottomLl, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, ANIMATION_BOTTOMBAR_DURATION, new BottomBarDismissListener(this, isNoAnim, callBack));
        } else {
            changeCursor();
        }
    }

    /**
     * Slides the edit title bar up by its own height (-1f relative to itself). The visibility test
     * also checks mBottomLl, so mBottomLl must be non-null whenever mEditTopLayout is non-null.
     */
    private void dismissEditTitleBar(final AnimationEndCallback callBack, final boolean isNoAnim) {
        if (mEditTopLayout != null && (mEditTopLayout.isShown() || mBottomLl.getVisibility() == View.VISIBLE)) {
            if (mEditTopBottomAnimationRun)
                return;
            anim.AnimationUtil.translate(mEditTopLayout, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, ANIMATION_BOTTOMBAR_DURATION, new EditTitleDismissListener(this, isNoAnim));
            // The decoration view is shown as soon as the title bar starts leaving, not when the
            // animation ends.
            if (mDecorationView != null) {
                mDecorationView.setVisibility(View.VISIBLE);
            }
        } else {
            changeCursor();
        }
    }

    /**
     * Both bars get the same callback. If both animate, the callback can be passed to two
     * listeners. If neither is shown, changeCursor runs twice.
     */
    private void dismissEditTopBottomBar(final AnimationEndCallback callBack, boolean isNoAnim) {
        dismissEditTitleBar(callBack, isNoAnim);
        dismissBottomBar(callBack, isNoAnim);
    }

    private void dismissEditView() {
        // Only runs while the folder-name editor is open. The click listener and text watcher are
        // removed first, so edits made during the close animation do not reach the name.
        if (mFoldNameLL != null && mFoldNameLL.getVisibility() == View.VISIBLE) {
            mFoldContentView.setOnClickListener(null);
            mFoldNameEtv.removeTextChangedListener(mTextWatcher);
            mFoldNameTv.setVisibility(View.VISIBLE);
            mFoldNameLL.setVisibility(View.INVISIBLE);
            // Collapses the editor horizontally from 1.0 to 0 over 200 ms. The keyboard is hidden
            // only after the animation ends, and through post, so it is not hidden while the view
            // is still mid-animation.
            anim.AnimationUtil.scale(mFoldNameLL, 1.0F, 0, 1.0F, 1.0F, 200, false, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mFoldNameEtv.post(new Runnable() {
                        @Override
                        public void run() {
                            UiUtil.hideVirtualKeyboard(getActivity(), mFoldNameEtv);
                        }
                    });
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Fades the background and slides the move-to-folder panel down over ANIMATION_DURATION (250
     * ms). mIsDismissFolderOnlyStart is true from the start of the animation until its end.
     */
    private void dismissMoveToFolderAnimation(final boolean isNoAnim, final AnimationEndCallback callBack) {
        if (mMoveToFolderFl != null && mMoveToFolderFl.isShown()) {
            mMoveToFolderViewBg.setVisibility(View.INVISIBLE);
            anim.AnimationUtil.alpha(mMoveToFolderViewBg, 1.0F, 0.0F, ANIMATION_DURATION, false, null);
            anim.AnimationUtil.translate(mMoveToFolderContentView, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, ANIMATION_DURATION, new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsDismissFolderOnlyStart = false;
                    // Hiding and detaching the panel is posted to the application handler rather
                    // than done inside onAnimationEnd. The view is removed from its parent after
                    // the animation callback returns, and the caller's callback runs only after
                    // removal.
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mMoveToFolderFl.setVisibility(View.INVISIBLE);

                            BookSHUtil.removeFromParent(mMoveToFolderFl);
                            if (callBack != null) {
                                callBack.onAnimationEnd();
                            }
                        }
                    });
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    mIsDismissFolderOnlyStart = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Dismissal is posted to the fragment handler, so this can be called from any thread.
     * mProgressDialogHelper must already be set when the runnable runs.
     */
    final void dissmissLoad() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mProgressDialogHelper.dismissDialog();
            }
        });
    }

    /**
     * 书本下载成功
     */
    private void ebkDownloadFinish(Message msg) {
        String bookPath = null;
        // If the message carries the temporary cloud path, the matching Ebk3 download is marked
        // finished before the path in msg.obj is checked. This means it is finished even when
        // msg.obj is empty.
        if (msg.getData() != null) {
            String cloudBookPath = msg.getData().getString("cloudBookPathTmp");
            if (cloudBookPath != null) {
                Download download = Ebk3Downloader.getInstance().getDownload(cloudBookPath);
                if (download != null)
                    download.finish();
            }
        }

        bookPath = (String) msg.obj;
        // An empty or null path ends handling here, so neither the shelf nor the folder is
        // refreshed.
        if (StringUtils.isEmpty(bookPath))
            return;

        notifyAdapter();
        //刷新文件夹
        if (isFolderShow()) {
            changeFolderCursor(mFolderClassName, true);
        }

        // The finished book is matched to the last tapped holder either by exact path or by the
        // path containing the holder's bookId as text. For example, bookId 123 matches any path
        // containing "123".
        if (mLastClickBookHolder != null && ((TextUtils.equals(mLastClickBookHolder.filePath, bookPath)) || bookPath.contains(String.valueOf(mLastClickBookHolder.bookId)))) {
            // The book is opened only while the fragment is resumed. The pending holder is cleared
            // either way, so a download that finishes in the background does not open it later.
            if (mIsOnResume) {
                // The new path is written back only when the tapped holder is also the currently
                // selected one.
                if (mLastClickBookHolder == mCurrSelectedBookHolder) {
                    mLastClickBookHolder.filePath = bookPath;
                }
                openBookCheckFail(mLastClickBookHolder, null, OpenMode.NONE);
            }

            mLastClickBookHolder = null;
        }
    }

    private void editDone() {
        // Only the two edit modes leave edit mode here. While a drag is showing, the tap is
        // ignored, so the bars stay in place mid-drag.
        if (mShelfMode == ShelfMode.Edit_Normal || mShelfMode == ShelfMode.Eidt_Drag) {
//   判断状态
            if (isDragShow()) {
                return;
            }
            ThirdPartyTracker.trackClick("bookshelf_click", "书架", "完成");
            BEvent.event("edit_finish");
            dismissEditTopBottomBar(null, false);
        }
    }

    /**
     * Reports an exposure of the operation float only when its container is visible and it holds
     * float data. Each missing piece ends the method silently.
     */
    private void eventShowFloat() {
        if (mAdFloatContainer == null) {
            return;
        }

        if (mAdFloatContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        OperateFloatView floatView = (OperateFloatView) mAdFloatContainer.findViewById(R.id.id_operate_float);
        if (floatView == null) {
            return;
        }

        FloatWindowItem item = floatView.getFloatData();
        if (item == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("page_type", "float_window");
        params.put("page_key", "BookShelf");

        params.put("cli_res_type", "expose");
        params.put("cli_res_name", item.getResName());
        params.put("cli_res_id", String.valueOf(item.getResId()));

        params.put("block_type", "float_window");
        params.put("block_name", item.getBlockName());
        params.put("block_id", String.valueOf(item.getBlockId()));

        BEvent.showEvent(params, false, null);

        ThirdPartyTracker.trackExpose("书架浮层", String.valueOf(item.getResId()), String.valueOf(item.getBlockId()));
    }

    // 退出文件夹
    private void exitFolder() {
        // While the folder-name editor is open, a back or exit first commits the name and stays in
        // the folder. A second exit then closes the folder.
        if (mFoldNameLL.getVisibility() == View.VISIBLE) { // 文件夹名编辑弹出
            changeFolderName();
            return;
        }
        if (mFolderViewFl != null && mFolderViewFl.isShown()) {
            dismissFolderAnimation(null, null);
        }
    }

    private void exitMoveToFolder() {
        if (mMoveToFolderFl != null && mMoveToFolderFl.isShown()) {
            dismissMoveToFolderAnimation(false, null);
        }
    }

    /**
     * Captures the top third of the root view (height / 3) into an ARGB_8888 bitmap and blurs it
     * with radius 20. The root view must already be measured, or the width and height are 0. Any
     * previous blur bitmap is recycled first.
     */
    private void getBlurBitmap() {
        int w = mRootView.getMeasuredWidth();
        int h = mRootView.getMeasuredHeight() / 3;

        recycleBlurBmp();
        Bitmap bkg = BitmapFactoryReplace.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bkg);
        mRootView.draw(canvas);
        mBlurBitmap = ImageBlur.doBlurJniBitMap(getActivity(), bkg, 20);
    }

    /**
     * When the video book slot is shown, it occupies child 0, so the first real book is child 1.
     * The method returns null when no book child exists.
     */
    private View getChildBook() {
        View childView = null;
        int count = mViewGridShelf.getChildCount();
        if (VideoBookShelfMgr.isShowVideoBookShel() && isShowVideoBook()) {
            if (count > 1) {
                childView = mViewGridShelf.getChildAt(1);
            } else {
                childView = null;
            }
        } else {
            if (count > 0) {
                childView = mViewGridShelf.getChildAt(0);
            } else {
                childView = null;
            }
        }
        return childView;
    }

    private FolderAdapter getCurrentFolderAdapter() {
        GridView gridView = getCurrentFolderGrid();
        if (gridView != null) {
            return (FolderAdapter) gridView.getAdapter();
        }
        return null;
    }

    /**
     * The pager's child is looked up by the current item index used as a view id, so each page
     * view must carry its index as its id. The listener is set again on every lookup.
     */
    private ViewGridFolder getCurrentFolderGrid() {
        if (mFolderViewPager != null) {
            ViewGridFolder gridFolder = (ViewGridFolder) mFolderViewPager.findViewById(mFolderViewPager.getCurrentItem());
            if (gridFolder != null) {
                gridFolder.setListener(this);
            }
            return gridFolder;
        }
        return null;
    }

    //判断已选书是否在同一个文件夹下
    private String getEditSameFolder() {
        String folderTmp = null;
        for (BookItemHolder itemHolder : BookShelfManager.getInstance().getSelectedMap().values()) {
            if (folderTmp == null) {
                folderTmp = itemHolder.className;
            } else {
                if (DBAdapter.isFolderTypeBookShelf(folderTmp)) {
                    if (!DBAdapter.isFolderTypeBookShelf(itemHolder.className)) {
                        return null;
                    }
                } else if (DBAdapter.isFolderTypeBookShelf(itemHolder.className)) {
                    return null;
                } else if (!folderTmp.equals(itemHolder.className)) {
                    return null;
                }
            }
        }
        return folderTmp;
    }

    private void trackWelfareButton(String text) {
        // When there is no network, only a toast is shown. Otherwise tracking failures are
        // swallowed, so the jump to the welfare page always happens.
        if (!NetworkUtil.isNetInvalid()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("block", "Item");
                jsonObject.put("content", "福利页快捷按钮");
                jsonObject.put("position", "福利页快捷按钮");
                jsonObject.put("button", text);
                MineRely.sensorsTrack("click_Item", jsonObject);
            } catch (Exception e) {
            }
            jumpToWelfare();
        } else {
            APP.showToast(R.string.net_error_retry_tips);
        }
    }

    private void hideAdWallFloatView() {
        if (mAdWallFloat != null && ((View) mAdWallFloat).getVisibility() == View.VISIBLE) {
            ((View) mAdWallFloat).setVisibility(View.INVISIBLE);
        }
        showFloatView();
    }

    /**
     * The action runs even when there is no dialog to dismiss.
     */
    private void hideBookShelfMenu(Runnable action) {
        if (mAddDialog != null) {
            mAddDialog.dismiss();
        }
        if (action != null) {
            action.run();
        }
    }

    private void hideFloatView() {
        if (mAdFloatContainer != null && mAdFloatContainer.getVisibility() == View.VISIBLE) {
            mAdFloatContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void initAd() {
        // Falls back to a plain AdProxy when the factory returns none, so mAdProxy is non-null
        // after this method runs.
        if (mAdProxy == null) {
            mAdProxy = ProxyFactory.createProxy(AdProxy.class);
            if (mAdProxy == null) {
                mAdProxy = new AdProxy();
            }
        }

    }

    /**
     * Built at most once. It is skipped when ads for the "BOOKSHELFFLOAT" slot are not enabled.
     * The ad key is set before the view is added.
     */
    private void initAdFloat() {
        if (mAdFloat != null) {
            return;
        }

        if (!AdUtil.isShowAd(mAdProxy, "BOOKSHELFFLOAT")) {
            return;
        }

        mAdFloat = mAdProxy.getAdView(getActivity(), getHandler(), "BOOKSHELFFLOAT");
        if (mAdFloat == null) {
            return;
        }

        Bundle params1 = new Bundle();
        params1.putString("transact_command", "set_ad_key");
        params1.putString("param_ad_key", "book_shelf");
        mAdFloat.transact(params1, null);

        addFloatView((View) mAdFloat);
    }

    /**
     * mAdProxy must already be initialised by initAd, since it is used here without a null check.
     */
    private void initAdWallFloat() {
        if (mAdWallFloat != null)
            return;

        mAdWallFloat = mAdProxy.getAdView(getActivity(), getHandler(), "AD_WALL_SHELF_FLOAT");
        if (mAdWallFloat == null)
            return;

        mRootView.addView((View) mAdWallFloat);
    }

    private void initBookShelfOhter() {
        if (isBookShelf()) {
            initTips();
            setShelfTop();
            BookWidgetHelper.refresh();
            initAdWallFloat();
            initContinueView();
        }
    }

    private void initBookShelfWindow(int which) {
        mBkWdControl = new BookCityWindowControl(this);
        mBkWdControl.setRecycleListener(mIRecyleBkWDCListener);
        // 0 shows the default window, 1 shows the update window. Any other value creates and wires
        // the control without showing it.
        switch (which) {
            case 0:
                mBkWdControl.showDefault();
                break;
            case 1:
                mBkWdControl.showUpdate();
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void initCategoryGridView() {
        // Inflated once and reused. The panel is inflated without a parent, because it is attached
        // elsewhere and detached on dismiss.
        if (mMoveToFolderFl != null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMoveToFolderFl = (BookShelfFrameLayout) inflater.inflate(R.layout.bookshelf_folder_only, null, false);
        mMoveToFolderContentView = (RelativeLayout) mMoveToFolderFl.findViewById(R.id.bookshelf_folder_only_ll);
        // A click handler on the content area, likely to keep taps there from reaching the
        // shadow-area listener behind it.
        mMoveToFolderContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mMoveToFolderViewBg = mMoveToFolderFl.findViewById(R.id.move_to_folder_view_bg);
        mMoveToFolderTitle = (TextView) mMoveToFolderFl.findViewById(R.id.title_selected_books);
        mMoveToFolderFl.findViewById(R.id.Id_close_folder_only).setOnClickListener(mFolderCloseClickListener);


        mMoveToFolderFl.setClickShadowAreaListener(mIClickShadowAreaListener);
        mCreateFolderClassTV = (TextView) mMoveToFolderContentView.findViewById(R.id.tv_folder_create);
        mCreateFolderClassTV.setOnClickListener(mBookShelfClickListener);
    }

    private void initCheckAll() {
        if (mShelfMode != ShelfMode.Normal) {
            if (mEditTitleLayout != null) {
                int allCount = BookCoverManager.getInstance().getBookCount();
                // All selected means the selected count equals the book count. An empty shelf
                // (count 0) never shows as checked.
                if (allCount != 0 && BookShelfManager.getInstance().getSelectedCount() == allCount) {
                    updateCheckStatus(true);
                } else {
                    updateCheckStatus(false);
                }
            }
        }
    }

    /**
     * Adds a bottom-aligned container with 4dp bottom and 12dp side margins for the cold-open pop.
     * It starts GONE. Each call adds a new container to the root.
     */
    private void initContinueView() {
        mColdParent = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = Util.dipToPixel2(4);
        params.leftMargin = Util.dipToPixel2(12);
        params.rightMargin = Util.dipToPixel2(12);
        mColdParent.setVisibility(View.GONE);
        mRootView.addView(mColdParent, params);

        mOpenBookPop = new ColdOpenBookPopView(getActivity());
        mColdParent.addView(mOpenBookPop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initFoldNameEtvListener() {
        mFoldNameIv.setOnClickListener(mBookShelfClickListener);
        mFoldNameEtv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus while the editor is showing commits the name and refreshes the
                // cursor. The frame's edit-focused flag follows every focus change.
                if (!hasFocus) {
                    if (mFoldNameLL != null && mFoldNameLL.isShown()) {
                        UiUtil.hideVirtualKeyboard(getActivity(), mFoldNameEtv);
                        updateFolderName();
                        changeCursor();
                    }
                }
                if (mFolderViewFl != null) {
                    mFolderViewFl.setEditFocused(hasFocus);
                }
            }

        });
        mFoldNameEtv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // UNSPECIFIED is accepted too, because some keyboards send it for Enter. The
                // method returns true for every action, so the editor never gets default IME
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    changeFolderName();
                }
                return true;
            }
        });
    }


}
