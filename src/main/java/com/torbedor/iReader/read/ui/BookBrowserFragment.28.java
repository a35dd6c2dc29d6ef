package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.util.ArrayMap;
import android.view.GestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import b9.BookNoteMenu;
import b9.BookPageLayer;
import b9.BookPageListener;
import b9.ChapterNavigator;
import b9.ReadOptionsHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;

import app.reader.popup.ThemeHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

import k8.BookContent;
import org.json.JSONException;
import org.json.JSONObject;

import app.fee.BookBrowserPresenter;

import ya.ReadStatsManager;

import d9.BookmarkView;
import x6.IdeaDialog;
import o5.BookshelfAdHelper;
import app.tts.TtsController;
import footer.recommend.ChapterFooterRec;
import l5.IdeaGift;
import s2.AdStatistics;
import a7.GraphKeywordManager;
import c6.DownloadManager2;
import c6.TokenHelper;
import t8.AppState;

/**
 * 阅读器主界面
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public View rootView;
    public LayoutCore layoutCore;
    public BookPageLayer bookDataHelper;
    public boolean addedToBookshelf;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public IReadWidget readWidget;
    public HighLighter highLighter;
    public Searcher searcher;
    public AbsWindow dialogWindow;
    public SystemBarTintManager systemBarTintManager;
    public TtsController ttsController;
    public TWSManager twsManager;
    public boolean isBusy;
    public BookNoteMenu noteMenu;
    public Dialog readerDialog;
    public boolean isShowingMenu;
    public View.OnKeyListener keyListener;
    public boolean bookOpened;
    public GestureDetector gestureDetector;
    public BookView bookView;
    public ReadOptionsHelper readerHelper;
    public AbsWindow currentWindow;
    public LinearLayout adLayout;
    public ChapterNavigator chapterNavigator;
    public boolean ideaOpenedFromBottom;
    public int bottomOffset;
    public ChapterFooterRec recommendHelper;
    public BookmarkView bookmarkView;
    public IdeaDialog bottomMenu;
    public BookshelfAdHelper bookshelfAdHelper;
    public KnowledgeFloatView knowledgeFloatView;
    public boolean isFirstResume;
    public boolean isPaused;
    public boolean isStopped;
    public boolean pendingChapterOrder;
    public int pageTurnCount;
    public float brightness;
    public boolean isFullScreen;
    public boolean isLayoutReady;
    public BookHighLight bookHighLight;
    public long openTime;
    public boolean isExiting;
    public String fromSource;
    public boolean isOnline;
    public String adId;
    public String bookId;
    public String chapterName;
    public boolean isVerticalLayout;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public boolean isMenuLocked = false;
    public boolean isAnimationEnabled = true;
    public boolean isAdLoading = false;
    public int feeChapterIndex = -1;
    public int layoutMode = 2;
    public boolean orientationLocked = false;
    public boolean canShowAd = true;
    public boolean isTtsRunning = false;
    public boolean isRestored = false;

    /**
     * Reloads the read config only once layout is ready and the loaded config's portrait-only flag
     * differs from the current mode, so repeated calls with no mode change do nothing.
     */
    public void switchReadConfigIfNeeded() {
        if (isLayoutReady && isPortraitOnlyConfigLoaded() != isPortraitOnlyMode()) {
            ConfigMgr configMgr = ConfigMgr.getInstance();
            configMgr.load(isPortraitOnlyMode());
            Config_Read readConfig = configMgr.getReadConfig();
            // In portrait-only mode, effect mode 3 is replaced by 1; every other effect mode
            // passes through unchanged.
            layoutCore.setConfigEffectMode(isPortraitOnlyMode() && readConfig.mBookEffectMode == 3 ? 1 : readConfig.mBookEffectMode);
            // A layout setting stored on the book takes priority over the global vertical-layout
            // setting.
            if (bookController != null && bookController.hasLayoutSetting()) {
                isVerticalLayout = bookController.isVerticalLayout();
            } else {
                isVerticalLayout = readConfig.mIsVLayout;
            }
            // Vertical layout is always switched off in portrait-only mode, whatever the book or
            // config says.
            layoutCore.setConfigIsVerticalLayout(!isPortraitOnlyMode() && isVerticalLayout);
            // A new ConfigChanger is built because the layout core's config has just changed.
            configChanger = new ConfigChanger(layoutCore);
            // 只需切换一次竖屏
            if (isPortraitOnlyMode() && !orientationLocked && isLayoutReady) {
                orientationLocked = true;
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBookActivity(BookBrowserFragment.this).setRequestedOrientation(1);
                        getBookActivity(BookBrowserFragment.this).getAlertDialogController().requestView();
                    }
                }, 200L);
            }
            // Touch listeners and the reader are set up again after the new config is applied, so
            // they use the new effect and layout settings.
            initTouchListeners();
            initReader();
        }
    }

    /**
     * Opens the fee page for a chapter pack. The request code 4096 is handled in onActivityResult.
     */
    public void openPackOrder(int buyType, boolean downloadChapter) {
        // A network type of -1 is treated as offline. The method then shows a toast and opens
        // nothing.
        if (Device.getNetworkType() == -1) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_net_error);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        int currentBookId = layoutCore.getBookProperty().getBookId();
        String feeUrl;
        if (!isFeeBook()) {
            // Starts one chapter past the chapter index of the current position.
            int chapId = core.getPositionChapIndex(layoutCore.getPosition()) + 1;
            String chapDir = PATH.getChapDir();
            if (!new File(chapDir).exists()) {
                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.pack_accept_fail));
                return;
            }
            // 从当前章节往后找到第一个缺失的章节
            for (; bookController.getChapterCount() > chapId; chapId++) {
                String chapPathName = PATH.getChapPathName(currentBookId, chapId);
                LOG.I("LOG", "bookID:" + currentBookId + " chapID:" + chapId);
                if (layoutCore.isMissingChap(chapId) && !new File(chapPathName).exists()) {
                    break;
                }
            }
            feeUrl = URL.URL_PACKORDER + "&bid=" + currentBookId + "&cid=" + (chapId + 1) + "&pk=client_bkOrder&pca=ReadMenu&vBuy="
                    + buyType;
        } else {
            // Fee books order from the chapter after the current index. pendingChapterOrder
            // records that an order is outstanding.
            int chapId = bookController.getCurrentChapterIndex() + 1;
            pendingChapterOrder = true;
            // downloadChapter selects the pk tag sent to the server; it does not change the
            // chapter id.
            String pk = downloadChapter ? "client_downchapter" : "client_bkOrder";
            feeUrl = URL.URL_PACKORDER + "&bid=" + currentBookId + "&cid=" + chapId + "&pk=" + pk + "&pca=ReadMenu&vBuy=" + buyType;
        }
        ReadStatsManager.getInstance().record(readStatsRecord);
        intent.putExtra("feeUrl", feeUrl);
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), com.vellelor.iReaderFree.R.anim.slide_in_bottom_500, 0);
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", "reading");
        map.put("page_key", bookId);
        map.put("cli_res_type", "buy");
        BEvent.clickEvent(map, true, null);
    }

    public void restoreSystemBar() {
        if (systemBarTintManager != null) {
            systemBarTintManager.setStatusBarTintColor(ThemeHelper.getStatusBarColor());
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
            activity.showSystemStatusBar();
        }
    }

    /**
     * Only true while the book is not on the bookshelf and needsDbRecovery() holds.
     */
    public boolean canOpenMenu() {
        return !addedToBookshelf && needsDbRecovery();
    }

    @Override
    public List<String> loadChapterGraphKeyword(int chapIdx) {
        // Returns null when keyword loading is disabled, when there is no book info, when the book
        // id is not positive, or when the chapter index is negative.
        if (!GraphKeywordManager.getInstance().isEnabled()) {
            return null;
        }
        if (bookController != null && bookController.getBookInfo() != null && bookController.getBookInfo().mBookID > 0 && chapIdx >= 0) {
            return GraphKeywordManager.getInstance().loadKeywords(bookController.getBookInfo().mBookID + "", chapIdx, bookController.getChapterCount());
        }
        return null;
    }

    @Override
    public byte[] loadToken(int bookID, int chapIdx) {
        final StringBuilder builder = new StringBuilder();
        byte[] tokenByte = TokenHelper.buildToken(bookID, chapIdx, builder);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCurrentTag(BookBrowserFragment.this, builder.toString());
            }
        });
        return tokenByte;
    }

    public void notifyPresenterState(boolean enable) {
        FragmentPresenter presenter = this.mPresenter;
        if (presenter != null) {
            ((BookBrowserPresenter) presenter).onReadStateChanged(enable);
        }
    }

    /**
     * When offline, only the serial notify check runs and no request is sent.
     */
    public void checkUpdateNotify() {
        if (Device.getNetworkType() == -1) {
            checkSerialNotify();
            return;
        }
        String url = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + this.bookId;

        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object obj, Object... params) {
                String strReturn = String.valueOf(obj);
                // Only event id 5 with a body whose code is 0 changes immersive mode. Parse errors
                // are logged and ignored.
                if (eventId == 5 && strReturn != null) {
                    try {
                        JSONObject json = new JSONObject(strReturn);
                        if (json.optInt("code") == 0) {
                            JSONObject body = json.optJSONObject("body");
                            if (body != null) {
                                setImmersiveMode(BookBrowserFragment.this, body.optBoolean("state"));
                            }
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                    }
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(url),
                httpListener, null);
    }

    /**
     * Keeps the window's bottom view at a fixed distance above the window bottom. That distance is
     * measured once, while bottomOffset is 0. For example, a window bottom of 1000 with a view
     * bottom of 900 stores 100. If the window bottom later becomes 1200, the view is shifted by
     * 1200 - 100 - 900 = 200.
     */
    public void adjustBottomView(View content) {
        if (content != null && content.findViewById(android.R.id.content) != null) {
            if (currentWindow != null && currentWindow.getBottomView() != null && ideaOpenedFromBottom) {
                // A measured gap of 0 leaves bottomOffset at 0, so it is measured again on the
                // next call.
                if (bottomOffset == 0) {
                    bottomOffset = (currentWindow.getBottom() - currentWindow.getBottomView().getBottom());
                }
                int oldOffset = currentWindow.getBottomView().getBottom();
                int offset = currentWindow.getBottom() - bottomOffset;
                int offsetY = offset - oldOffset;
                currentWindow.getBottomView().offsetTopAndBottom(offsetY);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Case 9 applies the read config and touch listeners before refreshing the custom
            // theme, so the font window shows the current theme summary.
            case 9:
                applyReadConfig();
                initTouchListeners();
                if (backgroundThemeWindow != null) {
                    backgroundThemeWindow.resetCurrentTheme();
                    WindowReadFont windowReadFont = (WindowReadFont) mControl.getWindow(900000001);
                    if (windowReadFont != null) {
                        windowReadFont.changeThemeSelected(backgroundThemeWindow.getCustomSummary());
                    }
                }
                initReader();
                break;
            case 17:
            case 18:
                applyReadConfig();
                layoutCore.applyConfigChange();
                closeNavigationBarIfNeeded();
                initTouchListeners();
                updateStatusBarLightMode();
                bookView.requestLayout();
                initReader();
                // The screen direction is toggled only when the current orientation equals the
                // configured direction value. It is not toggled in a blocked mode, in multi-window
                // mode, or while the bookshelf ad helper is enabled.
                if (activity.getRequestedOrientation() == ConfigMgr.getInstance().getReadConfig().mScreenDirection && !isCurrentModeBlocked() && !APP.isInMultiWindowMode) {
                    if (bookshelfAdHelper == null || !bookshelfAdHelper.isEnabled()) {
                        toggleScreenDirection();
                    }
                }
                break;
            case 12289: {
                // Returning from the knowledge page closes the keyword view and leaves highlight
                // mode whatever the result code.
                if (GraphKeywordManager.getInstance().isOpen()) {
                    GraphKeywordManager.getInstance().close(getActivity());
                }
                if (layoutCore != null) {
                    // 退出划词
                    layoutCore.exitHighlight();
                }
                // Result 12290 shows the float view and tags it with the current position. The
                // jump runs 200 ms later, and the 1-based chapter id is passed as index
                // jumpChapter - 1. layoutCore is checked again inside the runnable because it can
                // be cleared during the delay.
                if (resultCode == 12290 && knowledgeFloatView != null && data != null) {
                    setFloatViewVisible(true);
                    if (layoutCore != null) {
                        knowledgeFloatView.setTag(layoutCore.getPosition());
                    }
                    final int jumpChapter = data.getIntExtra("intent_key_knowledge_jump_chap", getCurrentChapterId2());
                    if (layoutCore != null && getHandler() != null) {
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (layoutCore != null) {
                                    layoutCore.onGotoChap((jumpChapter - 1));
                                }
                            }
                        }, 200);
                    }
                }
                break;
            }

            case 8457: {
                if (-1 == resultCode) {
                    if (data != null && data.getStringExtra("gift") != null) {
                        try {
                            String gift = data.getStringExtra("gift");
                            JSONObject jsonObject = new JSONObject(gift);
                            IdeaGift.GiftItem item = new IdeaGift.GiftItem();
                            item.giftId = jsonObject.optInt("gift_id");
                            item.image = jsonObject.optString("image");
                            item.userName = jsonObject.optString("user_name");
                            item.userNick = jsonObject.optString("user_nick");
                            item.commentStyle = jsonObject.optInt("comment_style");
                            item.defaultComment = jsonObject.optString("default_comment");
                            item.giftName = jsonObject.optString("gift_name");
                            item.arc = jsonObject.optInt("arc");
                            // Malformed gift JSON is ignored, and no annotation callback runs.
                            setAnnotationCallback(item);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            break;

            case 37683: {
                if (recommendHelper == null) {
                    return;
                }
                ChapterRec.LocalBookRecommendBean recommendBean = recommendHelper.recommendData;
                if (recommendBean == null || recommendBean.getChapterInterval() <= 0 || recommendHelper.recommendData.getBooks() == null || recommendHelper.recommendData.getBooks().size() == 0) {
                    return;
                }
                // DEFAULT_INDEX is read and reset to -1 so that each chosen recommendation is
                // handled only once.
                int resultState = ChapterFooterRec.DEFAULT_INDEX;
                ChapterFooterRec.DEFAULT_INDEX = -1;
                if (resultState >= 0) {
                    ChapterRec.LocalBookRecommendBean.BooksBean editData = ChapterFooterRec.getRecBookForChapter(resultState, recommendHelper.recommendData);
                    if (editData != null) {
                        boolean addShelf;
                        if (editData.getRelationBookId() > 0) {
                            addShelf = DBAdapter.getInstance().queryBookIDIsExist(editData.getId()) || DBAdapter.getInstance().queryBookIDIsExist(editData.getRelationBookId());
                        } else {
                            addShelf = DBAdapter.getInstance().queryBookIDIsExist(editData.getId());
                        }
                        // If the shelf state has not changed, the method returns without reloading
                        // the chapter. The relation book counts as on the shelf too.
                        if (editData.isAddShelf() == addShelf) {
                            return;
                        }
                        editData.setAddShelf(addShelf);
                        //修改数据后，刷新页面
                        core core = layoutCore;
                        if (core != null) {
                            core.reloadChapterPatchItem(false);
                            scheduleRefresh();
                        }
                    }
                }
            }
            break;

            case 12291: {
                PluginRely.hideProgressDialog(getActivity());
                PluginRely.pauseBookClub();
                if (twsManager != null) {
                    // The TWS result is applied only when the app is active or TWS start is
                    // blocked. The DRM request and progress dialog are cleared in every case.
                    if (AppState.isActive() || twsManager.isStartBlocked()) {
                        String key = null;
                        if (data != null) {
                            key = data.getStringExtra("feeKey");
                        }
                        switch (resultCode) {
                            // Result 0 (cancel) marks the task done, and -1 (OK) resumes from the
                            // fee key. Other codes only clean up.
                            case 0:
                                twsManager.handleTaskDone(key);
                                break;
                            case -1:
                                twsManager.resumeFromKey(key);
                                break;
                            default:
                                break;
                        }
                    }
                    twsManager.stopDrmRequest();
                    twsManager.hideProgressDialog2();
                }
            }
            break;
            case 12292:
                if (twsManager != null) {
                    twsManager.onDrmFeeReturn();
                }
                break;
            case 4096: {
                hideProgressDialog();
                // Cancelling the fee page stops auto scroll, TTS and the 900000004 window. If the
                // book was never opened, the reader closes. For an ad-triggered fee on a free
                // book, it also closes.
                if (resultCode == 0) {
                    if (twsManager != null) {
                        twsManager.onChapterFeeCancel(getCurrentChapterId2());
                    }

                    layoutCore.onStopAutoScroll();

                    if (isBusy && isAnimationEnabled) {
                        getHandler().sendEmptyMessage(627);
                        isBusy = false;
                    }

                    ttsController.stopAndNotify(BID.TTSStopBy.fee, true);

                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                    if (isAdLoading) {
                        isAdLoading = false;
                        feeChapterIndex = -1;
                        if (!isFeeBook() || !bookOpened) {
                            finish();
                        }
                        return;
                    } else {
                        if (!bookOpened) {
                            finish();
                        }
                    }
                } else if (resultCode == -1) {
                    if (data != null) {
                        // Success may request the whole-book download before the EPUB order is
                        // retried with the saved chapter index.
                        boolean dlWholeBook = data.getBooleanExtra("downloadWholeBook", false);
                        if (dlWholeBook) {
                            downloadChapPack();
                        }
                    }
                    if (isAdLoading) {
                        if (!isFeeBook()) {
                            PluginRely.mRefreshBookDetail = true;
                        }
                    }
                    tryStartEpubOrder(isAdLoading, feeChapterIndex);
                    if (data != null) {
                        boolean isFromLogin = data.getBooleanExtra("from_login", false);
                        if (isFromLogin) {
                            // Coming back from login jumps to position 0.
                            jumpToPosition(0);
                        }
                    }
                    if (bookmarkView != null) {
                        DownloadManager2.getInstance().enqueue(getBookIdString(), getPageDataInfo());
                    }
                }
                // The ad and fee state is cleared on every non-returning path, and the reader is
                // unlocked for animation.
                isAdLoading = false;
                feeChapterIndex = -1;
                // 阅读器解锁
                isAnimationEnabled = true;
            }
            break;
            case 8451: {
                layoutCore.onStopAutoScroll();
                // A successful result (-1) ends the user session. While an ad is loading, success
                // sends message 413, and any other result may close the reader; both paths return
                // before TWS is told the result.
                if (-1 == resultCode) {
                    cleanupUserSession();
                }
                if (isAdLoading) {
                    if (-1 == resultCode) {
                        getHandler().sendEmptyMessage(413);
                    } else {
                        isAdLoading = false;
                        feeChapterIndex = -1;
                        if (!isFeeBook() || !bookOpened) {
                            finish();
                        }
                    }
                    return;
                }
                if (twsManager != null) {
                    twsManager.onOrderResult(-1 == resultCode);
                }
            }
            break;
            case 28672: {
                if (-1 == resultCode) {
                    if (bottomMenu != null && bottomMenu.isShowing()) {
                        if (bottomMenu.dismissOnExit) {
                            bottomMenu.dismissIfNeeded();
                        }
                    }
                    cleanupUserSession();
                }
            }
            break;
            case 36866:
                if (-1 == resultCode) {
                    refreshAfterResult();
                }
                break;
            default:
                break;
        }
        // This checks the result code, not the request code, so an 8449 result from any request
        // reports ad statistics. It needs book info, because posid is built as
        // bookId_pos_chapterIndex.
        if (resultCode == 8449) {
            ArrayMap eventParams = DeviceInfor.getBaseParams(getActivity());
            eventParams.put("p1", Account.getInstance().getUserId());
            eventParams.put("user", Account.getInstance().getUserName());
            eventParams.put("type", String.valueOf(1));
            eventParams.put("adid", adId);
            eventParams.put("posid", bookController.getBookInfo().mBookID + "_pos_" + bookController.getCurrentChapterIndex());
            AdStatistics.getInstance().report(getActivity(), 4, eventParams);
        }
        // Every path that does not return schedules a refresh and reloads the fee HTML.
        scheduleRefreshOnResume();
        reloadFeeHtml(-2);
    }

    @Override
    public boolean onBackPress() {
        // Back always finishes the reader and consumes the event.
        finish();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside multi-window mode, auto read stops. Inside it, only the open options panel or
        // chapter navigator is hidden, and the options panel takes priority.
        if (!activity.isInMultiWindow()) {
            stopAutoRead();
        } else {
            if (readerHelper != null && readerHelper.isShowing()) {
                readerHelper.hide();
            } else if (chapterNavigator != null && chapterNavigator.isShowing()) {
                chapterNavigator.hide();
            }
        }
        initTouchListeners();
        // The delayed messages and runnables give the new configuration time to lay out before the
        // catalog, time and navigation bar are refreshed.
        getHandler().sendEmptyMessageDelayed(910038, 100);
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                runRefreshCatalog(BookBrowserFragment.this);
                callRefreshTime(BookBrowserFragment.this);
            }
        }, 500);
        if (readerHelper != null) {
            readerHelper.setMode(0);
        }
        // A selection made under the old layout is cleared because its geometry no longer matches.
        clearHighlightSelection();
        if (readWidget != null) {
            readWidget.onConfigurationChanged(newConfig);
        }

        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchCa(BookBrowserFragment.this);
                closeNavigationBarIfNeeded();
            }
        }, 200);

        // Only in multi-window mode does the bookmark view get the new configuration.
        if (APP.isInMultiWindowMode) {
            if (bookmarkView != null){
                bookmarkView.onConfigChanged(newConfig);
            }
        }

        reloadFeeHtml(-1);
        super.onConfigurationChanged(newConfig);
    }
}
