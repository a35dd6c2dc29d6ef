package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import app.analytics.SensorsTracker;
import book.BookContent;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.module.idriver.ad.AdIdSpec;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.fee.BookBrowserPresenter;
import reader.BookPageListener;
import reader.ReadOptionsHelper;
import reader.ReaderController;
import store.BookMarkStore;
import store.ChapterStore;
import app.tts.TtsController;
import util.StringUtil;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    public static long lastPageTurnTime = -1L;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookContent bookController;
    public IReadWidget readWidget;
    public HighLighter highLighter;
    public SystemBarTintManager systemBarTintManager;
    public TtsController ttsController;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public TWSManager twsManager;
    public boolean isFontChanged;
    public ReadDuration readDuration2;
    public boolean isFlipMode;
    public JNINavigationCallback navigationCallback;
    public InsertPageAdContainerFrameLayout insertPageAdContainer;
    public AdFrameLayout adContainer;
    public ReadOptionsHelper readerHelper;
    public ReaderController readerController;
    public int chapterIndex;
    public int lastSubPageIndex;
    public Rect visibleRect;
    public BookHighLight bookHighLight;
    public long startTime;
    public boolean isPageLoaded;
    public float scrollOffset;
    public String startChapterName;
    public boolean isReaderPaused;
    public String startProgress;
    public String adInsertPageKey = "ad_insert_page_new";
    public MotionEvent downEvent = null;
    public boolean isBlocked = false;
    public boolean isAdLoading = false;
    public boolean isBusy = false;
    public int feeChapterIndex = -1;
    public int edgePadding = Util.dipToPixel2(6);
    public ZYDialog addShelfDialog = null;
    /**
     * Clears hasPendingRefresh only after the refresh has run, so code that checks the flag can
     * tell whether this runnable is still queued.
     */
    public Runnable refreshPageRunnable = new Runnable() {
        @Override
        public void run() {
            BookBrowserFragment.this.layoutCore.onRefreshPage(true);
            BookBrowserFragment.this.hasPendingRefresh = false;
        }
    };
    /**
     * True while refreshPageRunnable is scheduled but has not yet run.
     */
    public boolean hasPendingRefresh = false;
    /**
     * -1 means no chapter id is known yet; reportSlideEvent sends 1.0 in that case.
     */
    public float chapterId = -1.0F;

    private void setupReadTypeWindow(WindowReadFont font) {
        WindowReadType readTypeWindow = font.getWindowReadType();
        readTypeWindow.isImmersive = isImmersiveMode();
        readTypeWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
            }

            @Override
            public void onOpened(int windowId) {}
        });
        readTypeWindow.setOnReadTypeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int readType = (Integer) view.getTag();
                boolean enableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
                Configuration configuration = BookBrowserFragment.this.getResources().getConfiguration();
                boolean isLandscape = configuration != null && configuration.orientation == 2;
                // Configuration.orientation 2 is landscape. With two-page spreads on in landscape,
                // only read type 1 is accepted; any other choice is refused with a toast before
                // the later checks run.
                if (readType != 1 && isLandscape && enableTwoPage) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.hs_two_page_not_scroll_page));
                    return;
                }
                // Read type 3 is the one mapped to scroll mode below, so each of these guards
                // refuses scroll mode for a book or page that cannot lay out that way.
                if (readType == 3 && BookBrowserFragment.this.bookController.isVerticalLayout()) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.vertical_layout_not_import_Flipreading));
                    return;
                }
                if (readType == 3 && BookBrowserFragment.this.layoutCore.isHtmlFeePageCur()) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.book_pre_read_scroll_page));
                    return;
                }
                if (readType == 3 && BookBrowserFragment.this.bookController.isScrollNotSupported()) {
                    APP.showToast(APP.getString(com.vellelor.iReaderFree.R.string.book_not_scroll_page));
                    return;
                }
                if (readType == 3 && BookBrowserFragment.this.isFreeMode()) {
                    APP.showToast(BookBrowserFragment.this.getResources()
                            .getString(com.vellelor.iReaderFree.R.string.free_mode_not_support,
                            "\u6ed1\u52a8\u7ffb\u9875"));
                    return;
                }
                // The switch itself is deferred through runOnFragment. The selector highlight,
                // event report and config changes all happen inside it, so a refused choice leaves
                // the window and config untouched.
                Runnable changeReadType = new Runnable() {
                    @Override
                    public void run() {
                        readTypeWindow.setPageItemSelector(view);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("set", String.valueOf(readType));
                        BEvent.event("mu050804", map);
                        // The page effect is set before the read mode. Type 3 selects Scroll and
                        // every other type selects Read, so the mode always follows the chosen
                        // type.
                        BookBrowserFragment.this.configChanger.turnBookEffectTo(readType);
                        if (readType == 3) {
                            BookBrowserFragment.this.configChanger.readModeTo(Config_Read.ReadMode.Scroll);
                        } else {
                            BookBrowserFragment.this.configChanger.readModeTo(Config_Read.ReadMode.Read);
                        }
                        // Called with false after both config changes, so the relayout sees the
                        // new effect and mode together.
                        BookBrowserFragment.onReadTypeChanged(BookBrowserFragment.this, false);
                    }
                };
                BookBrowserFragment.runOnFragment(BookBrowserFragment.this, changeReadType);
            }
        });
        readTypeWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("TTS".equals(tag)) {
                    BookBrowserFragment.startTts(BookBrowserFragment.this);
                } else if ("AUTO".equals(tag)) {
                    BookBrowserFragment.callStartAutoReading(BookBrowserFragment.this, font);
                } else if ("SCREEN".equals(tag)) {
                    // Closes without animation before the rotation, which would otherwise tear
                    // down the window mid-animation.
                    font.closeWithoutAnimation();
                    BookBrowserFragment.callToggleScreenDirection(BookBrowserFragment.this);
                } else if ("PROTECT_EYES".equals(tag)) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    // The reported value is the state being switched to, read before the toggle:
                    // "1" when protection was off and is being turned on.
                    map.put("tg", ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "0" : "1");
                    BEvent.event("ep_cartoon", map);
                    // The setting is flipped first, then reread below to choose the icon and
                    // content description, so the UI matches the stored value rather than the
                    // tapped one.
                    Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                    if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                        readTypeWindow.setEyeProctectBg(com.vellelor.iReaderFree.R.drawable.menu_eyes_icon2);
                        Util.setContentDesc(view, "eye_protect/on");
                    } else {
                        readTypeWindow.setEyeProctectBg(com.vellelor.iReaderFree.R.drawable.menu_eyes_icon1);
                        Util.setContentDesc(view, "eye_protect/off");
                    }
                } else if ("FULL_SCREEN_FLIP".equals(tag)) {
                    // Computes the new state without changing config yet. The icon, description
                    // and event all use isChecked, and the config write comes last.
                    boolean isChecked = !ConfigMgr.getInstance().getReadConfig().mEnableFullScreenNextPage;
                    if (isChecked) {
                        readTypeWindow.setFullScreenNextPage(com.vellelor.iReaderFree.R.drawable.menu_fullscreen_flip_y);
                        Util.setContentDesc(view, "full_screen_paging/on");
                    } else {
                        readTypeWindow.setFullScreenNextPage(com.vellelor.iReaderFree.R.drawable.menu_fullscreen_flip);
                        Util.setContentDesc(view, "full_screen_paging/off");
                    }
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", isChecked ? "1" : "0");
                    BEvent.event("mu050813", map);
                    BookBrowserFragment.this.configChanger.enableFullScreenNextPage(isChecked);
                } else if ("SETTING".equals(tag)) {
                    BEvent.event("moreSetup");
                    // The font window is closed before the settings screen opens, so the two do
                    // not overlap.
                    font.close();
                    BookBrowserFragment.showMoreSettings(BookBrowserFragment.this);
                } else if ("VOLUME_FLIP".equals(tag)) {
                    // Same pattern as full-screen flip: the toggled value is computed once and
                    // used for the view, the event and the config.
                    boolean turnOn = !ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
                    readTypeWindow.setVolumeFlip(view, turnOn);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("tg", turnOn ? "1" : "0");
                    BEvent.event("volPageTurn", map);
                    Util.setContentDesc(view, turnOn ? "volume_key_turn_page/on" : "volume_key_turn_page/off");
                    BookBrowserFragment.this.configChanger.enableVolumeKey(turnOn);
                }
            }
        });
        readTypeWindow.setOnViewLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only the eye-protect item handles a long press; returning false for other tags
                // lets normal click handling continue.
                if ("PROTECT_EYES".equals((String) view.getTag())) {
                    // The font window is dismissed before the eye-protect settings activity
                    // starts, so it is not left open behind the new screen.
                    BookBrowserFragment.this.mControl.dissmiss(font.getId());
                    BEvent.event("mu050801");
                    Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivitySettingProtectEyes.class);
                    BookBrowserFragment.this.getActivity().startActivity(intent);
                    Util.overridePendingTransition(BookBrowserFragment.this.getActivity(),
                            com.vellelor.iReaderFree.R.anim.push_left_in, com.vellelor.iReaderFree.R.anim.push_left_out);
                    return true;
                }
                return false;
            }
        });
    }

    public static void callStartAutoReading(BookBrowserFragment fragment, WindowBase window) {
        fragment.startAutoReading(window);
    }

    public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean setAdLoading(BookBrowserFragment fragment, boolean value) {
        fragment.isAdLoading = value;
        return value;
    }

    public static int setFeeChapterIndex(BookBrowserFragment fragment, int index) {
        fragment.feeChapterIndex = index;
        return index;
    }

    public static IReadWidget getReadWidget(BookBrowserFragment fragment) {
        return fragment.readWidget;
    }

    public static void callAddIdea(BookBrowserFragment fragment, String remark, String summary, boolean flag) {
        fragment.addIdea(remark, summary, flag);
    }

    /**
     * Does nothing when Sensors tracking is disabled. The shared page info is reused, but
     * book_type is removed for this popup. The button field is added only when it is not empty.
     */
    private void reportDigestEvent(String eventName, String digestId, String button) {
        if (!SensorsTracker.ENABLED) {
            return;
        }
        try {
            JSONObject object = getSensorPageInfo();
            object.remove("book_type");
            object.put("block", "\u5212\u7ebf\u5f39\u7a97");
            object.put("position", "none");
            object.put("digest_id", digestId);
            if (!StringUtil.isEmpty(button)) {
                object.put("button", button);
            }
            SensorsTracker.track(eventName, object);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    private final void gotoPage(int chapterIndex, int pageIndex) {
        gotoPageWithFlag(chapterIndex, pageIndex, false);
    }

    // Removes the patch ads of the current page, keeping the three excluded ad types.
    private void removeCurtPageAds() {
        // A null layout core or an empty ad list leaves the page unchanged.
        core coreInstance = layoutCore;
        if (coreInstance != null) {
            JNIAdItem[] curtPageAdList = coreInstance.getCurtPageAdList();
            if (curtPageAdList != null && curtPageAdList.length > 0) {
                for (JNIAdItem item : curtPageAdList) {
                    // The ad type is read from each item's id, and null entries are skipped.
                    if (item != null && AdIdSpec.getAdType(item.adId) != 117440512
                            && AdIdSpec.getAdType(item.adId) != 150994944 && AdIdSpec.getAdType(item.adId) != 201326592) {
                        layoutCore.removePatchPage(item.adId);
                    }
                }
            }
        }
    }

    /**
     * The map keys 0 to 5 are the list positions. The tapped position is passed on unchanged as
     * the error category to reportError.
     */
    private void showBookErrorDialog() {
        Map<Integer, String> map = new ArrayMap<>();
        map.put(0, APP.getString(com.vellelor.iReaderFree.R.string.book_error_font));
        map.put(1, APP.getString(com.vellelor.iReaderFree.R.string.book_error_content));
        map.put(2, APP.getString(com.vellelor.iReaderFree.R.string.book_error_chapSort));
        map.put(3, APP.getString(com.vellelor.iReaderFree.R.string.book_error_ad));
        map.put(4, APP.getString(com.vellelor.iReaderFree.R.string.book_error_contentTitle));
        map.put(5, APP.getString(com.vellelor.iReaderFree.R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(), map);
        OnZYItemClickListener itemClickListener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> adapterView, View itemView, int position, long itemId) {
                BookBrowserFragment.getListDialogHelper(BookBrowserFragment.this).updateView(position);
                // A current highlight supplies the reported text. Without one, the text is taken
                // from the layout core instead.
                if (BookBrowserFragment.getCurrentHighLight(BookBrowserFragment.this) != null) {
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    BookBrowserFragment.reportError(fragment, position, BookBrowserFragment.getCurrentHighLight(fragment).summary);
                } else {
                    BookBrowserFragment fragment = BookBrowserFragment.this;
                    BookBrowserFragment.reportError(fragment, position, fragment.layoutCore.getHighlightContent(-1, 0));
                }
            }
        };
        // On dismiss, the error dialog state is reset first and the navigation bar is then hidden
        // again if needed.
        mListDialogHelper.buildDialogSys(getActivity(), itemClickListener, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                BookBrowserFragment.onErrorDialogDismissed(BookBrowserFragment.this);
                BookBrowserFragment.this.closeNavigationBarIfNeeded();
            }
        }).show();
    }

    public static void callShowCatalogWindow(BookBrowserFragment fragment, boolean show) {
        fragment.showCatalogWindow(show);
    }

    public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static long setStartTime(BookBrowserFragment fragment, long time) {
        fragment.startTime = time;
        return time;
    }

    public static boolean checkReaderPaused(BookBrowserFragment fragment) {
        return fragment.isReaderPaused;
    }

    public static ReaderController getReaderController(BookBrowserFragment fragment) {
        return fragment.readerController;
    }

    public static HighLighter getHighLighter(BookBrowserFragment fragment) {
        return fragment.highLighter;
    }

    /**
     * Book data is cleared before exiting, while bookController still refers to the book.
     */
    private void finishReading() {
        if (needClearBookData()) {
            deleteBookData();
        }
        exitReader();
    }

    /**
     * Skipped when tracking is off or no book is open. Content and button are added only when
     * non-null, so absent fields are omitted rather than sent as null.
     */
    private void reportPopupEvent(String eventName, String content, String button) {
        if (SensorsTracker.ENABLED && bookController != null) {
            try {
                JSONObject object = getSensorPageInfo();
                object.put("page", "\u9605\u8bfb\u5668");
                object.put("page_type", "popup_window");
                object.put("page_key", "none");
                object.put("block", "\u5f39\u7a97");
                object.put("position", "none");
                object.put("contents", "none");
                if (content != null) {
                    object.put("content", content);
                }
                if (button != null) {
                    object.put("button", button);
                }
                SensorsTracker.track(eventName, object);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
    }

    /**
     * The highlight is looked up by key id and stored in bookHighLight. An unknown id stops here.
     * The menu is shown only when visibleRect is known, using its top-left and bottom-right
     * corners.
     */
    private final void onHighLightClick(int keyId) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        if ((bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId)) == null) {
            return;
        }
        if (visibleRect != null) {
            TwoPointF point = new TwoPointF();
            point.mPoint1 = new PointF(visibleRect.left, visibleRect.top);
            point.mPoint2 = new PointF(visibleRect.right, visibleRect.bottom);
            showHighlightMenu(point, true, true);
        }
    }

    /**
     * Reports nothing unless a book is open. The book id is turned into a string for the page_key
     * field.
     */
    private void reportChapAdShowEvent(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + bookController + " adId: " + adId);
        BookContent content = bookController;
        if (content != null && content.getBook() != null) {
            String bookId = "" + bookController.getBook().mBookID;
            String bookName = bookController.getBook().mName;
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", bookName);
            map.put("page_key", bookId);
            map.put("cli_res_type", "show");
            map.put("block_type", "ad");
            map.put("block_id", adId);
            BEvent.showEvent(map, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + bookName + " adId: " + adId);
        }
    }

    private void showQuickSearch() {
        // The application context is used for the quick-search window.
        WindowReadQuick quickWindow = new WindowReadQuick(getActivity().getApplicationContext());
        quickWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int windowId) {
                // Only this window's own close ends search highlighting and redraws the page
                // without a full refresh.
                if (quickWindow.getId() == windowId) {
                    BookBrowserFragment.this.layoutCore.exitSearchHighlight();
                    BookBrowserFragment.this.layoutCore.onRefreshPage(false);
                }
            }

            @Override
            public void onOpened(int windowId) {}
        });
        quickWindow.setSearchRectListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null view is treated as a request to close the search bar.
                if (view == null) {
                    quickWindow.close();
                    return;
                }
                int id = view.getId();
                if (com.vellelor.iReaderFree.R.id.search_quick == id) {
                    quickWindow.close();
                    BookBrowserFragment.openSearchWindow(BookBrowserFragment.this);
                } else if (com.vellelor.iReaderFree.R.id.search_next == id
                        && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.resetPageLayout(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoNextPage();
                } else if (com.vellelor.iReaderFree.R.id.search_prev == id
                        && BookBrowserFragment.getSearcher(BookBrowserFragment.this) != null) {
                    BookBrowserFragment.resetPageLayout(BookBrowserFragment.this);
                    BookBrowserFragment.getSearcher(BookBrowserFragment.this).gotoPrevPage();
                }
            }
        });
        mControl.show(900000002, quickWindow);
        // The navigation bar is hidden on the next message loop pass, after the window has been
        // shown.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(BookBrowserFragment.this.getActivity());
            }
        });
    }

    public static void callToggleScreenDirection(BookBrowserFragment fragment) {
        fragment.toggleScreenDirection();
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static void callSaveIdea(BookBrowserFragment fragment, String content, boolean flag1, String remark, boolean flag2, boolean flag3) {
        fragment.saveIdea(content, flag1, remark, flag2, flag3);
    }

    public static boolean setBusy(BookBrowserFragment fragment, boolean busy) {
        fragment.isBusy = busy;
        return busy;
    }

    public static ReaderController setReaderController(BookBrowserFragment fragment, ReaderController controller) {
        fragment.readerController = controller;
        return controller;
    }

    public static void callSaveBookMarks(BookBrowserFragment fragment, ArrayList list) {
        fragment.saveBookMarks(list);
    }

    /**
     * The book is released even when it is null. The bookmark and chapter stores are cleared only
     * when a book item exists.
     */
    private void deleteBookData() {
        BookContent content = bookController;
        BookItem item;
        if (content == null) {
            item = null;
        } else {
            item = content.getBook();
        }
        BookContent.releaseBook(item);
        if (item != null) {
            BookMarkStore.getInstance().delete(item.mBookID);
            ChapterStore.getInstance().delete(item.mBookID);
        }
    }

    private void reportSlideEvent(String eventName, boolean slideLeft) {
        if (!SensorsTracker.ENABLED) {
            return;
        }
        try {
            JSONObject object = getSensorPageInfo();
            object.put("block", "\u9605\u8bfb\u529f\u80fd");
            object.put("page", "\u9605\u8bfb\u5668");
            object.put("position", "none");
            object.put("chapter", startChapterName);
            // -1 means the chapter id was never set, and 1.0 is sent instead. An empty start
            // progress is sent as "0.00%".
            object.put("cid", chapterId == -1.0F ? 1.0 : chapterId);
            object.put("progress", StringUtil.isEmpty(startProgress) ? "0.00%" : startProgress);
            object.put("end_chapter", getCurrentChapterName());
            object.put("end_progress", JNIPaintInfobar.sReadPercent);
            object.put("slide_type", slideLeft ? "\u5de6\u6ed1" : "\u53f3\u6ed1");
            SensorsTracker.track(eventName, object);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * True once the current chapter id reaches or passes the catalog count. For example, with 10
     * catalog entries a current id of 10 counts as the last chapter.
     */
    private boolean isAtLastChapter() {
        return layoutCore.getCatalogCount() <= getCurrentChapterId();
    }

    private final void showLongPressTip() {
        // The stored count is raised before it is compared, so the tip shows on the first three
        // long presses and then never again. Once the limit is passed the count is no longer
        // written.
        int tipCount = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1;
        if (tipCount <= 3) {
            APP.showToast(com.vellelor.iReaderFree.R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", tipCount);
        }
    }

    /**
     * The core's current chapter index is converted through bookController before it is stored.
     * The sub-page index is kept so later code can tell whether the page inside the chapter has
     * changed.
     */
    private void updateChapterIndex() {
        chapterIndex = bookController.toChapterIndex(layoutCore.getChapIndexCur());
        lastSubPageIndex = layoutCore.getChapSubPageIndexCur();
    }
}
