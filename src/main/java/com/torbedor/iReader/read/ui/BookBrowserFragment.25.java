package com.torbedor.iReader.read.ui;
import android.graphics.RectF;
import android.support.v4.util.ArrayMap;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import browser.BookPageListener;

import browser.ImagePreviewer;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout;
import com.torbedor.iReader.ui.window.AbsWindow;

import util.StringUtil;
import util.ScreenHelper;
import java.util.ArrayList;

import book.BookContent;

import org.json.JSONException;
import org.json.JSONObject;

import app.fee.BookBrowserPresenter;

import app.tts.TtsController;
import bookmark.BookmarkView;
import footer.recommend.ChapterFooterRec;
import render.ReceiveCallback;
import idea.HighlightItem;
import panel.ThemedPanel;
import session.ReadSession;
import download.DownloadTaskManager;
import download.DownloadOpenState;
import updatenotify.UpdateNotifyStore;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener,
        JNIChapterGraphKeywordCallback {

    public boolean autoFlag;
    public LayoutCore layoutCore;
    public boolean addedToBookshelf;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public HighLighter highLighter;
    public GuideUI guideUi;
    public AbsWindow autoScrollWindow;
    public boolean isTouchDown;
    public TtsController ttsController;
    public boolean isAdShowing;
    public BookBrowserAudioLayout audioLayout;
    public IAdView adView;
    public JNINavigationCallback navigationCallback;
    public boolean bookOpened;
    public IAdPosManager adPosManager3;
    public GestureDetector gestureDetector;
    public ImagePreviewer chapterNavigator;
    public ChapterFooterRec recommendHelper;
    public BookmarkView bookmarkView;
    public KnowledgeFloatView knowledgeFloatView;
    public boolean isAutoScroll;
    public boolean isPaused;
    public boolean isBookLoaded;
    public boolean downloadDone;
    public boolean isFinishing;
    public boolean isBookStart;
    public boolean isBookReady;
    public float touchDownY;
    public float touchDownX;
    public String bookPath2;
    public int touchSlop;
    public String bookId;
    public boolean hasMoved;
    public boolean isTouchConsumed;
    public boolean isDirty;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int viewWidth = -1;
    public int chapterIndex3 = -1;
    public boolean chapterFeeLocked = false;
    public int[] footerPadding = {0, 0, 0, 0};
    public int edgePadding = Util.dipToPixel2(6);
    public boolean isFeePageEnabled = true;
    public ArrayMap<String, String> adExtraParams = new ArrayMap<>();



    public void applyReadConfig() {
        ConfigMgr configMgr = ConfigMgr.getInstance();
        configMgr.load(isFreeAdModeNotDefault());
        Config_Read config_read = configMgr.getReadConfig();
        RenderConfig renderConfig = config_read.buildRenderConfig();
        // The core's minimum move distance is 1.5 times the system touch slop, so small finger
        // drift is not treated as a page drag.
        layoutCore.setTouchMinMoveDistance((int) (ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 1.5));
        int bookEffectMode = config_read.mBookEffectMode;
        if (isFreeAdModeNotDefault()) {
            // 此模式下效果模式 3 改用 1
            if (bookEffectMode == 3) {
                bookEffectMode = 1;
            }
        }
        layoutCore.setConfigEffectMode(bookEffectMode);
        layoutCore.setConfigEnableFlag(config_read.getEnableFlag());
        layoutCore.setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());
        layoutCore.setConfigFontColor(renderConfig.getFontColor());
        // The inner line spacing is half the configured spacing, while the outer spacing uses the
        // full value.
        layoutCore.setConfigLineSpaceInnerPer(config_read.mRead_Style.lineSpace * 0.5f);
        layoutCore.setConfigLineSpacePer(config_read.mRead_Style.lineSpace);
        layoutCore.setConfigSectSpaceInnerPer(config_read.mRead_Style.sectSpace);
        layoutCore.setConfigSectSpacePer(config_read.mRead_Style.sectSpace);
        layoutCore.setConfigScrollMode(config_read.mAutoScrollMode);
        layoutCore.setConfigScrollSpeed(config_read.mAutoScrollSpeed);
        layoutCore.setConfigFontFamily(config_read.mFontFamily);
        // This label is a sentinel meaning the Latin font follows the main font family, so the
        // main family is passed instead.
        layoutCore.setConfigFontEnFamily("跟随中文".equals(config_read.mFontEnFamily) ? config_read.mFontFamily : config_read.mFontEnFamily);
        layoutCore.setConfigDefFontSize(renderConfig.getDefFontSize());
        layoutCore.setConfigFontSize(renderConfig.getFontSize());
        layoutCore.setConfigInfobarFontSize(renderConfig.getInfobarFontSize());
        layoutCore.setConfigActiveImageBorder(3.0f);
        layoutCore.setConfigMargin(renderConfig.getMarginLeft(), renderConfig.getMarginTop(), renderConfig.getMarginRight(), renderConfig.getMarginBottom());
        // In free-ad mode this starts true, but when the host is an ActivityBase it is replaced by
        // APP.isScreenPortrait below, so the activity check only matters for other hosts.
        boolean isLandscape = isFreeAdModeNotDefault() || activity.isScreenPortrait();
        boolean hasNavigationbar = false;
        if (getActivity() instanceof ActivityBase) {
            hasNavigationbar = ((ActivityBase) getActivity()).phoneHasNav();
            isLandscape = APP.isScreenPortrait;
        }
        // Top padding is raised to the notch height only when neither the top info bar nor the
        // system bar already covers the notch, and only in this orientation or in the top pane of
        // a split-screen window.
        boolean needTop = ScreenHelper.isNotchScreen && !config_read.mEnableShowTopInfobar && !config_read.mEnableShowSysBar && !isCurrentModeBlocked() && (isLandscape || APP.isInMultiWindowMode && !APP.isInMultiWindowBottom);
        // Bottom padding takes the notch height only when no bottom info bar and no navigation bar
        // already occupy that edge.
        boolean needBottom = ScreenHelper.isNotchScreen && !config_read.mEnableShowBottomInfobar && !hasNavigationbar && !isCurrentModeBlocked() && isLandscape;
        boolean needRight = ScreenHelper.isNotchScreen && !hasNavigationbar && !isLandscape;
        int paddingLeft = renderConfig.getPaddingLeft();
        int paddingTop = renderConfig.getPaddingTop();
        int paddingRight = renderConfig.getPaddingRight();
        int paddingBottom = renderConfig.getPaddingBottom();
        // On a notch screen in the other orientation, left padding is at least 1.2 times the first
        // footer padding value; for example, a footer padding of 20 gives a minimum of 24.
        if (ScreenHelper.isNotchScreen && !isLandscape) {
            double left = footerPadding[0] * 1.2;
            paddingLeft = (int) Math.max(paddingLeft, left);
        }
        // Right padding on a notch screen without a navigation bar is at least two thirds of the
        // notch height; for example, a notch of 90 gives a minimum of 60.
        layoutCore.setConfigPadding(paddingLeft, needTop ? ScreenHelper.notchHeight : paddingTop, needRight ? Math.max(ScreenHelper.notchHeight * 2 / 3 , paddingRight) : paddingRight, needBottom ? ScreenHelper.notchHeight : paddingBottom);
        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), config_read.mMiddleRidgeWidth));
        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));
        // vivo 刘海屏竖屏且无导航栏时，底部信息栏额外加高
        boolean needVivoFix = ScreenHelper.isNotchScreen && Util.isVivoPhone() && isLandscape && !hasNavigationbar;
        if (needVivoFix) {
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarTopHeight(), renderConfig.getInfoBarHeight() + edgePadding);
        } else
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarTopHeight(), renderConfig.getInfoBarHeight());
        // A per-book vertical layout setting takes priority over the global read config.
        if (bookController != null && bookController.hasVerticalLayoutSetting()) {
            isDirty = bookController.isVerticalLayout();
        } else {
            isDirty = config_read.mIsVLayout;
        }
        // Vertical layout is always turned off in free-ad mode, even when isDirty is true; the
        // highlighter still receives the unmasked value.
        layoutCore.setConfigIsVerticalLayout(!isFreeAdModeNotDefault() && isDirty);
        if (highLighter != null) {
            highLighter.setIsVertical(isDirty);
            highLighter.setCurrentWidth(viewWidth, chapterIndex3);
        }
        // The assignment result is never null, so this check only serves to build a new changer
        // before the theme listener is attached.
        if ((configChanger = new ConfigChanger(layoutCore)) != null) {
            if (adView != null) {
                AdUtil.onThemeChangeAd(adView, 0, false);
            }
        }
        if (adPosManager3 != null) {
            AdUtil.onThemeChangeAd(adPosManager3, 0, false);
        }
        configChanger.setOnThemeChangeListener(new ConfigChanger.OnThemeChangeListener() {
            @Override
            public void onThemeChange() {
                if (getThemedPanel(BookBrowserFragment.this) != null) {
                    getThemedPanel(BookBrowserFragment.this).refreshTheme();
                }
                if (BookBrowserFragment.this.recommendHelper != null) {
                    BookBrowserFragment.this.recommendHelper.onThemeChanged();
                }
                BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
                if (proxy != null) {
                    proxy.onThemeChange();
                }
            }
        });
        // The idea rect is centred horizontally and is txt_idea_bottom_width wide. When viewWidth
        // is unset (0 or less), the whole display width is halved and the dimension is not
        // subtracted first.
        float ideaRectStart = (viewWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : viewWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
        float ideaRectEnd = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + ideaRectStart;
        // chapterIndex3 is used as the view height when it is positive; otherwise the display
        // height is used, less the status bar if the system bar is shown.
        float ideaRectBottom = chapterIndex3 > 0 ? chapterIndex3 : DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0);
        // The rect spans the bottom info bar height, ending at the bottom edge.
        float ideaRectTop = ideaRectBottom - renderConfig.getInfoBarHeight();
        RectF rectF = new RectF(ideaRectStart, ideaRectTop, ideaRectEnd, ideaRectBottom);
        layoutCore.setInformationIdeaRectParam(rectF);
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
        LOG.D("mBook", new StringBuilder().append(bookController != null && bookController.getBookItem() != null ? String.valueOf(bookController.getBookItem().mBookID) : "null").append("|").append(getBookId2()).toString());
        // Preloading is turned off only in free mode when a real book id is known ("0" means
        // none).
        if (FreeControl.getInstance().isCurrentFreeMode() && !"0".equals(getBookId2())) {
            enablePreload(false);
        } else {
            enablePreload(true);
        }
        if ((isFreeAdModeNotDefault() && !"0".equals(getBookId2())) || IMenu.isSetReadProgPercent()) {
            layoutCore.setEnableBgDivide(false);
            layoutCore.setEnableAdMode(true);
        }
        // Page-based position display is switched off globally here, so it persists in the shared
        // read config.
        if (isFreeAdModeNotDefault() && !isDefaultChapter()) {
            ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage = false;
        }
    }

    public void setPaddings(int[] paddings) {
        footerPadding = paddings;
    }

    public ReceiveCallback getRenderer() {
        if (bookmarkView != null) {
            return bookmarkView.getReceiveCallback();
        }
        return null;
    }

    public void setFloatViewVisible(boolean gone) {
        // 知识树漂浮view
        if (knowledgeFloatView != null) {
            // Despite its name, passing true makes the view visible.
            knowledgeFloatView.setVisibility(gone ? View.VISIBLE : View.GONE);
        }
    }

    public boolean shouldShowRecommend() {
        if (!bookOpened) {
            return false;
        }
        // The recommend task shows at most once per calendar day, using the stored timestamp; 0
        // means it has never been shown.
        return !DATE.isSameDayOfMillis(System.currentTimeMillis(),
                SPHelper.getInstance().getLong("SP_LAST_SHOW_READ_RECOMMEND_TASK_DATE", 0L));
    }

    public String getChapterName(int position) {
        String txtChapName = "";
        // The upper bound is inclusive of getCatalogCount(); the instanceof check returns an empty
        // name for anything that is not a ChapterItem.
        if (position >= 0 && position <= layoutCore.getCatalogCount()) {
            Object object = layoutCore.getCatalogItemByPositon(position);
            if (object != null && object instanceof ChapterItem) {
                txtChapName = ((ChapterItem) object).getName();
            }
        }
        return txtChapName;
    }

    public void showIdeaList(ListView listView, TextView titleView, boolean isDesc, int id, int from, int kind, String text, boolean plural, View loadingBothView) {

        chapterFeeLocked = true;

        final IdeaListLoadHandler handler = new IdeaListLoadHandler(listView, titleView, getResources(), loadingBothView, isDesc);

        reportReadingEvent(isDesc, id, from, kind, text, handler);

        handler.setCallback(new IdeaListCallback() {

            @Override
            public void onRetry() {
                // Each retry uses up one attempt before the footer switches from the failure text
                // back to the loading image.
                decrementRetryCount(BookBrowserFragment.this);
                loadingBothView.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.VISIBLE);
                loadingBothView.findViewById(R.id.idea_list_view_foot_fail_txt).setVisibility(View.INVISIBLE);

                processChapterImage(BookBrowserFragment.this, isDesc, id, from, kind, text, handler);
            }

            @Override
            public void onDataLoaded(ListView listView, ArrayList<HighlightItem> ideas) {
                updateListView(BookBrowserFragment.this, listView, plural);
            }
        });
    }

    public void setKeepFlag(boolean isKeep) {
        this.downloadDone = isKeep;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.restScreenOn();
        }
        // Back while the 900000000 window is shown closes that window first and finishes after 100
        // ms, which lets the dismissal run before the reader exits.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mControl.isShowing(900000000) && canExitFromWindow()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(900000000);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100L);
            return true;
        }
        if (guideUi != null && guideUi.isShowing()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                guideUi.dismiss();
                return true;
            }
            // While the guide is showing, volume keys are swallowed during TTS playback; every
            // other key is swallowed too, so input does not reach the reader behind the guide.
            if (ttsController.isPlaying() && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)) {
                return true;
            }
            if (guideUi != null && guideUi.isShowing()) {
                return true;
            }
        }
        if (mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchDown = true;
                touchDownY = event.getY();
                touchDownX = event.getX();
                activity.restScreenOn();
                hasMoved = false;
                isTouchConsumed = false;
                scheduleLongPress();
                break;
            case MotionEvent.ACTION_UP:
                isTouchDown = false;
                onTouchReleased();
                cancelLongPress();
                float x = event.getX();
                // A tap in the left or right third of the screen, or any drag, counts as a side
                // action; a still tap in the middle third is left to other handlers.
                float third = PluginRely.getDisplayWidth() * 1.0f / 3.0f;
                // 点在屏幕左右三分之一区域，或手指移动过
                if (!isTouchConsumed && (x < third || x > third * 2.0f || hasMoved)) {
                    if (mControl == null || !mControl.hasShowMenu()) {
                        onSideTapOrMove();
                    }
                }
                if (mControl == null || !mControl.hasShowWindow()) {
                    onTouchUpNoWindow();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - touchDownX;
                float dy = event.getY() - touchDownY;
                // Movement is measured as straight-line distance from the down point; once it
                // exceeds touchSlop, the long press is cancelled for the rest of the gesture.
                if (Math.sqrt(dx * dx + dy * dy) > touchSlop) {
                    cancelLongPress();
                    hasMoved = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouchDown = false;
                onTouchReleased();
                cancelLongPress();
                break;
        }
        // A pending 8000 message is consumed on finger-up and its action runs at once instead of
        // waiting.
        if (event.getAction() == MotionEvent.ACTION_UP && getHandler() != null && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            runPendingTapAction();
        }
        return super.dispatchTouchEvent(event);
    }

    public String getBookId2() {
        String id = getBookIdString();
        // An id of "0" means none, so the locally stored bookId is used instead.
        return "0".equals(id) ? bookId : id;
    }

    @Override
    public void finish() {
        try {
            if (ttsController != null)
                ttsController.stop();
            // If the book never opened and is not ready, finish only stops TTS and returns, so
            // none of the exit flow runs.
            if (layoutCore != null && !layoutCore.isBookOpened() && !isBookReady) {
                return;
            }

            if (checkCacheBeforeExit()) return;

            ReadSession.getInstance().reset();

            // Cleanup of a temporary book happens only when the reader is paused and the book has
            // not fully loaded.
            boolean shouldExitNow = isPaused && bookController != null && bookController.isTemporary();
            BookItem item = bookController == null ? null : bookController.getBookItem();
            // When there is no book item, the fragment's hash code stands in as the download key.
            boolean isDownload = DownloadTaskManager.getInstance().isDownloading(item == null ? String.valueOf(hashCode()) : item.mFile);

            if (shouldExitNow && !isBookLoaded) {
                if (DownloadOpenState.getInstance().isOpenedFromDownload()) {
                    DownloadOpenState.getInstance().setOpenedFromDownload(false);
                } else if (!isDownload) {
                    BookItem itemByID = item == null ? null : DBAdapter.getInstance().queryBookIDWithoutPath(item.mBookID, item.mFile);
                    if (itemByID != null) {
                        DBAdapter.getInstance().deleteBook(itemByID.mID);
                    } else if (!hasPageAd()) {
                        if (!ConfigMgr.getInstance().mBakDBBookOpening && !addedToBookshelf) {
                            // After two or more chapters read, the user is offered to add the book
                            // to the shelf instead of losing it; the return leaves the exit
                            // pending.
                            int chapterType = bookController.getReadChapterCount(layoutCore.getChapIndexCur());

                            if (chapterType >= 2) {
                                showAddToShelfDialog();
                                return;
                            }

                            if (checkOneRedPacket()) {
                                LOG.E("tq", "checkOneRedPacket");
                                return;
                            }

                            if (interceptExit()) {
                                return;
                            }

                            // The recommendation is loaded only when a network is present (-1
                            // means none); otherwise the temporary book data is deleted.
                            if (shouldShowRecommend() && Device.getNetType() != -1) {
                                mPresenter.loadReadRecommend(false);
                                return;
                            } else {
                                deleteBookData();
                            }
                        } else if (interceptExit()) {
                            return;
                        }
                    }
                }
            }

            // Static fee orders are cleared on every exit path past this point, because they
            // outlive this fragment.
            if (BookBrowserPresenter.feeOrders != null)
                BookBrowserPresenter.feeOrders.clear();

            if (hasPageAd()) {
                if (canOpenMenu()) {
                    deleteBookData();
                }
                exitReader();
                return;
            } else if (interceptExit()) {
                return;
            }
            if (shouldShowQuitBanner()) {
                LOG.E("退出阅读banner", "书架有这本书直接弹");
                showExitAdDialog(false, true);
            } else if (shouldShowReadAd()) {
                showExitAdDialog(false, false);
            } else {
                if (checkQuitTaskDialog()){
                    return;
                }
                exitReader();
            }

        } catch (Exception e) {
            APP.clearBookStatus();
            getActivity().finish();
        }
    }

    public int getCurrentChapterId2() {
        Object cat = layoutCore.getCatalogItemCur();
        // Chapter ids are returned 1-based; -1 means there is no current chapter.
        return (cat != null && cat instanceof ChapterItem) ? ((ChapterItem) cat).getId() + 1 : -1;
    }

    public void requestUpdateNotify() {
        if (StringUtil.isEmpty(bookId))
            return;
        // The set parameter is 0 when autoFlag is true and 1 otherwise.
        String url = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + (autoFlag ? 0 : 1);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {

            @Override
            public <T> void onHttpEvent(int what, Object from, Object... args) {
                // For event 5, the response body arrives in from and is parsed as JSON; a code of
                // 0 means success.
                String url = String.valueOf(from);
                switch (what) {
                    // Toasts are posted to the application's main handler because this callback
                    // may run off the UI thread.
                    case 5:
                        if (url != null) {
                            try {
                                JSONObject obj = new JSONObject(url);
                                int code = obj.optInt("code");
                                if (code == 0) {
                                    JSONObject body = obj.optJSONObject("body");
                                    if (body != null) {
                                        setImmersiveMode(BookBrowserFragment.this, body.optBoolean("state"));
                                        UpdateNotifyStore.setUpdateNotify(bookIdOf(BookBrowserFragment.this), isImmersiveMode(BookBrowserFragment.this));
                                        if (bookController != null && bookController.getBookItem() != null) {
                                            sendNoticeClick(bookIdOf(BookBrowserFragment.this), bookController.getBookItem().mName, isImmersiveMode(BookBrowserFragment.this));
                                        }
                                    }
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(isImmersiveMode(BookBrowserFragment.this)?
                                                    R.string.toast_update_notify_on: R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                LOG.e(e);
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                    // Event 0 is handled as a network failure.
                    case 0:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, url = PluginRely.appendURLParam(url), listener, null);
    }

    public String getCurrentChapterName() {
        Object cat = layoutCore.getCatalogItemCur();
        return (cat != null && cat instanceof ChapterItem) ? ((ChapterItem) cat).getName() : "";
    }

    public boolean isFreeOrTrial() {
        return isFreeAdModeNotDefault() || isAdVisibleForFree();
    }

    public void jumpToPosition(int pageIndex) {
        openBuyPage(pageIndex, false);
    }


    public interface IdeaListCallback {

        void onRetry();

        void onDataLoaded(ListView listView, ArrayList<HighlightItem> ideas);
    }
}
