package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import readpage.BookOpener;
import readpage.BookPageListener;
import readpage.ImagePreviewer;
import readpage.ReadOptionsHelper;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadTTS;

import app.reader.popup.ReadStatLogger;

import chapterad.ChapterAdManager;

import app.analytics.SensorsTracker;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import bookcore.BookContent;
import bookcore.OnlineBookContent;

import openresult.OpenBookError;
import org.json.JSONException;

import app.fee.BookBrowserPresenter;

import idea.IdeaManager;
import app.tts.TtsController;
import progress.PageRange;
import footer.recommend.ChapterFooterRec;
import keyword.GraphKeywordConfig;
import web.WebPageOpener;
import store.BookRelationStore;
import ideadb.IdeaDatabase;
import download.ChapterDownloader;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    public View contentView;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public HighLighter highLighter;
    public GuideUI guideUi;
    public String bookName;
    public SystemBarTintManager systemBarTintManager;
    public TtsController ttsController;
    public TWSManager twsManager;
    public boolean hasPendingRefresh;
    public BookOpener bookOpener;
    public boolean needsRefresh;
    public View.OnKeyListener keyListener;
    public JNINavigationCallback navigationCallback;
    public IAdPosManager adPosManager3;
    public GestureDetector gestureDetector;
    public BookView bookView;
    public ReadOptionsHelper readerHelper;
    public ImagePreviewer chapterNavigator;
    public FrameLayout rootLayout;
    public IdeaManager bookChangeNotifier;
    public ChapterFooterRec recommendHelper;
    public boolean isAudioLoaded;
    public boolean isReadyToShow;
    public boolean isLoadingChapter;
    public boolean isListenRead;
    public PageRange pageRange;
    public boolean isBookReady;
    public boolean isAiMode;
    public boolean isFirstResume;
    public int pageTurnCount;
    public boolean isWindowShowing;
    public CommonWindow commonWindow;
    public boolean isMenuShown;
    public long lastActionTime;
    public WindowWebView windowWebView;
    public boolean isChapterChanged;
    public boolean isAdShowing;
    public boolean isRestored;
    public boolean isScrollingDown;
    public boolean isAutoScroll;
    public String bookId;
    public boolean isDirty;
    public boolean hasAd;
    public boolean isFullScreen;
    public WindowBase currentWindow;
    public Activity_BookBrowser_TXT activity;
    public String adInsertPageKey = "ad_insert_page_new";
    public Time time = new Time();
    public OpenBookError finishResult = new OpenBookError();
    public boolean isClosing = false;
    public boolean hasReported = false;
    public boolean isRelationShown = false;
    public boolean isExitDialogShown = false;

    public static class ChapterGraphKeywordCallback implements JNIChapterGraphKeywordCallback {
        public WeakReference<BookBrowserFragment> fragment;

        public ChapterGraphKeywordCallback(BookBrowserFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public List<String> loadChapterGraphKeyword(int chapIndex) {
            BookBrowserFragment f = this.fragment.get();
            if (f != null) {
                return f.loadChapterGraphKeyword(chapIndex);
            }
            return null;
        }
    }

    public class BookKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent k) {
            if (!mControl.hasShowWindow()
                    || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
                int jniCode = Util.getJNIKeyEventCode(k);
                int jniAction = Util.getJNIKeyEventAction(k);
                return layoutCore.onKey(jniCode, jniAction);
            }

            return false;
        }

    }

    public static void accessUpdateReaderState(BookBrowserFragment fragment) {
        fragment.updateReaderState();
    }

    // Lays snapshots of the current page over the book view, runs the action, then fades the snapshots out.
    private void runWithOverlayFade(final Runnable onDone) {
        // Both snapshots are required; if either is missing the action runs at once with no fade,
        // so callers must not depend on the overlay existing.
        final Bitmap bg = layoutCore.getBgBitmap();
        final Bitmap fg = layoutCore.getFontBitmap();
        if (bg == null || fg == null) {
            if (onDone != null) onDone.run();
            return;
        }
        final ImageView bgView = new ImageView(getActivity());
        final ImageView fgView = new ImageView(getActivity());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        fgView.setScaleType(ImageView.ScaleType.FIT_XY);
        bgView.setImageBitmap(bg);
        fgView.setImageBitmap(fg);
        // The snapshots are inserted directly above the book view, so they cover the page while it
        // redraws but stay below any window or menu added later to the root layout.
        int idx = rootLayout.indexOfChild(bookView);
        rootLayout.addView(bgView, idx+1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The foreground snapshot keeps its own bitmap height instead of filling the parent, so
        // with FIT_XY it is stretched only horizontally.
        rootLayout.addView(fgView, idx+2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  fg.getHeight()));        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onDone != null) {
                    onDone.run();
                }
                final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value goes from 0 to 1, so alpha goes from 1 to 0; at 125
                        // ms into the 250 ms run both snapshots are at about half opacity.
                        bgView.setAlpha(1 - (float) animation.getAnimatedValue());
                        fgView.setAlpha(1 - (float) animation.getAnimatedValue());
                    }
                });
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal is posted to the handler rather than done inside the end
                        // callback, so the parent's child list is not changed while the animation
                        // is still dispatching its end event.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                BookSHUtil.removeViewFromParent(bgView);
                                BookSHUtil.removeViewFromParent(fgView);
                            }
                        });
                    }
                });
                alphaAnimator.setDuration(250);
                alphaAnimator.start();
            }
        }, 100);    }

    private void initHighLighter() {
        if (highLighter == null) {
            // The highlighter is created only once and then reused; every later step runs on each
            // call, so calling this again rebinds it to the current core, idea manager and
            // bookmarks.
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(isDirty);
        highLighter.setIdeaManager(bookChangeNotifier);
        highLighter.setCore(layoutCore);
        // Registers the highlighter as the core's draw callback, so it must be fully set up with
        // the core before this point.
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(bookController.getBookMarks());
        highLighter.setInsertAdListener(this);
    }

    private boolean isRelationPromptAllowed() {
        boolean isAllow = true;
        if (isAiMode) {
            // In AI mode the prompt is suppressed once either the TTS or the AI counter for this
            // book reaches 2; a missing key counts as 0.
            if (BookRelationStore.getInstance().getInt("bookRelation_tts" + bookId, 0) >= 2 || BookRelationStore.getInstance().getInt("bookRelation_AI" + bookId, 0) >= 2) {
                isAllow = false;
            }
        } else if (isListenRead) {
            // In listen mode the TTS and player counters are checked instead, with the same limit
            // of 2.
            if (BookRelationStore.getInstance().getInt("bookRelation_tts" + bookId, 0) >= 2 || BookRelationStore.getInstance().getInt("bookRelation_player" + bookId, 0) >= 2) {
                isAllow = false;
            }
        } else if (hasAd) {
            if (BookRelationStore.getInstance().getInt("bookRelation" + bookId, 0) >= 2) {
                isAllow = false;
            }
        } else {
            // Outside AI mode, listen mode and books with ads, the prompt is never allowed.
            isAllow = false;
        }
        return isAllow;
    }

    private void toggleNightMode() {
        runWithOverlayFade(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment fragment = BookBrowserFragment.this;
                // Flips the stored night flag first; every later step reads it back, so they all
                // see the new mode.
                BookBrowserFragment.accessSetNightMode(fragment, !BookBrowserFragment.accessNightMode(fragment));
                if (BookBrowserFragment.accessHighLighter(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.accessHighLighter(BookBrowserFragment.this)
                            .setNightMode(BookBrowserFragment.accessNightMode(BookBrowserFragment.this));
                }
                configChanger.enableNightMode(BookBrowserFragment.accessNightMode(BookBrowserFragment.this), bookController.nightModeFlag());

                if (BookBrowserFragment.attachedPresenter(BookBrowserFragment.this) != null) {
                    ((BookBrowserPresenter) BookBrowserFragment.activePresenter(BookBrowserFragment.this)).hideChapterReward();
                }
                if (BookBrowserFragment.accessReadMenu(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.accessReadMenu(BookBrowserFragment.this).setNightCheck(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
                    BookBrowserFragment.accessReadMenu(BookBrowserFragment.this).refreshWhenNightChanged();
                    BookBrowserFragment.accessReadMenu(BookBrowserFragment.this).setReadTheme();
                }
                restoreSystemBar();
                BookBrowserFragment.refreshPageLayout(BookBrowserFragment.this);
                BookBrowserFragment.accessBookActivity(BookBrowserFragment.this).setBrightnessToConfig();
                ReadStatLogger.logNightMode(getBookIdString(), getBookName3(), BookBrowserFragment.accessNightMode(BookBrowserFragment.this));

                SensorsTracker.trackButtonClick("阅读器", "readMachineDayNightMode", BookBrowserFragment.accessNightMode(BookBrowserFragment.this) ? "1" : "0");
                try {
                    SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", BookBrowserFragment.accessNightMode(BookBrowserFragment.this) ? "夜间" : "日间", getSensorPageInfo2());
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // -2 is passed through unchanged to the fee page reload; its meaning is set by the
                // callee.
                reloadFeeHtml(-2);
                // The chapter patch item and the page are reloaded last, after the theme, menu and
                // system bar already reflect the new mode.
                layoutCore.reloadChapterPatchItem(false);
                BookBrowserFragment.refreshPage2(BookBrowserFragment.this);
            }
        });

    }

    private void finishWithError(int code, String message) {
        finishWithResult(code, message, "");

    }

    private void refreshPage() {
        ensureChapterProgress();
    }

    public static int accessCurrentChapterIndex(BookBrowserFragment fragment) {
        return fragment.getCurrentChapterIndex();
    }

    public static void accessFinishWithError(BookBrowserFragment fragment, int code, String message) {
        fragment.finishWithError(code, message);
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterFor(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean accessBookReady(BookBrowserFragment fragment) {
        return fragment.isBookReady;
    }

    private void enterTtsMode(WindowReadTTS ttsWindow, Config_Read readConfig) {
        // A running read-along session is exited with CHANGE_MODE before switching, and
        // hasPendingRefresh records that a refresh is still owed.
        if (!twsManager.isStopped()) {
            hasPendingRefresh = true;
            twsManager.exit(null, true, TWSManager.ExitCode.CHANGE_MODE);
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            SystemBarUtil.setSystemBarEnabled(systemBarTintManager, false);
            activity.hideSystemStatusBar();
        }
        // Mode 3 is used both for switchReadMode and for the presenter notification and TTS window
        // below, so all of them must agree on it.
        switchReadMode(3);
        twsManager.isPendingEnter = false;
        mPresenter.onReadModeChanged(3, ttsController.getReadMode());
        ttsController.setActive(true);
        applyModeLayout();
        // The TTS window is configured only when both it and the read config are given; otherwise
        // the mode still switches, just without those settings.
        if (ttsWindow != null && readConfig != null) {
            ttsWindow.setCheckText(readConfig.mTTSMode, readConfig.mTTSVoiceL, readConfig.mTTSVoiceO, 3);
            ttsWindow.setBackButtonVisible(false);
            ttsWindow.setTitleBarVisible(false);
            ttsWindow.setSpeed(readConfig.mTTSSpeed);
        }
    }

    private void initKeyListener() {
        keyListener = new BookKeyListener();
    }

    private boolean canAutoScroll() {
        // Auto scroll needs an opened book that is not already auto scrolling, is not on an HTML
        // fee page, and is free or on trial.
        if (!(layoutCore == null || !layoutCore.isBookOpened() || layoutCore.mIsAutoScrolling
                || layoutCore.isHtmlFeePageCur()) && isFreeOrTrial()) {
            // Beyond that, either free mode or the chapter ad manager's permission is enough.
            if (FreeControl.getInstance().isCurrentFreeMode()) {
                return true;
            }
            if (ChapterAdManager.getInstance().allowsReading(ttsController, layoutCore, isFreeOrTrial())) {
                return true;
            }
        }
        return false;
    }

    private void reportClick() {
        String bookName = getBookName3();
        String chapName = getCurrentChapterName();
        String pageContent = layoutCore.getPageContent();
        Map<String, String> params = new HashMap<>();
        params.put("bid", getBookIdString());
        params.put("bname", bookName);
        params.put("btype", "1");
        params.put("cid", String.valueOf(getCurrentChapterId2()));
        params.put("cname", chapName);
        params.put("content", pageContent);
        Bundle bundle = new Bundle();
        // The parameters are joined in sorted order, so the post body does not depend on HashMap
        // iteration order.
        String postData = Util.getSortedParamStr(params);
        bundle.putString("url", URL.appendURLParam(URL.URL_BOOK_REPORT));
        bundle.putString("postData", postData);
        bundle.putBoolean("newActivity", true);
        ReadStatLogger.logReport(getBookIdString(), getBookName3());
        SensorsTracker.trackButtonClick("阅读器", "readMachineClickReport", "1");
        WebPageOpener.open(true, getActivity(),
                URL.URL_BOOK_REPORT, bundle, -1, true);
    }

    private void finishWithResult(int resultCode, String message, String nestedCode) {
        int code;
        // The result code depends only on isLoadingChapter, 0 when it is set and 4 otherwise, no
        // matter which failure code is passed in.
        if (isLoadingChapter) {
            code = 0;
        } else {
            code = 4;
        }

        Intent i = new Intent();
        i.putExtra("OpenFailCode", resultCode);
        i.putExtra("OpenFailMessage", message);
        setResult(code, i);
        finishResult.errorCode = resultCode;
        finishResult.errorMessage = message;
        // isAutoScroll is set here whenever an open fails.
        isAutoScroll = true;
        showOpenError(nestedCode);
    }

    private void unregisterLocalReceiver() {
        PluginRely.unregisterReceiverLocalBroadCast(adReceiver);

    }

    public static void accessUpdateChapterState(BookBrowserFragment fragment, boolean first, boolean second) {
        fragment.updateChapterState(first, second);
    }

    public static boolean accessCheckBookMatch(BookBrowserFragment fragment, String first, String second) {
        return fragment.checkBookMatch(first, second);
    }

    public static FragmentPresenter presenterFrom(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter fragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void accessUpdateSystemUi(BookBrowserFragment fragment, boolean enabled) {
        fragment.updateSystemUi(enabled);
    }

    private void initGraphKeyword() {
        layoutCore.setOpenGraphKeywordMode(GraphKeywordConfig.getInstance().isGraphKeywordOpen());
        layoutCore.setChapterGraphKeywordCallback(new ChapterGraphKeywordCallback(this));
    }

    public static View accessContentView(BookBrowserFragment fragment) {
        return fragment.contentView;
    }

    public static boolean accessSetMenuShown(BookBrowserFragment fragment, boolean shown) {
        fragment.isMenuShown = shown;
        return shown;
    }

    public static FragmentPresenter readerPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter browserPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static GuideUI accessGuideUi(BookBrowserFragment fragment) {
        return fragment.guideUi;
    }

    private int getCurrentChapterIndex() {
        BookContent content = bookController;
        // With no book content this returns 0, which cannot be told apart from the first chapter.
        return content != null ? content.getChapterIndex() : 0;
    }

    private void initPageRange() {
        // The range is built only once; later calls keep the first chapter and percentages until
        // pageRange is cleared. If layoutCore is still null, it stays null.
        if (pageRange == null) {
            if (layoutCore != null) {
                int chapterId = bookController.getChapterId(layoutCore.getChapIndexCur());
                pageRange = new PageRange(1, getBookIdValue(), chapterId, 0, layoutCore.getPageMinPercentInChapter(), layoutCore.getPageMaxPercentInChapter());
            }
        }
    }

    private void addIdea(String noteName, String content, boolean f) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.bookId = bookController.getBookItem().mID;
        bean.percent = layoutCore.getPageMaxPercentInChapter();
        // The core's chapter index starts at 0, so 1 is added; index 4 is stored as chapter 5.
        bean.chapterId = layoutCore.getPageMaxChapterIndex() + 1;
        bean.positionS = layoutCore.getPageMinPosition();
        bean.positionE = layoutCore.getPageMaxPosition();
        bean.style = System.currentTimeMillis();
        bean.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ?
                String.format(APP.getString(com.vellelor.iReaderFree.R.string.idea_from_chapter), bookController.getChapterIndex() + 1) : layoutCore.getChapterNameCur();
        bean.remark = noteName;
        // A false flag gives note type 2 and a true flag gives note type 1.
        bean.noteType = !f ? 2 : 1;
        // The key joins the percent and a random UUID, so two ideas at the same position still get
        // different keys, for example "0.35_" plus the UUID.
        bean.unique = bean.percent + "_" + UUID.randomUUID().toString();
        bean.summary = content;
        // The idea is put into the in-memory manager before the database insert and before
        // listeners are told, then the info bar is refreshed to show it.
        bookChangeNotifier.putIdea(bean, false, null);
        IdeaDatabase.getInstance().insert(bean);
        bookChangeNotifier.notifyIdeaAdded(bean);
        layoutCore.onRefreshInfobar();

    }

    private void updateStatusBarLightMode() {
        if (activity != null) {
            // On Android 10 and later with the system bar shown, the status bar is forced to dark
            // content and this method returns early, skipping the theme check below.
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                restoreSystemBar();
                getCoverFragmentManager().setStatusLightMode(this, false);
                activity.showSystemStatusBar();
                return;
            }
        }
        // Only these two themes get dark status bar content; every other theme uses light mode.
        if (!"theme_bg_yejian7".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme)
                && !"theme_bg1".equals(ConfigMgr.getInstance().getReadConfig().mUseTheme)) {
            getCoverFragmentManager().setStatusLightMode(this, true);
        } else {
            getCoverFragmentManager().setStatusLightMode(this, false);
        }
    }

    private void showIdeaLoadFailed(ListView listView, View view, String msg) {
        // The footer is updated only when the list actually has one, so a list without a footer is
        // left as it is.
        if (listView.getFooterViewsCount() > 0) {
            view.findViewById(com.vellelor.iReaderFree.R.id.idea_list_view_foot_loading_img).setVisibility(View.GONE);
            TextView tips = (TextView) view.findViewById(com.vellelor.iReaderFree.R.id.idea_list_view_foot_fail_txt);
            tips.setVisibility(View.VISIBLE);
            tips.setText(msg);
        }
    }

    public static void accessResetReadTimer(BookBrowserFragment fragment) {
        fragment.resetReadTimer();
    }

    public static void accessOpenChapter(BookBrowserFragment fragment, int first, int second, boolean flag, Bundle bundle) {
        fragment.openChapter(first, second, flag, bundle);
    }

    public static FragmentPresenter currentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter mainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static GuideUI accessSetGuideUi(BookBrowserFragment fragment, GuideUI ui) {
        fragment.guideUi = ui;
        return ui;
    }

    private RectF toRectF(VideoDrawingCacheEntity entity) {
        return new RectF(
                entity.getLeftX(),
                entity.getLeftY(),
                entity.getRightX(),
                entity.getRightY());
    }

    private void initAnnotationHelper() {
        // The recommendation helper is used when the current mode is 5 or the book has a nonzero
        // ID, and also lite mode is off or the ID is 0.
        if ((FreeControl.getInstance().getCurrentMode() == 5 || bookController.getBookItem().mBookID != 0) && (!FreeControl.getInstance().isCurrentLiteMode() || bookController.getBookItem().mBookID == 0)) {
            if (recommendHelper == null) {
                recommendHelper = new ChapterFooterRec();
            }
            recommendHelper.loadRecBook(bookController, layoutCore);
            recommendHelper.onChapterOpened(bookController, layoutCore);
            recommendHelper.setRecListener(new ChapterFooterRec.ChapterRecListener() {
                @Override
                public void onRecStatus(int status, int pos) {
                    // The callback may come after the presenter is detached, so it is checked
                    // before use.
                    if (BookBrowserFragment.boundPresenter(BookBrowserFragment.this) != null) {
                        ((BookBrowserPresenter) BookBrowserFragment.hostPresenter(BookBrowserFragment.this)).updateCountDownVisibility(status, pos);
                    }
                }
            });
        }
    }

    private void onChapterDownloaded(int chapterIndex, int offset, boolean isPat) {
        layoutCore.notifyDownLoadChapFinish(true);

    }

    private void requestChapterDownload(ChapterDownloader.DownloadCallback callback) {
        BookContent content = bookController;
        if (content instanceof OnlineBookContent) {
            ((OnlineBookContent) content).loadChapter(true, callback);
        }
    }

    public static WindowBase accessSetCurrentWindow(BookBrowserFragment fragment, WindowBase window) {
        fragment.currentWindow = window;
        return window;
    }

    public static void accessRefreshReaderLayout(BookBrowserFragment fragment) {
        fragment.refreshReaderLayout();
    }

    public static String accessBookName(BookBrowserFragment fragment) {
        return fragment.bookName;
    }

    public static FragmentPresenter pagePresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static float accessMeasureViewOffset(BookBrowserFragment fragment, View view, boolean flag) {
        return fragment.measureViewOffset(view, flag);
    }

    private void hideAd() {
        if (isScrollingDown) {

            // The hide notice is sent only while scrolling down and only when the current page has
            // no ad.
            if (!hasPageAd()) {
                AdUtil.notifyAdHide(adPosManager3, getActivity(), 67108864);
            }
        }
    }

    private IdeaAdapter getReadAdapter(ListView listView, boolean isCancelled) {
        // A fresh adapter is the fallback when the list holds neither an IdeaAdapter nor a header
        // wrapper; it is not attached to the list.
        IdeaAdapter adapter = new IdeaAdapter(null, false, isCancelled);
        if (listView.getAdapter() instanceof IdeaAdapter) {
            adapter = (IdeaAdapter) listView.getAdapter();


        } else if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            // A list with header or footer views wraps its adapter, so the IdeaAdapter is taken
            // from inside the wrapper.
            adapter = (IdeaAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        }
        return adapter;
    }

    // Re-arms the rest reminder message after the configured number of minutes.
    private void scheduleRestReminder() {

        // No reminder is scheduled once audio is loaded.
        if (isAudioLoaded) {
            return;
        }
        // Any pending reminder is removed first, so calling this again restarts the countdown
        // instead of adding a second one.
        getHandler().removeMessages(451);
        long minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (minutes > 0 && !ttsController.isPlayerCreated()) {
            // The reminder is set in minutes; 30 gives a delay of 1,800,000 ms. Zero or less turns
            // it off, and it is also skipped while a TTS player exists.
            getHandler().sendEmptyMessageDelayed(451, minutes * 60000L);
        }
    }
}
