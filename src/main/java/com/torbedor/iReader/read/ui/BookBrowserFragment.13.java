package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import reading.AutoOrderChecker;
import reading.BookPageListener;
import reading.TextPopup;
import reading.TextPopupListener;

import download.DownloadManager2;
import download.DownloadManager3;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.knowledge.widget.KnowledgeFloatView;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

import dictplugin.DictPlugin;
import dictplugin.NewDictPlugin;

import newtask.NewUserTask;

import bookcontent.BookContent;

import receive.ReceiveCallback;
import receive.ReceiveResult;

import readaloud.AppState;

import report.BookReporter;

import app.fee.BookBrowserPresenter;

import idea.ChapterBanner;
import idea.IdeaManager;

import readpanel.ReadPanel;

import session.UserSession;

import tips.ProgressTips;

import app.tts.TtsController;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener,
        JNIChapterGraphKeywordCallback {

    private static final int NEW_TASK_SHOW_TIME = 600000;// 10min

    private static final String SP_KEY_NEW_TASK_SHOW_TIME = "sp_key_new_user_task_show_time";

    private static final String COMMAND_READ_TASK_DATA = "command_read_task_data";

    private static final String COMMAND_LOAD_AD = "load_ad";

    private static final String PARAM_TASK_ID = "param_task_id";

    private static final String PARAM_NEW_TASK_STATUS = "param_status";

    private static final String PARAM_NEW_TASK_TITLE = "title";

    private static final String PARAM_NEW_TASK_INDEX = "param_index";

    private static final String PARAM_NEW_TASK_COUNT = "param_count";

    private static final String PARAM_NEW_TASK_TIME = "param_time";

    private static final String PARAM_AMOUNT = "param_amount";

    private static final String TRANSACT_COMMAND = "transact_command";

    public static long newUserTaskTime;
    public static long newUserTaskStartTime = -1L;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookContent book;
    public IReadWidget readWidget;
    public GuideUI guideUi;
    public Searcher searcher;
    public TtsController ttsController;
    public ReadDuration readDuration;
    public TWSManager twsManager;
    public View.OnKeyListener keyListener;
    public IAdView adView;
    public JNINavigationCallback navigationCallback;
    public BroadcastReceiver broadcastReceiver;
    public GestureDetector gestureDetector;
    public BookView bookView;
    public TextPopup textPopup;
    public int chapterCount;
    public FrameLayout rootLayout;
    public IdeaManager ideaManager;
    public ReadPanel readPanel;
    public int lastChapterIndex;
    public ChapterBanner chapterBanner;
    public int lastSubPageIndex;
    public ReaderEventHandler readerEventHandler;
    public KnowledgeFloatView knowledgeFloatView;
    public boolean hasGuideShown;
    public boolean isFontChanging;
    public boolean pageSkipRequested;
    public UserSession userSession;
    public boolean isNightMode;
    public boolean isOrdering;
    public int speechStartChapter;
    public boolean isAutoBrightness;
    public int bottomOffset;
    public boolean ideaVisible;
    public float lastTouchY;
    public int pendingChapter;
    public boolean isFirstShow;
    public boolean isPaused;
    public long startTime;
    public boolean isMenuShowing;
    public NewDictPlugin newDictPlugin;
    public DictPlugin dictPlugin;
    public boolean isReading;
    public NewUserTask.TaskInfo taskInfo;
    public String bookId;
    public boolean isFullScreen;
    public boolean isLandscape;
    public boolean isTaskShowing;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartPosition = "ad_read_start";
    public String adInsertPagePosition = "ad_insert_page_new";
    public int screenWidth = -1;
    public int screenHeight = -1;
    public Time readTime = new Time();
    public boolean isExiting = false;
    public MotionEvent galleryPointerDownEvent = null;
    public boolean hasAdShown = false;
    public int ideaRequestId = 1;
    public boolean isAutoScrollPaused = false;
    public boolean isReopening = false;
    public int pendingPage = -1;
    public float lastBrightness = -1.0F;

    // 初始化 touch 事件
    private void initTouchListener() {
        gestureDetector = new ReaderGestureDetector(new ReaderGestureListener());
        if (book != null) {
            FrameLayout layout = bookView;
            if (layout != null) {
                layout.setLongClickable(true);
                bookView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        BookBrowserFragment.this.ttsController.touchActiveTime();
                        // Only the action bits are kept, so a pointer-index flag on POINTER_DOWN
                        // or POINTER_UP never hides the action code from the comparisons below.
                        int action = ev.getAction() & MotionEvent.ACTION_MASK;
                        // Any new gesture closes an open reading menu before the touch is routed
                        // anywhere else.
                        if (action == MotionEvent.ACTION_DOWN
                                && BookBrowserFragment.accessReadWidget(BookBrowserFragment.this) != null) {
                            BookBrowserFragment.accessReadWidget(BookBrowserFragment.this).closeMenu();
                        }
                        int pointCount = ev.getPointerCount();

                        // Multi-touch is routed in priority order: image previewer first, then the
                        // gallery's scale detector, then the core's two-finger press. The first
                        // handler that applies returns, so the later ones never see the event.
                        if (pointCount > 1) {
                            if (BookBrowserFragment.accessImagePreviewer(BookBrowserFragment.this) != null
                                    && (BookBrowserFragment.accessImagePreviewer(BookBrowserFragment.this).isShowing()
                                    || BookBrowserFragment.accessImagePreviewer(BookBrowserFragment.this).isScaling())) {
                                // The saved pointer-down copy is replayed once so the previewer
                                // sees the gesture start it missed. It is then recycled and
                                // cleared so it is never replayed twice.
                                if (BookBrowserFragment.accessPreviewDownEvent(BookBrowserFragment.this) != null) {
                                    BookBrowserFragment.accessImagePreviewer(BookBrowserFragment.this)
                                            .onTouch(v, BookBrowserFragment.accessPreviewDownEvent(BookBrowserFragment.this));
                                    BookBrowserFragment.accessPreviewDownEvent(BookBrowserFragment.this).recycle();
                                    BookBrowserFragment.accessSetPreviewDownEvent(BookBrowserFragment.this, null);
                                }
                                boolean b = BookBrowserFragment.accessImagePreviewer(BookBrowserFragment.this).onTouch(v, ev);
                                // Any gesture end, or a fresh DOWN, clears the previewer's
                                // touching flag. Without this a finished pinch would leave it
                                // marked as still touching.
                                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_DOWN
                                        || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                                    BookBrowserFragment.accessImagePreviewer(BookBrowserFragment.this).setTouching(false);
                                }
                                return b;
                            }
                            if (BookBrowserFragment.accessGalleryManager(BookBrowserFragment.this) != null
                                    && BookBrowserFragment.accessGalleryManager(BookBrowserFragment.this).getScaleDetector() != null) {
                                BookBrowserFragment fragment = BookBrowserFragment.this;
                                // As with the previewer, the stored pointer-down copy is fed to
                                // the scale detector once, then recycled and dropped.
                                if (fragment.galleryPointerDownEvent != null) {
                                    BookBrowserFragment.accessGalleryManager(fragment).getScaleDetector()
                                            .onTouchEvent(BookBrowserFragment.this.galleryPointerDownEvent);
                                    BookBrowserFragment.this.galleryPointerDownEvent.recycle();
                                    BookBrowserFragment.this.galleryPointerDownEvent = null;
                                }
                                return BookBrowserFragment.accessGalleryManager(BookBrowserFragment.this).getScaleDetector().onTouchEvent(ev);
                            }
                            // When the core accepts a two-finger press at pointer 0 and pointer 1,
                            // the single-finger gesture in progress is cancelled. Copies of this
                            // event are then stored for whichever scaler takes the next events.
                            if (action == MotionEvent.ACTION_POINTER_DOWN && pointCount == 2
                                    && BookBrowserFragment.this.layoutCore.onTwoFingerPress((int) ev.getX(0),
                                    (int) ev.getY(0), (int) ev.getX(1), (int) ev.getY(1))) {
                                // The gesture detector receives a CANCEL in place of POINTER_DOWN,
                                // so it drops any tap or scroll it had begun. The event object
                                // itself is changed here.
                                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                    ev.setAction(MotionEvent.ACTION_CANCEL);
                                    BookBrowserFragment.accessGestureDetector(BookBrowserFragment.this).onTouchEvent(ev);
                                }
                                // Each stored event is obtained separately and forced back to
                                // POINTER_DOWN, because the incoming event was just rewritten to
                                // CANCEL. Each copy is recycled by the branch that later consumes
                                // it.
                                BookBrowserFragment.accessSetPreviewDownEvent(BookBrowserFragment.this, MotionEvent.obtain(ev));
                                BookBrowserFragment.accessPreviewDownEvent(BookBrowserFragment.this)
                                        .setAction(MotionEvent.ACTION_POINTER_DOWN);
                                BookBrowserFragment.this.galleryPointerDownEvent = MotionEvent.obtain(ev);
                                BookBrowserFragment.this.galleryPointerDownEvent
                                        .setAction(MotionEvent.ACTION_POINTER_DOWN);
                                return true;
                            }
                        }

                        if (pointCount == 1) {
                            // The gallery keeps a one-finger gesture once it has claimed it, even
                            // if the finger leaves its area. A DOWN never counts as continuing, so
                            // every new gesture is tested against the area again.
                            if (BookBrowserFragment.accessGalleryManager(BookBrowserFragment.this) != null
                                    && ((ev.getAction() != MotionEvent.ACTION_DOWN
                                    && BookBrowserFragment.accessIsGalleryTouching(BookBrowserFragment.this))
                                    || BookBrowserFragment.accessGalleryManager(BookBrowserFragment.this).isInGalleryArea(ev))) {
                                // The DOWN stored by an earlier event is replayed before the
                                // current event, so the gallery sees the gesture from its start.
                                // The copy is then recycled and cleared.
                                if (BookBrowserFragment.accessGalleryDownEvent(BookBrowserFragment.this) != null) {
                                    BookBrowserFragment.accessGalleryManager(BookBrowserFragment.this)
                                            .handleTouchEvent(BookBrowserFragment.accessGalleryDownEvent(BookBrowserFragment.this));
                                    BookBrowserFragment.accessGalleryDownEvent(BookBrowserFragment.this).recycle();
                                    BookBrowserFragment.accessSetGalleryDownEvent(BookBrowserFragment.this, null);
                                }
                                boolean consumed = BookBrowserFragment.accessGalleryManager(BookBrowserFragment.this).handleTouchEvent(ev);
                                if (consumed) {
                                    // The gallery stays marked as touching until CANCEL, UP or
                                    // OUTSIDE ends the gesture.
                                    BookBrowserFragment.accessSetGalleryTouching(BookBrowserFragment.this,
                                            ev.getAction() != MotionEvent.ACTION_CANCEL
                                            && ev.getAction() != MotionEvent.ACTION_UP
                                            && ev.getAction() != MotionEvent.ACTION_OUTSIDE);
                                    // A consumed event stops here. An unconsumed one falls through
                                    // to the DOWN capture and the gesture detector.
                                    return consumed;
                                }
                            } else {
                                BookBrowserFragment.accessSetGalleryTouching(BookBrowserFragment.this, false);
                            }

                            // Every single-finger DOWN is copied, so the gallery can be handed the
                            // gesture start if a later move claims it.
                            if (action == MotionEvent.ACTION_DOWN && pointCount == 1) {
                                BookBrowserFragment.accessSetGalleryDownEvent(BookBrowserFragment.this, MotionEvent.obtain(ev));
                                BookBrowserFragment.accessGalleryDownEvent(BookBrowserFragment.this)
                                        .setAction(MotionEvent.ACTION_DOWN);
                            }
                        }

                        // While touch is disabled, events go to no gesture handling here and are
                        // reported as not consumed.
                        if (!BookBrowserFragment.accessIsTouchDisabled(BookBrowserFragment.this)) {
                            return BookBrowserFragment.accessGestureDetector(BookBrowserFragment.this).onTouchEvent(ev);
                        }

                        return false;
                    }
                });
            }
        }
    }

    /**
     * Shows ideas either for one highlight or for the visible page range. Each call uses
     * ideaRequestId and then increments it.
     */
    private void showIdeas(boolean fromHighlight, int id, int chapterIndex, int idType, String source,
            IdeaCallback callback) {
        if (fromHighlight) {
            // -1 is the group id passed on when no highlight id applies.
            double groupId = -1.0;
            BookHighLight light;
            // Type 1 looks the highlight up by key id and takes its group. Type -3 uses the id
            // itself as the group. Other types pass no highlight and a group of -1.
            if (idType == 1) {
                light = DBAdapter.getInstance().queryHighLightByKeyID(id);
                groupId = light.getGroupId();
            } else {
                if (idType == -3) {
                    groupId = id;
                }
                light = null;
            }
            ideaManager.showHighlightIdeas(chapterIndex, groupId, light, ideaRequestId++, 15, source, callback);
        } else {
            // Chapter indices from the layout core are 0-based and are passed here 1-based. For
            // example, core chapter 4 becomes chapter 5.
            int startChapter = layoutCore.getPageMinChapterIndex() + 1;
            int endChapter = layoutCore.getPageMaxChapterIndex() + 1;
            float pageMinPercentInChapter = layoutCore.getPageMinPercentInChapter();
            float pageMaxPercentInChapter = layoutCore.getPageMaxPercentInChapter();
            // A page spanning two chapters reads up to the end of its first chapter
            float endPercent = endChapter != startChapter ? 1.0F : pageMaxPercentInChapter;
            ideaManager.showChapterIdeas(startChapter, pageMinPercentInChapter, endPercent, ideaRequestId++, 3,
                    source, callback);
        }
        // The counter starts at 1 and is incremented by every call above, so this is always true
        // once that increment has run. The load event is reported on every call.
        if (ideaRequestId > 2) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", "\u4e66\u7c4d\u9605\u8bfb\u9875");
            map.put("page_key", String.valueOf(book.getBookItem().mBookID));
            map.put("cli_res_type", "load");
            map.put("cli_res_name", "\u52a0\u8f7d");
            map.put("block_type", "window");
            map.put("block_name", "\u60f3\u6cd5\u5f39\u7a97");
            BEvent.clickEvent(map, true, null);
        }
    }

    /**
     * Binding the layout core must come before openBook. Touch and key listeners are attached only
     * after a successful open; a failed open installs neither.
     */
    private final void initReader() {
        if (book == null) {
            return;
        }

        book.bindLayoutCore(layoutCore);
        if (!book.openBook()) {
            book.onOpenFailed();
        } else {
            initTouchListener();
            initKeyListener();
        }
    }

    /**
     * Runs only for fee books with a pending order. The pending flag is cleared before the
     * request, so one pending order starts at most one request.
     */
    private void tryStartEpubOrder(boolean isAuto, int chapterIndex) {
        if (!isFeeBook() || !DownloadManager2.getInstance().hasPendingOrder()) {
            return;
        }

        isOrdering = true;
        DownloadManager2.getInstance().clearPendingOrder();

        APP.showProgressDialog(getActivity(), ProgressTips.ORDER_LOADING,
                new DownloadManager2.FeeCancelCallback());
        DownloadManager3.getInstance().requestOrder(new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {

                APP.hideProgressDialog();
                if (success) {
                    // The book is no longer open, so the state is reset and no chapter order is
                    // started.
                    if (!BookBrowserFragment.accessIsBookOpened(BookBrowserFragment.this)) {
                        BookBrowserFragment.accessResetState(BookBrowserFragment.this);
                    } else {
                        // An automatic order with a loaded book item orders the chapter directly
                        // and returns, skipping the tag, chapter-order start and fee page reload
                        // below.
                        if (isAuto) {
                            BookContent content = BookBrowserFragment.this.book;
                            if (content != null && content.getBookItem() != null) {
                                BookReporter.getInstance().reset();
                                BookReporter.getInstance().record("chapFee,tryStartSerializedEpubOrderTask,bookId="
                                        + BookBrowserFragment.this.book.getBookItem().mBookID + ",chapter=" + chapterIndex);
                                BookBrowserFragment fragment = BookBrowserFragment.this;
                                BookBrowserFragment.accessOrderChapter(fragment, fragment.book.getBookItem().mBookID,
                                        chapterIndex, true);
                                return;
                            }
                        }
                        BookBrowserFragment.accessSetCurrentTag(BookBrowserFragment.this, "tryStartSerializedEpubOrderTask");
                        BookBrowserFragment fragment = BookBrowserFragment.this;
                        BookBrowserFragment.accessStartChapterOrder(fragment, fragment.getBookId(), chapterIndex, false);
                        BookBrowserFragment.this.reloadFeeHtml(-1);
                    }
                } else {
                    // A failed order stops auto-scroll and tells the core the chapter download did
                    // not finish, so it does not wait for the content.
                    BookBrowserFragment.this.layoutCore.onStopAutoScroll();
                    BookBrowserFragment.this.layoutCore.notifyDownLoadChapFinish(false);
                }
            }
        });
    }

    /**
     * Static accessors in this class give inner classes access to private members and fields.
     */
    public static void accessProcessAction(BookBrowserFragment fragment, String action, boolean flag) {
        fragment.processAction(action, flag);
    }

    public static int accessSetPendingChapter(BookBrowserFragment fragment, int chapter) {
        fragment.pendingChapter = chapter;
        return chapter;
    }

    public static FragmentPresenter getPresenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static UserSession accessUserSession(BookBrowserFragment fragment) {
        return fragment.userSession;
    }

    private void initDict() {
        // The newer dictionary plugin wins when it is ready. The older plugin is created only as a
        // fallback, and the core gets its dictionary path only when that fallback is ready.
        newDictPlugin = (NewDictPlugin) PluginFactory.createPlugin("plugin_dict2");
        if (isNewDictReady()) {
            newDictPlugin.init();
        } else {
            dictPlugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict");
            if (isDictReady()) {
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            }
        }
    }

    /**
     * Core messages reach only the active speech engine: TTS first, then TWS. With neither active
     * they are dropped.
     */
    private final void dispatchSpeechMessage(JNIMessageStrs strs, int what, int arg) {
        if (AppState.isTtsMode()) {
            ttsController.onJniMessage(strs, what, arg);
        } else if (AppState.isTwsMode()) {
            twsManager.onJniMessage(strs, what, arg);
        }
    }

    /**
     * The new-user task shows only in portrait, with an ad view, and with progress holding at
     * least an index and a count. Every other case hides it.
     */
    private void showNewUserTask() {
        if (adView == null) {
            return;
        }
        if (!APP.isScreenPortrait) {
            hideNewUserTask();
            return;
        }
        NewUserTask.TaskInfo info = taskInfo;
        if (info != null) {
            int[] progress = info.progress;
            if (progress != null) {
                if (progress.length < 2) {
                    hideNewUserTask();
                    return;
                }
                // Shown time builds up in preferences across sessions. At 600000 ms (10 min) or
                // more the task is hidden for good.
                long shownTime = SPHelperTemp.getInstance().getLong(SP_KEY_NEW_TASK_SHOW_TIME, 0L);
                if (shownTime >= NEW_TASK_SHOW_TIME) {
                    LOG.i("\u65b0\u4eba\u4efb\u52a1 \u5927\u4e8e\u6700\u5927\u663e\u793a\u65f6\u957f ");
                    hideNewUserTask();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString(TRANSACT_COMMAND, COMMAND_READ_TASK_DATA);
                bundle.putInt(PARAM_TASK_ID, taskInfo.taskId);
                bundle.putString(PARAM_NEW_TASK_TITLE, taskInfo.title);
                bundle.putInt(PARAM_NEW_TASK_STATUS, taskInfo.status);
                bundle.putInt(PARAM_NEW_TASK_INDEX, taskInfo.progress[0]);
                bundle.putInt(PARAM_NEW_TASK_COUNT, taskInfo.progress[1]);
                // The widget gets the remaining display time. For example, 240000 ms already shown
                // leaves 360000 ms.
                bundle.putLong(PARAM_NEW_TASK_TIME, NEW_TASK_SHOW_TIME - shownTime);
                bundle.putInt(PARAM_AMOUNT, taskInfo.amount);
                Bundle result = adView.transact(bundle, new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... args) {
                        if (bundle != null && COMMAND_LOAD_AD.equals(bundle.getString(TRANSACT_COMMAND))) {
                            BookBrowserFragment.accessLoadAd(BookBrowserFragment.this);
                        }
                    }
                });
                // A null reply means the widget did not take the task data, so the timer is not
                // started.
                if (result != null) {
                    startNewUserTaskTimer();
                    newUserTaskTime = result.getLong(PARAM_NEW_TASK_TIME, 0L);
                }
                return;
            }
        }
        hideNewUserTask();
    }

    public static float accessSetLastBrightness(BookBrowserFragment fragment, float brightness) {
        fragment.lastBrightness = brightness;
        return brightness;
    }

    public static void accessUpdateProgress(BookBrowserFragment fragment, int value) {
        fragment.updateProgress(value);
    }

    public static FragmentPresenter obtainPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static ReadDuration accessReadDuration(BookBrowserFragment fragment) {
        return fragment.readDuration;
    }

    private void syncAutoOrder() {
        BookContent content = book;
        if (content != null) {
            BookItem item = content.getBookItem();
            if (item != null && AutoOrderChecker.getInstance().hasRecord(item.mBookID)) {
                // The checker's record overrides the item's auto-order flag, stored as 1 or 0.
                // Progress is saved only when the value actually changes.
                int autoOrder = AutoOrderChecker.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
                if (autoOrder != item.mAutoOrder) {
                    item.mAutoOrder = autoOrder;
                    book.saveProgress(0.0F, 0.0F);
                }
            }
        }
    }

    /**
     * Strips the "JsonParam:" marker and Base64-decodes the rest before parsing. Empty text or
     * undecodable content returns null.
     */
    private com.alibaba.fastjson.JSONObject parseJsonParam(String text) {
        String encoded = text.replace("JsonParam:", "").trim();
        if (!TextUtils.isEmpty(encoded)) {
            byte[] bytes = BASE64.decode(encoded);
            if (bytes != null) {
                return JSON.parseObject(new String(bytes));
            }
        }
        return null;
    }

    private void showFooterLoading(ListView listView, View footer) {
        // Acts only while exactly one footer is attached. A footer whose image is not an
        // AnimationDrawable is removed instead of shown loading.
        if (listView.getFooterViewsCount() == 1) {
            footer.findViewById(com.vellelor.iReaderFree.R.id.root_view).setVisibility(View.VISIBLE);
            ((TextView) footer.findViewById(com.vellelor.iReaderFree.R.id.idea_list_view_foot_fail_txt))
                    .setVisibility(View.INVISIBLE);
            ImageView loadingImage = (ImageView) footer
                    .findViewById(com.vellelor.iReaderFree.R.id.idea_list_view_foot_loading_img);
            loadingImage.setVisibility(View.VISIBLE);
            Drawable drawable = loadingImage.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            } else {
                listView.removeFooterView(footer);
            }
        }
    }

    /**
     * Compares the current chapter and sub-page with the last ones reported. It calls onPageTurned
     * only on a change, then records the new position.
     */
    private boolean checkChapterChange(Bundle bundle) {
        int chapIndex = book.getChapterIndex(layoutCore.getChapIndexCur());
        int chapOffset = layoutCore.getChapSubPageIndexCur();

        if (lastChapterIndex == chapIndex && lastSubPageIndex == chapOffset) {
            return false;
        }

        // Within one chapter the direction is forward when the sub-page grew. Across chapters it
        // follows the chapter index, whatever the sub-page values are.
        onPageTurned(
                lastChapterIndex == chapIndex ? chapOffset > lastSubPageIndex : chapIndex > lastChapterIndex,
                chapIndex, chapOffset, lastChapterIndex, lastSubPageIndex, bundle);

        lastChapterIndex = chapIndex;
        lastSubPageIndex = chapOffset;

        return true;
    }

    private final void showTextPopup(JNIMessageStrs strs, Rect rect) {
        // Only one text popup exists at a time; any earlier one is dismissed before the new one is
        // built.
        dismissTextPopup();
        (textPopup = new TextPopup(getActivity(), book, rootLayout, rect)).setListener(new TextPopupListener() {
            @Override
            public void onDismiss() {
                BookBrowserFragment.accessSetTextPopup(BookBrowserFragment.this, null);
                // The reading pendant is hidden while the popup shows and restored when the popup
                // dismisses.
                if (BookBrowserFragment.accessReadWidget(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.accessReadWidget(BookBrowserFragment.this).showReadingPendantView();
                }
            }

            @Override
            public void onShow() {}

            @Override
            public void onCancel() {}
        });
        IReadWidget widget = readWidget;
        if (widget != null) {
            widget.hideReadingPendantView();
        }
        textPopup.show(strs.str1);
    }

    private void unregisterReceiver2() {
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Throwable e) {
            LOG.e(e);
        } finally {
            // The field is cleared even if unregistering throws, so a later call never retries the
            // same receiver.
            broadcastReceiver = null;
        }
    }

    public static void accessSetupMenuBar(BookBrowserFragment fragment, ReadMenu_Bar bar) {
        fragment.setupMenuBar(bar);
    }

    public static boolean accessSetIdeaVisible(BookBrowserFragment fragment, boolean visible) {
        fragment.ideaVisible = visible;
        return visible;
    }

    public static FragmentPresenter presenterFor(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static FragmentPresenter lookupPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void accessRemoveTimerMessage(BookBrowserFragment fragment) {
        fragment.removeTimerMessage();
    }

    /**
     * Speed is clamped to 1..100. The toast shows 101 minus speed, so the displayed value falls as
     * speed rises; speed 100 shows 1, speed 1 shows 100.
     */
    private void adjustScrollSpeed(int delta) {
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed + delta;
        if (speed > 100) {
            speed = 100;
        }
        if (speed < 1) {
            speed = 1;
        }
        configChanger.autoScrollSpeedTo(speed);
        layoutCore.setConfigScrollSpeed(speed);
        APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.tip_scroll_speed) + (101 - speed));
    }

    private int currentChapterIndex() {
        core layout = layoutCore;
        // Without a layout core this reports chapter 0.
        return layout == null ? 0 : layout.getChapIndexCur();
    }

    private void updateFullscreenBackground() {
        // Landscape outside multi-window, or a tall screen, keeps the background behind the full screen
        if (!activity.isScreenPortrait() && !isInMultiWindow() || screenHeight * 1.0F / screenWidth >= 1.89F) {
            layoutCore.setForceFullscreenBgContainLayout(true);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(false);
        }
    }

    private boolean isNormalReadingState() {
        core layout = layoutCore;
        if (layout != null && layout.isBookOpened()) {
            GuideUI ui = guideUi;
            // Normal reading means an open book, no guide showing, no auto-scroll, effect mode
            // other than 3, and screen direction 0.
            if ((ui == null || !ui.isShowing()) && !layoutCore.mIsAutoScrolling
                    && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3
                    && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0) {
                return true;
            }
        }
        return false;
    }

    private void checkUserChanged() {
        UserSession session = this.userSession;
        // A different signed-in user gets a fresh session. The old one is stopped and released
        // before the replacement is created.
        if (session != null && !session.isSameUser(PluginRely.getUserName())) {
            this.userSession.stop();
            this.userSession.release(true, false);
            this.userSession = null;
            initUserSession();
        }
        ReadPanel panel = readPanel;
        if (panel != null) {
            panel.setBookId(getBookIdString());
        }
    }

    private void performAction(int action) {
        performActionWith(action, null);
    }

    private void removeTimerMessage() {
        // Message 451 is the timer message. Removing it cancels any pending timer tick.
        getHandler().removeMessages(451);
    }

    public static NewUserTask.TaskInfo accessSetTaskInfo(BookBrowserFragment fragment, NewUserTask.TaskInfo info) {
        fragment.taskInfo = info;
        return info;
    }

    public static void accessOnDrmResult(BookBrowserFragment fragment, DrmResultInfo info) {
        fragment.onDrmResult(info);
    }

    public static void accessRefreshState(BookBrowserFragment fragment) {
        fragment.refreshState();
    }

    public static FragmentPresenter accessPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }
}
