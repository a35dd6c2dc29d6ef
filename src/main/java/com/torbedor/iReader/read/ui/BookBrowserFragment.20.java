package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import autobuy.AutoBuySettings;
import bookcontent.BookContent;
import bookmark.BookmarkView;
import bookview.BookNoteMenu;
import bookview.BookPageLayer;
import bookview.BookPageListener;
import bookview.BookSession;
import bookview.ImagePreviewer;
import bookview.ReadOptionsHelper;
import chapterad.ChapterPageAdTask;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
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
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.json.JSONException;
import pendant.ChapterAdManager;
import pendant.PendantData;
import app.fee.BookBrowserPresenter;
import readstats.ReadStatsManager;
import recommend.RecommendStat;
import seekbar.SeekChangeListener;
import seekbar.SeekState;
import app.analytics.SensorsTracker;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener,
        JNIChapterGraphKeywordCallback {

    public View contentView;
    public LayoutCore layoutCore;
    public BookPageLayer bookDataHelper;
    public boolean menuBlocked;
    public BookContent bookController;
    public HighLighter highLighter;
    public Searcher searcher;
    public boolean pendingRefresh;
    public BookNoteMenu refreshLayout2;
    public CountDownTimer countDownTimer;
    public View.OnKeyListener keyListener;
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public IAdPosManager adPosManager2;
    public boolean ttsEntryEnabled;
    public String adPosId;
    public ImagePreviewer chapterNavigator;
    public ReadOptionsHelper readerHelper;
    public BookSession autoScrollHelper;
    public FrameLayout rootLayout;
    public BookmarkView bookmarkView;
    public KnowledgeFloatView knowledgeFloatView;
    public boolean isBookLoaded;
    public boolean isPaused;
    public boolean isDirty;
    public CommonWindow commonWindow;
    public WindowWebView webView;
    public BookHighLight bookHighLight;
    public Paint maskPaint;
    public boolean adShown;
    public LayoutInflater layoutInflater;
    public float lastTouchX;
    public float lastTouchY;
    public String bookPath;
    public int pageOffset;
    public PendantData.ReadAdListener adDrawCache;
    public String bookId;
    public String bookName;
    public boolean autoBuyChecked;
    public String curChapterName;
    public boolean isLayoutReady;
    public boolean readingMode;
    public boolean restored;
    public boolean isFirstPageShown;
    public boolean isFontChanging;
    public AbsWindow currentWindow2;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int chapterIndex3 = -1;
    public Time currentTime = new Time();
    public boolean isAnimationEnabled2 = true;
    public boolean isBlocked = false;
    public boolean isCancelled = false;
    public boolean isBookLoadable = true;
    public boolean isHighlightShown = false;
    public int lastPageOffset = Integer.MIN_VALUE;

    public static WindowReadFontList getFontListWindow(BookBrowserFragment fragment) {
        return fragment.fontListWindow;
    }

    public static void callGotoPage(BookBrowserFragment fragment, int page, boolean militant) {
        fragment.gotoPage(page, militant);
    }

    public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setMenuBlocked(BookBrowserFragment fragment, boolean blocked) {
        fragment.menuBlocked = blocked;
        return blocked;
    }

    private void resetChapterAd() {
        ChapterAdManager.getInstance().resetBook(getBookPath());
    }

    /**
     * Created lazily and only once; later calls reuse the same opaque black, anti-aliased paint.
     */
    private void initMaskPaint() {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setColor(Color.parseColor("#000000"));
            maskPaint.setAntiAlias(true);
        }
    }

    /**
     * Leaves auto-scroll mode. It re-enables the knowledge float view, clears the scrolling flag
     * and the forced screen-on, dismisses window 900000001 and shows the quit toast.
     */
    private final void quitAutoRead() {
        if (knowledgeFloatView != null) {
            knowledgeFloatView.setEnabled(true);
            knowledgeFloatView.iconView.setEnabled(true);
        }
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(com.vellelor.iReaderFree.R.string.auto_read_quit);

        mControl.dissmiss(900000001);
        activity.offScreenOn();
        // Statistics reporting must never stop auto-read from closing, so any failure here is
        // swallowed.
        try {
            android.support.v4.util.ArrayMap<String, String> param = new android.support.v4.util.ArrayMap<>();
            param.put("tg", String.valueOf(0));
            // The speed setting is inverted before it is logged, so a speed of 1 is reported as
            // 100 and a speed of 100 as 1.
            int vaule = 101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
            param.put("val", String.valueOf(vaule));
            BEvent.event("bkmu08", param);
        } catch (Exception e) {
        }

        //退出自动阅读模式，关闭导航栏
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300);

        setTtsVisible(true);
    }

    /**
     * Animates each view from its from-values to its to-values over duration milliseconds. All
     * four arrays are indexed by view position, so each must be at least as long as views; only a
     * null views array is checked.
     */
    private void animateFrames(final View[] views, final int[] fromHeights, final int[] toHeights, final int[] fromTops, final int[] toTops, int duration) {
        if (views == null) return;
        // setFrame is looked up by reflection, so it may be null; each frame still updates the
        // layout params, but the view is only re-framed when the method was found.
        final Method setFrame = Util.getMethod(View.class, "setFrame", int.class, int.class, int.class, int.class);

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(11)
            public void onAnimationUpdate(ValueAnimator animation) {
                float flag = (Float) animation.getAnimatedValue();
                for (int i = 0; i < views.length; i++) {
                    View v = views[i];
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

                    // A view whose start and end top are both 0 keeps its current top margin; only
                    // non-zero pairs are animated.
                    if (fromTops[i] != 0 || toTops[i] != 0) {
                        float diff = (toTops[i] - fromTops[i]) * flag;
                        // Round any positive fractional step up so a growing margin reaches its
                        // target instead of stopping one pixel short when the int cast truncates;
                        // for example a diff of 3.2 becomes 4.2 and casts to 4. Negative steps are
                        // not adjusted and truncate toward zero.
                        if (diff > 0 && diff % 1 != 0) {
                            diff += 1;
                        }
                        params.topMargin = (int) (fromTops[i] + diff);
                    }

                    // Same rule for height: pairs that are both 0 leave params.height untouched,
                    // and the rounding above applies to growing heights.
                    if (fromHeights[i] != 0 || toHeights[i] != 0) {
                        float diff = (toHeights[i] - fromHeights[i]) * flag;
                        if (diff > 0 && diff % 1 != 0) {
                            diff += 1;
                        }
                        params.height = (int) (fromHeights[i] + diff);
                    }
                    try {
                        if (setFrame != null) {
                            // The frame is placed from the animated top margin, and its bottom is
                            // that margin plus the animated height; left and right stay where they
                            // are.
                            setFrame.invoke(v, v.getLeft(), params.topMargin, v.getRight(), params.topMargin + params.height);
                        }
                    } catch (IllegalAccessException e) {
                        LOG.e(e);
                    } catch (InvocationTargetException e) {
                        LOG.e(e);
                    }
                }
            }
        });

        anim.setDuration(duration).start();
    }

    private void showLostFontsPrompt(final String[] lostFontsName) {
        if (lostFontsName == null) return;
        // The prompt only appears while none of the three reading helpers is active.
        if (readerHelper == null
                && chapterNavigator == null
                && autoScrollHelper == null) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            // The prompt is shown at most once a day; the stored value is the date it was last
            // shown.
            if (Util.isToday(sp.getInt("showLostFonts", 0))) {
                return;
            }
            boolean isShowLostFonts = false;
            // Any single non-empty name is enough to show the prompt; an array holding only empty
            // or null names shows nothing.
            for (int i = 0; i < lostFontsName.length; i++) {
                if (!TextUtils.isEmpty(lostFontsName[i])) {
                    isShowLostFonts = true;
                    break;
                }
            }
            // The date is recorded only when the window really opens, so a prompt held back by
            // another open window can still appear later that day.
            if (isShowLostFonts && !mControl.hasShowWindow()) {
                SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
                WindowGravity fontGravity = new WindowGravity(getActivity().getApplicationContext());
                LayoutInflater inflaterFonts = LayoutInflater.from(getActivity().getApplicationContext());
                View fontBody = inflaterFonts.inflate(com.vellelor.iReaderFree.R.layout.read_fonts_download, null);
                fontGravity.setBodyView(fontBody);
                fontGravity.setBodyGravity(Gravity.BOTTOM);
                fontBody.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mControl.dissmiss(900000004);
                        // The font plugin opens 300 ms after the prompt is dismissed, so the
                        // dismissal can finish first.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Plugin.startFont(getActivity(), null, 18);
                            }
                        }, 300);
                    }
                });
                fontGravity.setButtomBackground(com.vellelor.iReaderFree.R.drawable.bg_bar_buttom);
                mControl.show(900000004, fontGravity);
            }
        }
    }

    public static WindowReadFontList setFontListWindow(BookBrowserFragment fragment, WindowReadFontList window) {
        fragment.fontListWindow = window;
        return window;
    }

    public static BookHighLight getBookHighLight(BookBrowserFragment fragment) {
        return fragment.bookHighLight;
    }

    public static ActionObservable.ActionReceiver getActionReceiver(BookBrowserFragment fragment) {
        return fragment.actionReceiver;
    }

    public static BookPageLayer getBookDataHelper(BookBrowserFragment fragment) {
        return fragment.bookDataHelper;
    }

    public static boolean isReadingMode(BookBrowserFragment fragment) {
        return fragment.readingMode;
    }

    /**
     * Runs the action straight away, or after a chapter ad when one is due for the current
     * chapter. Either way the showing flag is cleared one second later.
     */
    private void runWithChapterAd(Runnable runnable) {
        if (ChapterAdManager.getInstance().shouldShowAd(getBookPath(),
                bookController.getChapterKey(layoutCore.getChapIndexCur()))) {
            showChapterAdThen(runnable);
        } else {
            runnable.run();
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChapterAdManager.getInstance().clearShowing();
            }
        }, 1000L);
    }

    private int getScreenDirection() {
        // Free-ad mode always reports direction 0 and ignores the configured value.
        if (isFreeAdMode()) return 0;
        return ConfigMgr.getInstance().getReadConfig().mScreenDirection;
    }

    private void setupReadMenuBar(final ReadMenu_Bar bar) {
        boolean pageOn = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        try {
            int currPage = 0;
            // Two-page layout passes mode 2 to the progress bar; single-page layout passes mode 1.
            int mode = layoutCore.isTwoPage() ? 2 : 1;
            bar.initWindowReadProgress(layoutCore, pageOn, currPage, mode, getSensorPageInfo2());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final boolean showPositionByPage = pageOn;
        // The position is captured once, when the bar is set up, and every listener below saves it
        // as the back position. Reset therefore returns to where the menu was opened.
        final String position = layoutCore.getPosition();

        bar.setListenerChangeSeek(new SeekChangeListener() {
            @Override
            public void onSeekChanged(View view, float progress) {
                setFloatViewVisible(false);
                bookController.saveBackPosition(position);

                if (showPositionByPage) {
                    bookController.seekToPage((int) progress);
                } else {
                    // In percent mode, progress is in hundredths of a percent: 5000 seeks to 0.5
                    // of the book.
                    bookController.seekToPercent(progress / 10000f);
                }
                BookBrowserFragment.refreshAfterSeek(BookBrowserFragment.this);
                BEvent.event("bkmu1002");
                boolean mByClick = progress <= BookBrowserFragment.getBrightnessLevel(BookBrowserFragment.this);
                BookBrowserFragment.updateMessageState(BookBrowserFragment.this, "slide_Readpage_ReadFunction_Content", mByClick);
                BookBrowserFragment.setBrightnessLevel(BookBrowserFragment.this, progress);
                BookBrowserFragment.setFontScale(BookBrowserFragment.this, getCurrentChapterId2());
                BookBrowserFragment.setBookName(BookBrowserFragment.this, getCurrentChapterName());
                BookBrowserFragment.setCoverPath(BookBrowserFragment.this, JNIPaintInfobar.sReadPercent);
            }
        });
        bar.setListenerSeekBtnClick(new ListenerSeekBtnClick() {
            @Override
            public void onClick(int progressCurr, int progress, boolean isStart, boolean isEnd) {
                bookController.saveBackPosition(position);
                // For books other than type 10, isEnd jumps to the previous chapter and isStart to
                // the next one. For type 10, isStart calls nextChapter instead.
                if (bookController.getBookItem().mType != 10) {
                    if (isEnd) {
                        bookController.jumpPrevChapter(0, 0);
                    } else if (isStart) {
                        bookController.jumpNextChapter(0, 0);
                    } else if (showPositionByPage) {
                        bookController.seekToPage(progressCurr + progress);
                    } else {
                        // In chapter mode only the sign of progress matters; 0 does nothing.
                        if (progress > 0) {
                            bookController.jumpNextChapter(0, 0);
                        } else if (progress < 0) {
                            bookController.jumpPrevChapter(0, 0);
                        }
                    }
                } else {
                    if (isStart) {
                        bookController.nextChapter();
                    } else if (isEnd) {
                        bookController.jumpPrevChapter(0, 0);
                    } else {
                        if (showPositionByPage) {
                            bookController.seekToPage(progressCurr + progress);
                        } else {
                            if (progress > 0) {
                                bookController.jumpNextChapter(0, 0);
                            } else if (progress < 0) {
                                bookController.jumpPrevChapter(0, 0);
                            }
                        }
                        isHighlightShown = true;
                    }
                }
            }
        });
        bar.setPreNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();

                // The tag must be a non-null String, or this cast and compare will fail.
                if (tag.equalsIgnoreCase("Reset")) {
                    String pos = bookController.getBackPosition();
                    if (pos != null) {
                        bookController.jumpToPosition(pos);
                        BookBrowserFragment.refreshAfterSeek(BookBrowserFragment.this);
                    }
                    BookBrowserFragment.onMenuBarChanged(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Pre")) {
                    //点击上章
                    try {
                        SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "上一章", getSensorPageInfo2());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    setFloatViewVisible(false);
                    RecommendStat.onPrevChapter(getBookIdString(), getBookName3(),
                            "" + (BookBrowserFragment.getChapterIndex2(BookBrowserFragment.this) + 1));
                    SensorsTracker.trackButtonClick("阅读器", "readMachineSlideChapter", "0");

                    bookController.saveBackPosition(position);
                    if (!bookController.hasPrevChapter()) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_pre_Chap_frist);
                    } else {
                        bookController.prevChapter();
                        BookBrowserFragment.refreshAfterSeek(BookBrowserFragment.this);
                    }
                    BookBrowserFragment.onMenuBarChanged(BookBrowserFragment.this, bar);
                } else if (tag.equalsIgnoreCase("Next")) {
                    try {
                        SensorsTracker.trackBlockButton("click_Readpage_ReadFunction_Content", "阅读功能", "下一章", getSensorPageInfo2());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //点击下章
                    setFloatViewVisible(false);
                    RecommendStat.onNextChapter(getBookIdString(), getBookName3(),
                            "" + (BookBrowserFragment.getChapterIndex2(BookBrowserFragment.this) + 1));
                    SensorsTracker.trackButtonClick("阅读器", "readMachineSlideChapter", "1");

                    bookController.saveBackPosition(position);

                    AutoBuySettings.getInstance().onEvent("CLI_bkmu1001", "ReadMenu");

                    if (!bookController.hasNextChapter()) {
                        APP.showToast(com.vellelor.iReaderFree.R.string.read_next_Chap_last);
                    } else {
                        bookController.nextChapter();
                        // The read bar refreshes 200 ms after moving to the next chapter, so it
                        // shows the new chapter's state.
                        BookBrowserFragment.getConfigObserver(BookBrowserFragment.this).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookBrowserFragment.refreshReadBar(BookBrowserFragment.this, false, false);
                            }
                        }, 200L);
                    }
                    BookBrowserFragment.onMenuBarChanged(BookBrowserFragment.this, bar);
                }
            }
        });

        // The divide-page callback is only installed when position is shown by page. Value 99
        // marks the division as done.
        if (showPositionByPage) {
            dividePageCallback = new JNIDividePageCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    bar.onChangeDivideStatus(99);
                    BookBrowserFragment.onDividePageEnd(BookBrowserFragment.this);
                }

                @Override
                public void onChange(int pages) {
                    bar.onChangeDivideStatus(pages);
                }
            };
        } else {
            dividePageCallback = null;
        }
        navigationCallback = new JNINavigationCallback() {
            @Override
            public void onNavigationSuccess() {
                bar.onChangeDivideStatus(99);
            }
        };
    }

    private final void exitReader(boolean finishLoadResult) {
        // The load result picks refresh code 4; otherwise code 1 is used. The refresh runs before
        // finish().
        refreshPage(finishLoadResult ? 4 : 1);
        finish();
    }

    private void postCheckShowAudio() {
        LOG.D("READING_postCheckShowAudio", "postCheckShowAudio");
        // isFontChanging guards against stacking several delayed runs. It is set here and cleared
        // only inside the posted runnable, so if contentView is null or neither effect nor
        // auto-scroll applies, nothing is posted and the flag stays false.
        if (!isFontChanging) {
            if (contentView != null && (canEnableEffect() || canAutoScroll())) {
                isFontChanging = true;
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BookBrowserFragment.isMenuAllowed(BookBrowserFragment.this)) {
                            BookBrowserFragment.showAudioEntry(BookBrowserFragment.this, true);
                        }
                        BookBrowserFragment.refreshReadBar(BookBrowserFragment.this, false, false);
                        BookBrowserFragment.setFontChanging(BookBrowserFragment.this, false);
                    }
                }, 200L);
            }
        }
    }

    /**
     * Any note menu is refreshed after a window closes, so it reflects the new state.
     */
    private void dismissWindow(int windowid) {
        mControl.dissmiss(windowid);
        if (refreshLayout2 != null)
            refreshLayout2.refresh();
    }

    public static String getBookId(BookBrowserFragment fragment) {
        return fragment.bookId;
    }

    public static Searcher getSearcher(BookBrowserFragment fragment) {
        return fragment.searcher;
    }

    public static BookHighLight setBookHighLight(BookBrowserFragment fragment, BookHighLight highLight) {
        fragment.bookHighLight = highLight;
        return highLight;
    }

    public static IAdPosManager getAdPosManager(BookBrowserFragment fragment) {
        return fragment.adPosManager2;
    }

    public static String callGetNoteContent(BookBrowserFragment fragment, String start, String end, boolean flag) {
        return fragment.getNoteContent(start, end, flag);
    }

    public static boolean setReadingMode(BookBrowserFragment fragment, boolean reading) {
        fragment.readingMode = reading;
        return reading;
    }

    private void postPendingRefresh() {
        // The flag is cleared before posting, so the refresh is queued at most once per request.
        // It goes to the front of the queue so it runs before other pending messages.
        if (pendingRefresh) {
            pendingRefresh = false;
            Handler handler = getHandler();
            if (handler != null) {
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        BookBrowserFragment.refreshOnResume(BookBrowserFragment.this, true);
                    }
                });
            }
        }
    }

    private void insertChapPageAdv() {
        LOG.D("chapad2", "insertChapPageAdv mIsChapPageAdvInserted: " + isCancelled);
        // isCancelled doubles as an already-inserted flag: the chapter page ad is inserted at most
        // once while it stays true.
        if (!isCancelled && bookController != null && bookController.getBookItem() != null) {
            isCancelled = true;
            new ChapterPageAdTask(layoutCore, bookController.getBookItem().mBookID).insert();
        } else {
            LOG.D("chapad2", "insertChapPageAdv not valid, so return");
        }
    }

    private final void closeActivity() {
        activity.closeReader();
    }

    private void releaseCommonWindow() {
        // The window is detached from its parent if it has one; the references are then cleared
        // either way, so a later call is harmless.
        if (commonWindow != null) {
            ViewGroup parent = (ViewGroup) commonWindow.getParent();
            if (parent != null)
                parent.removeView(commonWindow);
        }
        commonWindow = null;
        webView = null;
        ReadStatsManager.getInstance().setWebWindow(null);
    }

    public static void callOpenKnowledge(BookBrowserFragment fragment, boolean isLegalCurrentPosition, String bookNoteStart,
            String quoteContent, String word) {
        fragment.openKnowledge(isLegalCurrentPosition, bookNoteStart, quoteContent, word);
    }

    public static boolean isRestored(BookBrowserFragment fragment) {
        return fragment.restored;
    }

    public static void callShareNote(BookBrowserFragment fragment, String bookNote, String bookNoteStart, int noteType) {
        fragment.shareNote(bookNote, bookNoteStart, noteType);
    }

    public static boolean setAdShown(BookBrowserFragment fragment, boolean shown) {
        fragment.adShown = shown;
        return shown;
    }

    public static void callOnNoteAction(BookBrowserFragment fragment, int action, String start, String content) {
        fragment.onNoteAction(action, start, content);
    }

    public static SeekState getSeekState(BookBrowserFragment fragment) {
        return fragment.seekState;
    }

    // 无菜单显示时，根据配置显示或隐藏顶部信息栏
    private void updateTopInfobar() {
        WindowControl mControl = this.mControl;
        // With a menu showing, the infobar is left as it is.
        if (mControl == null || !mControl.hasShowMenu()) {
            // Auto-scroll always hides the infobar and skips marking it pending.
            if (ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll) {
                mPresenter.hideTopInfobar();
                return;
            }
            // The infobar is marked pending before it is shown or hidden, so the presenter knows
            // it was evaluated.
            mPresenter.topInfobarPending = true;
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar && canShowTopInfobar()) {
                mPresenter.prepareTopInfobar();
                mPresenter.showTopInfobar(getBookPath(), getBookName3());
            } else {
                mPresenter.hideTopInfobar();
            }
        }
    }
}
