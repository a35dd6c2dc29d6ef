package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import reader.BookNoteMenu;
import reader.BookOpener;
import reader.BookPageListener;
import reader.ReadMoreMenu;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

import app.analytics.SensorsTracker;
import app.fee.BookBrowserPresenter;
import app.push.PushDataUtil;
import app.reader.popup.ReadStatLogger;
import app.tts.TtsController;

import bookcore.BookContent;
import bookcore.ChapterPage;
import feature.FeatureAuthManager;
import graph.GraphKeywordManager;
import idea.IdeaDialog;
import launcher.PluginLauncher;
import pluginhost.PluginBase;
import pluginhost.PluginInstaller;
import web.Browser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Reader screen fragment. It drives the layout core and the read menu, and it receives engine
 * callbacks for events, tokens, page changes and graph keywords.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {
    public int chapterIndex3 = -1;
    public Time currentTime = new Time();
    public long startTime;
    public View.OnKeyListener keyListener;
    public BookNoteMenu bookLoader;
    public BookOpener bookOpener;
    public JNINavigationCallback navigationCallback;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public LayoutCore layoutCore;
    public HighLighter highLighter;
    public GalleryManager galleryManager;
    public TWSManager twsManager;
    public TtsController ttsController;
    public GuideUI guideUi;
    public boolean needsRefresh;
    public String adId;

    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public CountDownTimer countDownTimer;

    public Searcher searcher;
    public boolean hasOpened;
    public boolean isResumedOnce;
    public JNIDividePageCallback dividePageCallback;
    public BroadcastReceiver broadcastReceiver;
    public FrameLayout rootLayout;
    public boolean isFirstResume;
    public boolean isListenRead;
    public boolean isAiMode;
    public boolean isFullScreen;
    public int screenOrientation;
    public boolean isReadMenuShown;
    public Rect visibleRect;
    public BookHighLight bookHighLight;
    public boolean isPageTurning;
    public boolean isLoadingChapter;
    public String openSource;
    public String pageFrom;
    public boolean isChapterChanged;
    public WindowBase currentWindow;
    public boolean isBookClosed;
    public boolean isTouchDownHandled;
    public boolean isLongPressed = false;
    public MotionEvent downEvent = null;
    public MotionEvent upEvent = null;
    public boolean isAdPageShown = false;
    public ArrayMap<String, String> readParams = new ArrayMap<>();

    /**
     * Toggles the read menu. If the menu can be closed it is dismissed. If it can be opened, a
     * fresh ReadMenu_Bar is built and shown after a delay. Nothing happens while no book is open
     * or a guide overlay is showing.
     */
    public void showReadMenu() {
        if (layoutCore == null || !layoutCore.isBookOpened()) {
            return;
        }

        if (guideUi != null && guideUi.isShowing()) {
            return;
        }
        // Schedules the idea-menu guide 200 ms later, whatever happens to the menu below. The
        // guide only appears for online books (book id not 0) whose current page accepts ideas,
        // and only while GuideUtil still wants to show that guide.
        rootLayout.postDelayed(new Runnable() {
            public void run() {
                if (bookController == null || bookController.getBookInfo() == null || bookController.getBookInfo().mBookID == 0) {
                    return;
                }


                if (!layoutCore.isCurtPageSupportWriteIdea()) {
                    return;
                }
                if (!GuideUtil.needShowGuide("guide_idea_menu_bottom", 1001)) {
                    return;
                }
                // The GuideUI is created lazily and reused, so later guides share one instance.
                if (getGuideUi(BookBrowserFragment.this) == null) {
                    setGuideUi(BookBrowserFragment.this, new GuideUI());
                }
                getGuideUi(BookBrowserFragment.this).postShow(getActivity(), getRootLayout(BookBrowserFragment.this), "guide_idea_menu_bottom");
            }
        }, 200);

        releaseSpeechHelper();

        // First pass of the open/close decision. If the menu is up it is closed and we stop here.
        // If it can be opened we fall through. Otherwise we go on only if window 900000004 is
        // showing, and it is dismissed first.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        } else if (mControl.canOpenMenu()) {
        } else {
            if (!mControl.isShowing(900000004)) {
                return;
            }
            mControl.dissmiss(900000004);
        }


        // The navigation and status bar state is changed before the menu is built, so the menu
        // lays out against the bars as they will be once it is shown.
        SystemBarUtil.openNavigationBarForShowMenu(getActivity());
        updateStatusBarLightMode();

        // Captured once here, so the delayed runnable uses the immersive state from when the
        // request was made.
        final boolean immersive = isImmersive2();

        // The menu is built 100 ms later in immersive mode and on the next loop otherwise, which
        // gives the system bars time to appear.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The open/close check is repeated because menu state may have changed during the
                // delay. A second toggle within that window closes the menu instead of opening a
                // duplicate.
                if (mControl.canCloseMenu()) {
                    mControl.dissmiss(900000000);
                    return;
                }
                else if (mControl.canOpenMenu()) {
                }
                else {
                    if (!mControl.isShowing(900000004)) {
                        return;
                    }
                    mControl.dissmiss(900000004);

                }

                boolean isLock = false;
                // Lock state only applies to chapter-based content. Other BookContent types always
                // count as unlocked.
                if (bookController instanceof ChapterPage && ((ChapterPage) bookController).isChapterLocked()) {
                    isLock = true;
                }

                // The progress range of the previous menu instance is carried over to the new one,
                // so the slider keeps its position. On the first open all three values stay 0.
                int maxMenuProgress = 0, minMenuProgress = 0, curMenuProgress = 0;
                if (getReadMenu(BookBrowserFragment.this) != null) {
                    maxMenuProgress = getReadMenu(BookBrowserFragment.this).mMaxValue;
                    minMenuProgress = getReadMenu(BookBrowserFragment.this).mMinValue;
                    curMenuProgress = getReadMenu(BookBrowserFragment.this).mCurProgress;
                }

                // A new ReadMenu_Bar is built on every open. Any per-menu state has to be set
                // again below, not cached on the old instance.
                setReadMenuBar(BookBrowserFragment.this, new ReadMenu_Bar(BookBrowserFragment.this.getActivity(), bookController.getBookInfo().mBookID, layoutCore.isCurtPageSupportWriteIdea(), isLock, hasPageAd()));
                getReadMenu(BookBrowserFragment.this).setProgress(maxMenuProgress, minMenuProgress, curMenuProgress);
                getReadMenu(BookBrowserFragment.this).setListenRead(isListenRead);
                getReadMenu(BookBrowserFragment.this).setIsAIRead(isAiMode);
                getReadMenu(BookBrowserFragment.this).isImmersive = immersive;
                getReadMenu(BookBrowserFragment.this).setAddBkVisible(!isFlagB1(BookBrowserFragment.this) && needsDbRecovery());
                // Night theme is detected by the theme name prefix, not by a separate flag.
                setYejianTheme(BookBrowserFragment.this, ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
                getReadMenu(BookBrowserFragment.this).setNightCheck(isNightChecked(BookBrowserFragment.this));
                String fontName = configChanger.getRenderConfig().getFontFamily();

                // An empty or null font family is shown under the default-font label.
                if (fontName == null || fontName.equals("")){
                    fontName = "系统默认";
                }
                getReadMenu(BookBrowserFragment.this).setListenerFont(configChanger.getRenderConfig().getFontSize(), fontListener, fontName);
                getReadMenu(BookBrowserFragment.this).setListenerStyleItem(getStyleListener(BookBrowserFragment.this));

                boolean enable = false;
                float brightness = 0f;
                // Night mode and day mode keep separate brightness and auto-brightness settings.
                // The menu shows whichever pair is active.
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    enable = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                    brightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
                } else {
                    enable = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                    brightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
                }
                // The config stores brightness as 0..1 and the menu works in whole percent. For
                // example, 0.456 becomes 45, because the cast truncates.
                int d = (int) (brightness * 100);
                getReadMenu(BookBrowserFragment.this).initBright(d, enable);

                getReadMenu(BookBrowserFragment.this).setListenerBright(new ListenerBright() {

                    @Override
                    public void onSwitchSys(boolean isChecked) {
                        configChanger.enableAutoBrightness(isChecked);
                        // Reads the day auto-brightness flag after enableAutoBrightness has set
                        // it. In night mode this still checks the day flag.
                        if (ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness){
                            getBookActivity(BookBrowserFragment.this).setBrightnessToSystem();
                        }else{
                            getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                        }
                        ReadStatLogger.statBrightnessSwitch(getBookIdString(),getBookName3());
                        try {
                            SensorsTracker.trackReadSettingsButton("系统亮度-" + (isChecked?"开":"关"), "none", "亮度", getSensorPageInfo2());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSwitchNight(boolean isChecked) {
                        configChanger.enableNightMode(isChecked, bookController.isPreviewMode());
                        ArrayMap<String, String> maps = new ArrayMap<String, String>();
                        maps.put("tg", isChecked ? "1" : "0");
                        BEvent.event("bkmu0701", maps);
                    }

                    @Override
                    public void onChangeBright(float value) {

                        // The slider value comes back in percent and is divided by 100 to match
                        // the stored 0..1 scale. Moving the slider manually also turns off
                        // auto-brightness for the active mode, so the chosen value takes effect.
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.neightBrightnessTo(value / 100);
                            configChanger.enableNeightAutoBrightness(false);
                        } else {
                            configChanger.brightnessTo(value / 100);
                            configChanger.enableAutoBrightness(false);
                        }
                        markBrightnessChanged(BookBrowserFragment.this, true);
                        ArrayMap<String, String> maps = new ArrayMap<String, String>();
                        maps.put("val", String.valueOf(value));
                        BEvent.event("bkmu0702", maps);

                        // The new brightness is applied right away, after the config is updated,
                        // so the window reflects the stored value.
                        getBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    }

                    @Override
                    public void onSeekBright(float value) {

                        try {
                            SensorsTracker.trackReadSettingsButton("亮度调节", String.valueOf(value / 100f), "亮度", getSensorPageInfo2());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });

                getReadMenu(BookBrowserFragment.this).setMenuOpenCloseListener(new ReadMenu_Bar.MenuOpenCloseListener() {
                    @Override
                    public void menuOpen(int windowId) {
                        // Opening the menu clears the blocked flag. The listen-button exposure is
                        // logged on every open.
                        if (isBlocked(BookBrowserFragment.this)) {
                            setBlocked(BookBrowserFragment.this, false);
                        }
                        EventMapData m = new EventMapData();
                        m.page_type = "reading";
                        m.page_key = getBookPath(BookBrowserFragment.this);
                        m.cli_res_type = "expose";
                        m.block_type = "button";
                        m.block_name = "朗读按钮";
                        Map mapExt = new HashMap<>();
                        mapExt.put("read_listen", isListenRead ? "1" : "0");
                        m.ext = mapExt;
                        Util.showEvent(m);
                    }

                    @Override
                    public void menuClose(int windowId) {
                    }
                });

                applyReadMenuBar(BookBrowserFragment.this, getReadMenu(BookBrowserFragment.this));

                LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
                // When system bars are normally hidden, they are shown only while the menu is
                // open. Outside multi-window mode the menu is padded by the header height to sit
                // below the status bar.
                if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                    SystemBarUtil.setSystemBarEnabled(getSystemBarTint(BookBrowserFragment.this), true);

                    getBookActivity(BookBrowserFragment.this).showSystemStatusBar();
                    if (!APP.isInMultiWindowMode) {
                        getReadMenu(BookBrowserFragment.this).setBarPadding(IMenu.MENU_HEAD_HEI);
                    }
                    else {
                        applyMenuBar(BookBrowserFragment.this, getReadMenu(BookBrowserFragment.this));
                    }
                }

                getReadMenu(BookBrowserFragment.this).setMenus(IMenu.initReadMenuPortrait());

                // The page text is captured when the menu is built. A later idea click uses this
                // snapshot even if the page has changed since.
                final String pageContent = BookBrowserFragment.this.layoutCore.getPageContent();
                getReadMenu(BookBrowserFragment.this).setIdeaOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Ideas are refused on fee pages.
                        if (layoutCore.isHtmlFeePageCur()) {
                            APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_idea);
                            return;
                        }

                        String strIdea = pageContent;
                        boolean isOnlyMe = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
                        // A book counts as online only with a positive book id. Zero and negative
                        // ids are treated as local.
                        boolean isOnLineBook = bookController != null && bookController.getBookInfo() != null && bookController.getBookInfo().mBookID > 0;

                        Bundle args = IdeaDialog.createArgs(strIdea, "", isOnlyMe, isOnLineBook);
                        restoreState(BookBrowserFragment.this, args);

                        setExtraController(BookBrowserFragment.this, new IdeaDialog(getActivity(), new IdeaDialog.IdeaCallback() {
                            @Override
                            public void onSubmit(String idea, String quoto, boolean isOnlyMe) {
                                BookBrowserFragment.this.mControl.dissmiss(900000002);
                                showChapterPosition(BookBrowserFragment.this, idea, quoto, isOnlyMe);

                                // The chapter position is recorded before the empty check. Only a
                                // non-empty idea is posted as a remark.
                                if (TextUtils.isEmpty(idea)) {
                                    return;
                                }
                                showRemark(BookBrowserFragment.this, idea, quoto, isOnlyMe);
                            }
                        }, args));
                        getExtraController(BookBrowserFragment.this).show();

                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("way", "0");

                        BEvent.event("bkmu_idea", map);
                        // The menu is closed after the idea dialog opens, so the dialog is not
                        // covered.
                        if (mControl.canCloseMenu()) {
                            mControl.dissmiss(900000000);
                        }
                    }
                });

                getReadMenu(BookBrowserFragment.this).setListenerWindowStatus(new ListenerWindowStatus() {

                    @Override
                    public void onOpened(int position) {
                    }

                    @Override
                    public void onClosed(int position) {

                        // Closing the menu undoes the bar changes made on open. The navigation bar
                        // is hidden again unless window 900000001 is still showing, and never once
                        // the activity is finishing.
                        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                            SystemBarUtil.setSystemBarEnabled(getSystemBarTint(BookBrowserFragment.this), false);
                            getBookActivity(BookBrowserFragment.this).hideSystemStatusBar();
                        }

                        if (!mControl.isShowing(900000001) && getActivity() != null && !getActivity().isFinishing()) {
                            SystemBarUtil.closeNavigationBar(getActivity());
                        }
                    }
                });
                getReadMenu(BookBrowserFragment.this).setListenerMenuBar(new ListenerMenuBar() {

                    // Dispatches top-bar actions by type code. Some branches return early so their
                    // trailing statistics are skipped.
                    public void onMenuBar(final int windowId, int type, int x, int y) {


                        switch (type) {
                            case 1:
                                BEvent.event("bkmu01");
                                mControl.dissmiss(windowId);
                                // Finishing is delayed 100 ms so the menu dismissal can run first.
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BookBrowserFragment.this.finish();
                                    }
                                }, 100);
                                break;

                            case 4: {
                                BEvent.event("func_more");
                                // Screens with a density of 1.5 or less get a wider popup in dp:
                                // 170 instead of 150. The value is then converted to pixels.
                                int width = BookBrowserFragment.this.getResources().getDisplayMetrics().density <= 1.5 ? 170 : 150;
                                width = Util.dipToPixel(APP.getAppContext(), width);
                                ReadMoreMenu m = new ReadMoreMenu(bookController);
                                // Several flags passed here read getBookInfo() without a null
                                // check, so bookController is expected to be non-null at this
                                // point.
                                m.show(getActivity(), mControl, this, bookController!=null && !bookController.isPreviewMode() && bookController.getBookInfo().mBookOverStatus == 0 && bookController.getBookInfo().mBookID != 0, isImmersiveMode(BookBrowserFragment.this), true, true, y, width, getHighLighter(BookBrowserFragment.this).currPageIsHasBookMark(), true, bookController.getBookInfo().mBookID != 0,bookController.getBookInfo().mBookID != 0, bookController);
                                try {
                                    m.trackShow(getSensorPageInfo2());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickMore", "");
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_Top_Content", "顶部", "功能盒子", getSensorPageInfo2());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            case 3:
                                // Bookmarks are refused on fee pages, patch pages, temporary
                                // chapters and pages that only hold a chapter patch.
                                if (layoutCore.isHtmlFeePageCur()
                                        || layoutCore.isOnlyContainChapterPatchCur()
                                        || layoutCore.isTempChapterCur()
                                        || layoutCore.isPatchPageCur()) {
                                    APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_book_mark);
                                    return;
                                }

                                TaskMgr.getInstance().addFeatureTask(7);
                                // A mark that already exists at the current page is reported as a
                                // failure, the same as a failed add.
                                if (bookController.hasMarkAt(null, 0, 0)) {
                                    APP.showToast(BookBrowserFragment.this.getResources().getString(com.vellelor.iReaderFree.R.string.toast_read_add_mark_fail));
                                } else if (bookController.addMarkAt(null, 0, 0)) {
                                    if (getHighLighter(BookBrowserFragment.this) != null)
                                        getHighLighter(BookBrowserFragment.this).setBookMarks(bookController.getBookMarks());
                                    // In effect mode 3 the page is not redrawn unless two-page
                                    // layout is on.
                                    if ((layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage())) {
                                        layoutCore.onRefreshPage(false);
                                    }
                                    APP.showToast(BookBrowserFragment.this.getResources().getString(com.vellelor.iReaderFree.R.string.toast_read_add_mark_success));
                                } else {
                                    APP.showToast(BookBrowserFragment.this.getResources().getString(com.vellelor.iReaderFree.R.string.toast_read_add_mark_fail));
                                }

                                SystemBarUtil.closeNavigationBar(getActivity());
                                ReadStatLogger.statAddLabel(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineAddLabel", "1");
                                break;
                            case 2:
                                openSearchWindow(BookBrowserFragment.this);
                                ReadStatLogger.statSearch(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickSearch", "1");
                                break;
                            case 47:
                                checkAndStartDownload();
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickDownload", "");
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_Top_Content", "顶部", "下载", getSensorPageInfo2());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 21:
                                // Update reminders need a login. Without push permission, a
                                // permission dialog is shown instead, except in immersive mode,
                                // where the request goes ahead anyway.
                                if (!PluginRely.isLoginSuccess()) {
                                    PluginRely.login(getActivity());
                                    return;
                                }

                                if (!PushDataUtil.isPushEnabled()) {
                                    if (!isImmersiveMode(BookBrowserFragment.this)) {
                                        showPushPermissionDialog();
                                        return;
                                    }
                                }

                                requestUpdateNotify();
                                ReadStatLogger.statUpdateReminder(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickUpdateReminder", "1");
                                break;
                            case 38:
                                BookBrowserFragment.this.mControl.dissmiss(windowId);
                                startAutoRead(BookBrowserFragment.this);
                                break;
                            case 39: {
                                BookBrowserFragment.this.mControl.dissmiss(windowId);
                                openVip(BookBrowserFragment.this);
                                ArrayMap m1 = new ArrayMap();
                                m1.put("page_type", "reading");
                                if (bookController != null && bookController.getBookInfo() != null) {
                                    m1.put("page_name", bookController.getBookInfo().mName);
                                    m1.put("page_key", bookController.getBookInfo().mBookID);
                                }
                                m1.put("cli_res_type", "open_vip");
                                BEvent.clickEvent(m1, true, null);
                                break;
                            }
                            case 8:
                                // Opening the book circle resets the stored recent count for this
                                // book, but only for online books.
                                if (bookController != null && bookController.getBookInfo() != null && bookController.getBookInfo().mBookID > 0) {
                                    SPHelper.getInstance().setInt("circle_recent_count" + bookController.getBookInfo().mBookID, 0);
                                }
                                openBookCircle(BookBrowserFragment.this);
                                break;
                            case 9:
                                if (layoutCore.isHtmlFeePageCur()) {
                                    APP.showToast(com.vellelor.iReaderFree.R.string.book_pre_read_tts);
                                    break;
                                }
                                // TTS is blocked on fee pages and for books that disable it.
                                // Authorization may be asynchronous, and the window is dismissed
                                // only once it succeeds. The statistics below are logged in either
                                // case.
                                if (bookController != null && !bookController.isTtsEnabled()) {
                                    APP.showToast(com.vellelor.iReaderFree.R.string.book_forbiden_tts);
                                    break;
                                }
                                if (FeatureAuthManager.getInstance().isAuthorized("type_tts")) {
                                    BookBrowserFragment.this.mControl.dissmiss(windowId);
                                    startTts(BookBrowserFragment.this);
                                } else {
                                    FeatureAuthManager.getInstance().requestAuthorize("type_tts", new Callback() {
                                        @Override
                                        public void onReply(Bundle result, Object... args) {
                                            if (result != null && result.getBoolean("param_result", false)) {
                                                FeatureAuthManager.getInstance().onAuthSuccess("type_tts", result.getString("param_result_tip", ""));
                                                BookBrowserFragment.this.mControl.dissmiss(windowId);
                                                startTts(BookBrowserFragment.this);
                                            }
                                        }
                                    });
                                }
                                ReadStatLogger.statTts(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickTTS", "");
                                break;
                            case 10:
                                BEvent.event("check_issues");
                                reportIssue(BookBrowserFragment.this, windowId);
                                break;
                            case 11:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                break;
                            case 12: {
                                ArrayMap<String, String> map = new ArrayMap<String, String>();
                                map.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                                map.put("bid", String.valueOf(bookController.getBookInfo().mBookID));
                                // Chapter ids are sent 1-based. The layout core index is 0-based.
                                map.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                                map.put("type", "book");
                                BEvent.event("bkReward", map);
                                String url = URL.URL_BOOK_REWARD + bookController.getBookInfo().mBookID + "&pk=client_reReward&type=book";
                                Browser.open(getActivity(), url, false, false);
                                break;
                            }
                            case 14:
                                SPHelper.getInstance().setIdeaSwitch(false);
                                refreshIdeaState(BookBrowserFragment.this);
                                APP.showToast(com.vellelor.iReaderFree.R.string.toast_close_idea);
                                ReadStatLogger.statComment(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickComment", "1");
                                break;
                            case 15:
                                SPHelper.getInstance().setIdeaSwitch(true);
                                // Turning ideas back on refreshes the count to one more than the
                                // stored comment count.
                                getIdeaHelper(BookBrowserFragment.this).updateIdeaCount(getCommentCount(BookBrowserFragment.this) + 1, getConfigObserver(BookBrowserFragment.this));
                                refreshIdeaState(BookBrowserFragment.this);
                                APP.showToast(com.vellelor.iReaderFree.R.string.toast_open_idea);
                                ReadStatLogger.statComment(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickComment", "1");
                                break;
                            case 16: {
                                TaskMgr.getInstance().addFeatureTask(7);
                                ArrayList<BookMark> list = new ArrayList<>();
                                // Collects the bookmarks whose position lies on the current page.
                                // If there are none, nothing is deleted or redrawn.
                                for (BookMark mark : getHighLighter(BookBrowserFragment.this).getBookMarks()) {
                                    if (layoutCore.isPositionInCurPage(mark.mPositon)) {
                                        list.add(mark);
                                    }
                                }
                                if (list.size() > 0) {
                                    // On success the local list is trimmed to match. On failure it
                                    // is reloaded from the book, so it matches stored state.
                                    if (bookController.deleteBookMarks(list)) {
                                        getHighLighter(BookBrowserFragment.this).getBookMarks().removeAll(list);
                                        onBookMarksRemoved(BookBrowserFragment.this, list);
                                        APP.showToast(BookBrowserFragment.this.getResources().getString(com.vellelor.iReaderFree.R.string.toast_read_del_mark_success));
                                    } else {
                                        getHighLighter(BookBrowserFragment.this).setBookMarks(bookController.getBookMarks());
                                    }
                                    if (layoutCore.getcurrentEffectMode() != 3 || layoutCore.isTwoPage()) {
                                        layoutCore.onRefreshPage(false);
                                    }
                                }
                                SystemBarUtil.closeNavigationBar(getActivity());
                                ReadStatLogger.statAddLabel(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineAddLabel", "1");
                                break;
                            }
                            case 42:
                                GraphKeywordManager.getInstance().open(getActivity());
                                layoutCore.setOpenGraphKeywordMode(GraphKeywordManager.getInstance().isOpen());
                                refreshIdeaState(BookBrowserFragment.this);
                                break;
                            case 22:
                                checkManyBuy(BookBrowserFragment.this);
                                break;
                            case 43://书籍详情
                                // The book path is passed as the "bookid" argument. The detail
                                // page opens only when it is non-empty.
                                if (!TextUtils.isEmpty(getBookPath(BookBrowserFragment.this))) {
                                    Bundle path = new Bundle();
                                    path.putString("bookid", String.valueOf(getBookPath(BookBrowserFragment.this)));
                                    PluginLauncher.openPlugin(getActivity(), "plugin://pluginwebdiff_bookdetail/BookDetailFragment", path, -1, true);
                                    ReadStatLogger.statBookDetail(getBookIdString(), getBookName3());
                                    SensorsTracker.trackButtonClick("阅读器", "readMachineEnterBookDetail", "1");
                                }
                                break;
                            case 44://漂流瓶
                                Util.checkLoginOrExecute(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        PluginLauncher.openPlugin(getActivity(), "plugin://pluginwebdiff_social/DriftBottleListFragment", null, -1, true);
                                    }
                                });
                                break;
                            case 18:   //添加到书架
                                setAddedToShelf(BookBrowserFragment.this, true);
                                APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.toast_add_bookshelf_success));
                                ReadStatLogger.statAddShelf(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineClickAddLibrary", "");
                                if (getAdHelper(BookBrowserFragment.this) != null) {
                                    getAdHelper(BookBrowserFragment.this).refresh();
                                }
                                DBAdapter.getInstance().uploadAddBookshelfTask();

                                SensorsTracker.trackAddBookShelf(getBookIdString(), getBookName3(), "阅读器添加");
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_Top_Content", "顶部", "加入书架", getSensorPageInfo2());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6:
                                mControl.dissmiss(windowId);
                                ((BookBrowserPresenter) getPresenter(BookBrowserFragment.this)).loadVipInfo();
                                break;
                            default:
                                break;
                        }
                    }

                });
                getReadMenu(BookBrowserFragment.this).setIWindowMenu(new IWindowMenu() {
                    @Override
                    public void onLongClickItem(MenuItem item, View view) {

                    }

                    // Handles the bottom function items. A null item is ignored.
                    public void onClickItem(MenuItem item, View view) {
                        if (item == null) {
                            return;
                        }

                        switch (item.mId) {
                            case 5:
                                SystemBarUtil.closeNavigationBar(getActivity());
                                // The catalog opens 200 ms after the navigation bar is closed, so
                                // it lays out without the bar.
                                getHandler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        showCatalog(BookBrowserFragment.this, false);
                                        ReadStatLogger.statDirectory(getBookIdString(), getBookName3());
                                        SensorsTracker.trackButtonClick("阅读器", "readMachineClickDirectory", "");
                                    }
                                }, 200);

                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "目录", getSensorPageInfo2());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4:
                                openWindow(BookBrowserFragment.this, getReadMenu(BookBrowserFragment.this));
                                break;
                            case 3:
                                refreshLayout(BookBrowserFragment.this);
                                ReadStatLogger.statBrightness(getBookIdString(), getBookName3());
                                SensorsTracker.trackButtonClick("阅读器", "readMachineBrightAdjustment", "");
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "亮度", getSensorPageInfo2());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 7:
                                resetBookState(BookBrowserFragment.this);
                                break;
                            case 9:
                                refreshLayout2(BookBrowserFragment.this);
                                break;
                            case 14:
                                refreshPagePosition(BookBrowserFragment.this);
                                break;
                            case 1:
                                invokeYa(BookBrowserFragment.this);
                                ReadStatLogger.statSettings(getBookIdString(), getBookName3());
                                try {
                                    SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "设置", getSensorPageInfo2());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case 38:
                                dismissWidget(BookBrowserFragment.this);
                                break;
                            default:
                                break;
                        }

                    }
                });

                getReadMenu(BookBrowserFragment.this).setIRedPointListener(new WindowMenu_Bar.IRedPointListener() {

                    @Override
                    public void onViewShow(int rid, View v) {
                        switch (rid) {
                            // Shows the red dot on "more" when there are fee items, or when graph
                            // keywords are available but not running for a book with a positive
                            // id.
                            case 4:
                                int fee = ReadMoreMenu.getFeeCount(getBookId4());
                                if (fee > 0 || (getBookId4() > 0 && GraphKeywordManager.getInstance().isAvailable() && !GraphKeywordManager.getInstance().isRunning())) {
                                    v.setVisibility(View.VISIBLE);
                                } else {
                                    v.setVisibility(View.GONE);
                                }
                                break;
                            case 9:
                                String downloadFullPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
                                FileDownload task = FileDownloadManager.getInstance().getTask(downloadFullPath);
                                //已下载的版本号
                                float hasDownloadVer = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0f);
                                PluginBase pluginbase = new PluginInstaller("plugin_tts");
                                //远程最新版本号
                                double newVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
                                if (task != null && hasDownloadVer < newVersion && pluginbase.hasUpdate(newVersion)) {
                                    v.setVisibility(View.VISIBLE);
                                } else {
                                    v.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

                getReadMenu(BookBrowserFragment.this).setAudioShowClickListener(new PlayTrendsView.IEventListener() {
                    @Override
                    public void onClick() {
                        Map<String, String> map = new ArrayMap<>();
                        map.put("page_type", "reading");
                        map.put("page_key", getBookIdString());
                        map.put("cli_res_type", "fn_play");
                        BEvent.clickEvent(map, true, null);
                    }

                    @Override
                    public void onFirstVisible() {
                        // The play-button exposure is logged only while audio is inactive, and the
                        // exit flag is then marked.
                        if (!isAudioActive(BookBrowserFragment.this)) {
                            Map<String, String> map = new ArrayMap<>();
                            map.put("page_type", "reading");
                            map.put("page_key", getBookIdString());
                            map.put("cli_res_type", "expose");
                            map.put("block_type", "fn_play");
                            BEvent.showEvent(map, true, null);
                            setExitDone(BookBrowserFragment.this, true);
                        }
                    }
                });
                BookBrowserFragment.this.mControl.show(900000000, getReadMenu(BookBrowserFragment.this));

                setBookName(BookBrowserFragment.this, getCurrentChapterName());
                setCoverPath(BookBrowserFragment.this, JNIPaintInfobar.sReadPercent);

                SensorsTracker.trackButtonClick("阅读器", "readMachineClickEvokeMenu", "");

                getReadMenu(BookBrowserFragment.this).isMagazine(bookController.getBookInfo().mResourceType == 1);
                // The gift guide is scheduled 200 ms after the menu shows. It applies only to
                // locked chapters of online books without a page ad, and it is skipped once
                // "guide_send_gift" is set.
                getRootLayout(BookBrowserFragment.this).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (hasPageAd()) return;

                        if (bookController == null || bookController.getBookInfo() == null || bookController.getBookInfo().mBookID == 0) {
                            return;
                        }

                        if (SPHelperTemp.getInstance().getBoolean("guide_send_gift", false)) {
                            return;
                        }

                        boolean locked = false;
                        if (bookController instanceof ChapterPage) {
                            locked = ((ChapterPage) bookController).isChapterLocked();
                        }

                        if (!locked) {
                            return;
                        }

                        // The guide is shown when there is no menu or the gift is already shown on
                        // the menu.
                        if (getReadMenu(BookBrowserFragment.this) == null || getReadMenu(BookBrowserFragment.this).isGiftShown()) {
                            if (getGuideUi(BookBrowserFragment.this) == null) {
                                setGuideUi(BookBrowserFragment.this, new GuideUI());
                            }
                            getGuideUi(BookBrowserFragment.this).postShow(getActivity(), getRootLayout(BookBrowserFragment.this), "guide_send_gift");
                        }
                    }
                }, 200);

                if (isFreeAdModeNotDefault()) {
                    getReadMenu(BookBrowserFragment.this).showFreeAdButton();
                } else {
                    getReadMenu(BookBrowserFragment.this).hideFreeAdButton();
                }
            }
        }, immersive ? 100 : 0);
    }
}
