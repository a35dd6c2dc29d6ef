package com.torbedor.iReader.bookshelf.ui;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorScreenSize;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.ThirdPartyTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookItemHolder;
import com.torbedor.iReader.bookshelf.item.BookShelfAnimBean;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.bookshelf.manager.BookInfoUpdateManager;
import com.torbedor.iReader.bookshelf.manager.FolderBookManager;
import com.torbedor.iReader.bookshelf.manager.SelectedBookManager;
import com.torbedor.iReader.bookshelf.presenter.BookShelfPresener;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.guide.GuidePopupWindow;
import com.torbedor.iReader.office.OfficeLauncher;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.BrowserLauncher;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.sign.BaseShelfTitleBar;
import com.torbedor.iReader.tools.FeatureFlags;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.extension.view.OpenBookView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import anim.AnimationUtil;
import bookopen.BookOpenInterceptor;
import shelfui.BookShelfView;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import shelfaction.ShelfActionListener;

public class BaseFAVFragment
        extends BaseFragment<BookShelfPresener>
        implements BookShelfView, ShelfActionListener, ITTSStatusListener {
    protected BookshelfGridAdapter mAdapterGridList;
    protected AdapterRecyclerList mAdapterRecyclerList;
    EditShelfBottomLayout mBottomLl;
    private FrameLayout mRootView;
    private BaseShelfTitleBar mBaseShelfTitleBarLayout;
    private ViewShelfHeadParent mViewShelfHeadParent;
    private TextView mTitleMoveToFolder;
    private boolean mIsFolderDismissing;
    // 当前选中的书籍的holder
    private BookItemHolder mCurrSelectedBookHolder = null;
    private OpenBookView mOpenBookView;

    private long ANIMATION_DURATION = 250;
    public ShelfMode mShelfMode = ShelfMode.Normal;
    private BookShelfFrameLayout mFolderViewFl;

    private LinearLayout mFoldContentView;
    private View mFoldViewBg;
    private BookShelfAnimBean mBookShelfAnimBean;
    private GuidePopupWindow mSubscribeGuide;

    protected void showSubscribeGuide() {
        if (mBaseShelfTitleBarLayout == null) {
            return;
        }
        if (this.mSubscribeGuide != null && this.mSubscribeGuide.isShowing()) {
            return;
        }
        if (SPHelper.getInstance().getBoolean("bookshelf_subscribe_guide_show", false)) {
            return;
        }
        // The guide is held back on the day recorded as the first start. A missing value defaults
        // to 0.
        long time = SPHelper.getInstance().getLong("dejian_version_first_start_time", 0);
        if ((Util.isToday(time))) {
            return;
        }
        if (!BookCoverManager.getInstance().hasSubscribableBook()) {
            return;
        }

        SPHelper.getInstance().setBoolean("bookshelf_subscribe_guide_show", true);
        // The shown flag is written before the delayed popup is built. If the activity is gone
        // after 100 ms, the guide is still never offered again.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                FrameLayout popupView = new FrameLayout(activity);
                TextView guideShowText = new TextView(activity);
                guideShowText.setText("支持设置追更提醒啦～");
                guideShowText.setTextColor(Color.WHITE);
                guideShowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                guideShowText.setCompoundDrawablePadding(Util.dipToPixel2(4));
                guideShowText.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_smile), null, null, null);
                guideShowText.setBackgroundResource(R.drawable.bg_shelf_subscribe_guide);
                guideShowText.setOnClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View view) {
                        if (mSubscribeGuide != null && mSubscribeGuide.isShowing()) {
                            mSubscribeGuide.dismiss();
                        }
                        // The guide dismisses itself first and then opens the shelf menu anchored
                        // at the same menu view.
                        BaseFAVFragment.this.showBookShelfMenu(true);
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("action", "气泡点击");
                            ThirdPartyTracker.trackEvent("update_reminder_guide_show", jo);
                        } catch (Exception e) {

                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                flp.rightMargin = Util.dipToPixel2(3);
                popupView.addView(guideShowText, flp);
                final GuidePopupWindow subMenuPopupWindow = new GuidePopupWindow(popupView);
                subMenuPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                subMenuPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                subMenuPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                subMenuPopupWindow.setFocusable(true);
                subMenuPopupWindow.setOutsideTouchable(true);
                subMenuPopupWindow.setTouchable(true);
                subMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing the field on dismiss lets the isShowing guard above allow a
                        // later attempt, although the preference flag still blocks it.
                        mSubscribeGuide = null;
                    }
                });
                try {
                    // A failure to show, for example with a detached anchor, is swallowed.
                    // mSubscribeGuide is then left unset and no exposure event is sent.
                    subMenuPopupWindow.showAsDropDown(mBaseShelfTitleBarLayout.getMenuView(), 0, 0);
                    mSubscribeGuide = subMenuPopupWindow;
                    JSONObject jo = new JSONObject();
                    jo.put("action", "气泡曝光");
                    ThirdPartyTracker.trackEvent("update_reminder_guide_show", jo);
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    /**
     * 滑动到原位
     */
    public boolean smoothToOriginal() {
        // 下拉
        if (mViewShelfHeadParent.getScrollY() == -ViewShelfHeadParent.HEAD_SCROLL_DISTANCE) {
            mViewShelfHeadParent.smoothScrollToY(0);
            return false;
        } else if (mViewShelfHeadParent.getScrollY() == 0) {
            return true;
        }
        return false;
    }


    /**
     * 更新部分书籍信息
     */
    public void updateBookInfo() {
        ArrayList<String> idsList = DBAdapter.getInstance().queryShelfItemWithOutAuthor();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < idsList.size(); i++) {
            // Ids equal to "0" are dropped. For example, ids 12, 0 and 34 give "12,34". If only
            // zeros are found, no update request is made.
            if (!idsList.get(i).equals("0")) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(idsList.get(i));
            }
        }
        LOG.E("shelf_sync", stringBuilder.toString());
        if (!TextUtils.isEmpty(stringBuilder.toString())) {//刷新
            BookInfoUpdateManager.getInstance().updateBooks(stringBuilder.toString(), new BookInfoUpdateManager.Callback() {
                @Override
                public void onUpdated() {
                    // The update callback may arrive after the fragment has lost its handler. In
                    // that case the refresh is skipped instead of posted.
                    if (getHandler() != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                updateShelfBook();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 更新底部Bar状态
     */
    public void updateBottomBarStatus() {
        if (mBottomLl == null) {
            return;
        }
        int selectNum = 0;
        int allShelfBookNum = 0;
        // 文件夹内编辑态
        if (isFolderShow()) {
            BookshelfFolderAdapter adapter = getCurrentFolderAdapter();
            if (adapter == null)
                selectNum = 0;
            else
                selectNum = adapter.getSelectedCount();

            // Inside a folder, "all selected" is compared against the folder's book count. Outside
            // a folder it is compared against the shelf count for the current shelf type.
            updateCheckStatus(selectNum == BookCoverManager.getInstance().getFolderBookCount());
            refreshMoveFolderTitle(selectNum);
            mBottomLl.updateSelectedNum(selectNum);
            // The move-to-folder title is visible only on the grid bookshelf, and is hidden but
            // still takes space otherwise.
            if (!isListShelf() && isBookShelf()) {
                mTitleMoveToFolder.setVisibility(View.VISIBLE);
            } else {
                mTitleMoveToFolder.setVisibility(View.INVISIBLE);
            }
            updateTopEditLayoutSelectedNum(selectNum);

            // A null folder adapter leaves the folder edit buttons in their previous enabled
            // state.
            if (adapter != null) {
                if (adapter.hasBooks()) {
                    mBottomLl.setFolderEditEnabled(true);
                } else {
                    mBottomLl.setFolderEditEnabled(false);
                }
            }

        } else {
            selectNum = ShelfEditManager.getInstance().getSelectedCount();
            updateCheckStatus(selectNum == BookCoverManager.getInstance().getShelfBookCount(isBookShelf()));
            refreshMoveFolderTitle(selectNum);
            mBottomLl.updateSelectedNum(selectNum);
            if (!isListShelf() && isBookShelf()) {
                mTitleMoveToFolder.setVisibility(View.VISIBLE);
            } else {
                mTitleMoveToFolder.setVisibility(View.INVISIBLE);
            }
            updateTopEditLayoutSelectedNum(selectNum);
            allShelfBookNum = BookCoverManager.getInstance().getShelfBookCount(isBookShelf());
            // Shelf editing is enabled only when the current shelf has at least one book.
            mBottomLl.setShelfEditEnabled(allShelfBookNum > 0);
        }
    }

    /**
     * 更新推广位
     */
    public void updateHeadLayoutAd() {
        FeatureFlags.isEnabled();
    }

    public void updateShelfBook() {
        // In grid mode the grid adapter is used without a null check. Only the list adapter is
        // guarded.
        if (!isListShelf()) {
            mAdapterGridList.notifyDataSetChanged();
        } else {
            if (mAdapterRecyclerList != null) {
                mAdapterRecyclerList.notifyDataSetChanged();
            }
        }
    }


    private void changeFolderCursor(String folderId, boolean destroy) {
        BookshelfFolderAdapter adapter = getCurrentFolderAdapter();
        if (adapter == null)
            return;
        CopyOnWriteArrayList<BookItemHolder> list = BookCoverManager.getInstance().getFolderBooks(folderId);
        // With destroy set, an empty or missing folder list closes the folder instead of binding
        // an empty adapter.
        if (destroy && (list == null || list.size() == 0)) {
            dismissFolderAnimation(null, null);
        } else {
            adapter.setBooks(list);
        }
    }

    /**
     * This does nothing unless the folder layer is visible. mIsFolderDismissing is true only
     * between the start and the end of the slide-down animation.
     */
    private void dismissFolderAnimation(BookItemHolder holder, BookDragView dragView, boolean destroy) {
        if (mFolderViewFl != null && mFolderViewFl.getVisibility() == View.VISIBLE) {
            dismissEditView();
            mFoldViewBg.setVisibility(View.INVISIBLE);
            setDataForDragDismissFolderStart(holder, dragView);
            AnimationUtil.alpha(mFoldViewBg, 1, 0, ANIMATION_DURATION, false, null);
            AnimationUtil.translate(mFoldContentView, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
                    , ANIMATION_DURATION, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mIsFolderDismissing = true;
                            // The shelf mode is pushed back to ShelfEditManager as soon as the
                            // dismissal starts, so the rest of the shelf leaves folder editing
                            // before the panel is gone.
                            ShelfEditManager.getInstance().setShelfMode(mShelfMode);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mFolderViewFl.setVisibility(View.INVISIBLE);
                            mIsFolderDismissing = false;
                            setDataForDragDismissFolderEnd(holder);
                            notifyAdapter();
                            // The bottom bar update and the folder view removal are posted rather
                            // than called directly. They run after notifyAdapter, from the
                            // application handler.
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    updateBottomBarStatus();
                                }
                            });
                            if (destroy) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeFolderView();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
        }
    }

    /**
     * 点击了搜索按钮
     */
    private void onSearchClick(String keyword) {
        SPHelperTemp.getInstance().setBoolean("book_shelf_search", true);
        // While editing, a search tap leaves edit mode unless a drag is showing, and no search
        // opens in either case. Only Normal mode reaches the search plugin and its tracking.
        if (mShelfMode == ShelfMode.Edit_Normal
                || mShelfMode == ShelfMode.Eidt_Drag) {
            if (!isDragShow()) {
                dismissEditTopBottomBar(null, false);
            } else
                return;
        } else {
            BehaviorTracker.onEvent("search", "", "", "", "", "");
            PluginFactory.launchSearchPlugin(getActivity(), keyword, 1);
            BehaviorScreenSize.trackClick("search", "搜索", isListShelf(), true);
            ThirdPartyTracker.trackClick("bookshelf_click", "书架", "搜索按钮");
            mPresenter.onClickEvent("搜索");
        }
    }

    private void openBook(boolean useShelfAnim, boolean recordRecent) {
        if (mCurrSelectedBookHolder == null)
            return;
        int requestCode = 0;
        boolean isAudio = false;
        FragmentActivity activity = getActivity();
        // Runs before any type-specific handling, so an interceptor that claims the book stops the
        // open entirely: no request code, no tracking event and no recent-list update happen.
        if (BookOpenInterceptor.intercept(activity, mCurrSelectedBookHolder.bookId, mCurrSelectedBookHolder.bookPath, mCurrSelectedBookHolder.bookType, CartoonTool.isCartoon(mCurrSelectedBookHolder.resourceType))) {
            return;
        }

        int bookType = mCurrSelectedBookHolder.bookType;
        Intent intent = null;
        mBookShelfAnimBean = null;

        // 分屏模式下不使用书架打开动画的请求码
        if (APP.isInMultiWindowMode) {
            requestCode = 6;
        } else {
            // Request code 4 is the one used with the shelf opening animation and 6 the one
            // without. Multi-window mode always takes 6, whatever the caller asked for.
            requestCode = useShelfAnim ? 4 : 6;
        }

        // Cartoons take their own path and return here. They never reach the switch, the shared
        // "bk" event or startActivityForResult. They log under "bkCartoon" instead.
        if (CartoonTool.isCartoon(mCurrSelectedBookHolder.resourceType)) {
            // The stored read position is parsed into two ints, which are passed to openCartoon in
            // the same order.
            int[] dWH = CartoonTool.parseReadPosition(mCurrSelectedBookHolder.readPosition);
            CartoonTool.openCartoon(mCurrSelectedBookHolder.bookId, dWH[0], dWH[1], requestCode);
            Util.overridePendingTransition(getActivity(), 0, 0);
            if (recordRecent) {
                // For cartoons the book is only taken out of the folder list. The
                // SelectedBookManager fallback further down is not applied on this path.
                FolderBookManager.getInstance().removeBook(String.valueOf(mCurrSelectedBookHolder.bookId));
            }
            setFrsitToTop(500L);
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("bid", String.valueOf(mCurrSelectedBookHolder.bookId));
            map.put("src", String.valueOf(mCurrSelectedBookHolder.bookSource));
            map.put("bookname", mCurrSelectedBookHolder.bookName);
            BEvent.event("bkCartoon", map);
            return;
        }
        int bookFormat = 0;
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        switch (bookType) {
            case 4:
                intent = new Intent(activity, Activity_BookBrowser_HTML.class);
                map.put("tg", "htm");
                break;
            case 12:
                map.put("tg", "pdf");
                try {
                    // The PDF reader class is loaded by name after its plugin has loaded, so any
                    // failure is caught as a Throwable. A failure ends the open-book animation and
                    // returns before an intent exists.
                    PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                    Class CPDFEngineClass = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                    intent = new Intent(activity, CPDFEngineClass);
                } catch (Throwable th) {
                    LOG.E("log", th.getMessage());
                    CrashHandler.throwCustomCrash(th);
                    if (mOpenBookView != null) {
                        startOpenBookViewEndAnim(false, false);
                    }
                    return;
                }
                break;
            case 3:
                intent = new Intent(activity, Activity_BookBrowser_HTML.class);
                map.put("tg", "chm");
                break;
            // These types are handed to OfficeLauncher, and bookSource is passed as the format.
            // They return before tracking and before the intent code below, which would
            // dereference a null intent.
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                bookFormat = mCurrSelectedBookHolder.bookSource;
                OfficeLauncher.openFile(mCurrSelectedBookHolder.bookPath, bookFormat);
                return;
            case 26:
            case 27:
                // Type 26 sets isAudio, so the event below is logged as "openTing" even though it
                // adds no "tg" tag. Type 27 shares the player but logs no event here, because its
                // map stays empty.
                isAudio = (bookType == 26);
                intent = new Intent(activity, ClubPlayerActivity.class);
                intent.putExtra("reqType", mCurrSelectedBookHolder.bookType);
                intent.putExtra("albumId", mCurrSelectedBookHolder.bookId);
                intent.putExtra("isPlay", true);
                intent.putExtra("plugin_version", 0);
                break;
            default:
                // A different book already playing text-to-speech forces request code 6, so the
                // shelf animation is skipped in that case as well.
                if (TTSEntryUtils.isTTSPlaying() && !TTSEntryUtils.isCurrentBookTTSPlaying(mCurrSelectedBookHolder.bookPath, mCurrSelectedBookHolder.bookId)) {
                    requestCode = 6;
                }
                intent = new Intent(activity, Activity_BookBrowser_TXT.class);
                break;
        }

        // Only the HTML, PDF and CHM branches put a "tg" entry in the map, so the default text
        // reader branch logs no "bk" event.
        if (map.size() > 0 || isAudio) {
            // When bookFrom is 1, originalBookId is reported as the bid instead of bookId.
            if (mCurrSelectedBookHolder.bookFrom == 1) {
                map.put("bid", mCurrSelectedBookHolder.originalBookId + "");
            } else {
                map.put("bid", String.valueOf(mCurrSelectedBookHolder.bookId));
            }
            map.put("src", String.valueOf(mCurrSelectedBookHolder.bookSource));
            map.put("bookname", mCurrSelectedBookHolder.bookName);
            BEvent.event((isAudio ? "openTing" : "bk"), map);
        }

        if (mCurrSelectedBookHolder.isOnlineBook()) {
            intent.putExtra(Activity_BookBrowser_TXT.KEY_SHOW_GUIDE, false);
            intent.putExtra(Activity_BookBrowser_TXT.KEY_ONLINE_BOOK, true);
        }

        intent.putExtra("FilePath", mCurrSelectedBookHolder.bookPath);
        try {
            // Both player types leave the intent unstarted. Its extras, including FilePath and the
            // online flags added above, are passed as arguments to the plugin fragment.
            if (bookType == 26 || bookType == 27) {
                BrowserLauncher.startFragment(getActivity(),
                        BrowserLauncher.getPluginDir("pluginwebdiff_djbookstore") + "/ClubPlayerFragment",
                        intent.getExtras());
            } else {
                if (mCurrSelectedBookHolder.bookFrom == 0) {
                    PluginRely.fetchSameAudioInfo(String.valueOf(mCurrSelectedBookHolder.bookId));
                }
                startActivityForResult(intent, requestCode);
                Util.overridePendingTransition(getActivity(), 0, 0);
                // removeBook is tried first. The id is added to SelectedBookManager only when
                // removeBook returns false.
                if (recordRecent && !FolderBookManager.getInstance().removeBook(String.valueOf(mCurrSelectedBookHolder.bookId))) {
                    SelectedBookManager.getInstance().addBook(String.valueOf(mCurrSelectedBookHolder.bookId));
                }
            }
            setFrsitToTop(500L);
        } catch (Throwable th) {
            LOG.E("log", th.getMessage());
            return;
        }
    }
}
