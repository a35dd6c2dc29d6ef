package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import readpanel.BookNoteMenu;
import readpanel.BookPageListener;
import readpanel.BookSession;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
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
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.VIPBookToastView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.ui.window.WindowReadTTS;

import app.analytics.SensorsTracker;
import app.fee.BookBrowserPresenter;
import app.reader.popup.ReadStatLogger;
import readtask.ReadTask;
import readdict.AdCallbackHolder;
import readdict.BookmarkMenu;
import web.Browser;
import webplugin.BookOpener;
import gift.GiftReporter;
import common.ScreenHelper;
import common.StringUtil;
import book.BookContent;
import org.json.JSONException;
import org.json.JSONObject;
import ttsstate.AppState;
import tws.TtsViewListener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements  GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
        JNITokenLoader, BookPageListener, JNIChapterGraphKeywordCallback {

    public View contentView;
    public LayoutCore layoutCore;
    public boolean isSpeechMode;
    public BookContent bookController;
    public Searcher searcher;
    public ReadTask readTask;
    public TWSManager twsManager;
    public BookNoteMenu noteMenu;
    public JNINavigationCallback navigationCallback;
    public BookView bookView;
    public boolean isChapterReady;
    public BookSession autoScrollHelper;
    public FrameLayout rootLayout;
    public VIPBookToastView vipToastView;
    public boolean isFirstLoad;
    public boolean isBookOpened;
    public boolean isPaused;
    public int pageCount;
    public float touchY;
    public boolean isAudioActive;
    public Rect viewRect;
    public boolean isDirty;
    public BookHighLight bookHighLight;
    public boolean hasShownGuide;
    public boolean isFullScreen;
    public BookmarkMenu bookmarkMenu;
    public String bookPath2;
    public AdCallbackHolder adCallbackHolder;
    public boolean isLoading;
    public boolean isLocalBook;
    public IAdView adView;
    public float downX;
    public String bookId;
    public float downY;
    public String pageKey;
    public String bookDetailData;
    public boolean isNightMode;
    public boolean isTwsMode;
    public boolean isScrollMode;
    public ReadHelper readHelper;
    public boolean isVipBook;
    public int currentChapter;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartId = "ad_read_start";
    public String adInsertPageId = "ad_insert_page_new";
    public int chapterIndex3 = -1;
    public String bookType = "";
    public int lastSelectedChap = -1;
    public int lastPageOffset = Integer.MIN_VALUE;
    public int lastPercent = Integer.MIN_VALUE;

    private void bindTwsListener() {
        TWSManager manager = this.twsManager;
        if (manager != null) {
            manager.setViewListener(new TtsViewListener() {
                @Override
                public void onBuyInfoChanged(final String discountDesc, final boolean isShowBuyButton) {
                    // Buy info can arrive off the UI thread, so the TTS window update is posted to
                    // it; nothing happens unless window 900000004 is showing and really is a
                    // WindowReadTTS.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (BookBrowserFragment.this.mControl.isShowing(900000004)) {
                                AbsWindow windowReadTTS = BookBrowserFragment.this.mControl.getWindow(900000004);
                                if (windowReadTTS == null || !(windowReadTTS instanceof WindowReadTTS)) {
                                    return;
                                }
                                WindowReadTTS tTSWindow = (WindowReadTTS) windowReadTTS;
                                tTSWindow.setDiscountDesc(discountDesc);
                                tTSWindow.isShowBuyButton(isShowBuyButton);
                            }
                        }
                    });

                }

                @Override
                public void onCloseMenu() {
                    if (BookBrowserFragment.this.mControl.isShowing(900000004)) {
                        BookBrowserFragment.this.mControl.dissmiss(900000004);
                    }
                }

                @Override
                public void onRefresh() {
                }

                @Override
                public void onStart() {
                    // Starting TTS pauses the reading-duration timer so that listening time is not
                    // counted as reading time.
                    AppState.setTwsState(1);
                    BookBrowserFragment.getReadDuration2(BookBrowserFragment.this).pause();
                }

                @Override
                public void onExit(TWSManager.ExitCode exitCode) {
                    // On exit the duration tracker is pointed at the current book, book type and
                    // chapter before it restarts, so the time that follows is logged against where
                    // TTS stopped.
                    String bookId = String.valueOf(BookBrowserFragment.this.bookController.getBook().mBookID);
                    String cid = String.valueOf(BookBrowserFragment.this.bookController.getChapterIndex());
                    BookBrowserFragment.getReadDuration2(BookBrowserFragment.this).
                            setBookId(bookId).
                            setBookType(BookBrowserFragment.this.bookType).
                            appendChapter(cid);
                    BookBrowserFragment.getReadDuration2(BookBrowserFragment.this).start();
                    AppState.setTwsState(-1);
                    // A CHANGE_MODE exit only switches the playback mode, so the read mode is
                    // kept; every other exit resets it to -1.
                    if (exitCode != TWSManager.ExitCode.CHANGE_MODE) {
                        AppState.setReadMode(-1);
                    }
                }

                /*
                 * Moves the reading position to the given chapter, element and offset;
                 * asks for the chapter to be loaded when no position is found there.
                 */
                @Override
                public String onJumpChapter(int cid, int eid, long offset) {
                    LOG.E("TWS", "jump chapter");
                    if (BookBrowserFragment.this.layoutCore != null) {
                        // The TTS callback numbers chapters from 1 while layoutCore takes 0-based
                        // indices, so cid is decremented here; e.g. cid 5 from TTS looks up layout
                        // chapter 4.
                        cid--;
                        String pos = BookBrowserFragment.this.layoutCore.getTwsParaPosition(cid, offset, eid);
                        if (!StringUtil.isEmpty(pos)) {
                            BookBrowserFragment.this.layoutCore.openPosition(pos, BookBrowserFragment.isActive(BookBrowserFragment.this));
                        } else {
                            if (BookBrowserFragment.this.getHandler() != null) {
                                Message msg = new Message();
                                msg.what = 920039;
                                // Adds the 1 back so the handler receives the same 1-based chapter
                                // number TTS sent; message 920039 asks for that chapter to be
                                // loaded when no paragraph position was found.
                                msg.arg1 = cid + 1;
                                BookBrowserFragment.this.getHandler().sendMessage(msg);
                            }
                            // Runs on the UI thread because this callback can arrive off it, and
                            // the TTS state shown in the views must only be changed from the UI
                            // thread.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookBrowserFragment.updateTtsState(BookBrowserFragment.this, false);
                                }
                            });
                        }
                        // Returns the position string even when it is empty, so the TTS side can
                        // tell whether the jump was applied right away or is waiting for the
                        // chapter load.
                        return pos;
                    } else {
                        // A null return means no layout exists yet and nothing was done.
                        return null;
                    }

                }

                @Override
                public void onRequest(int requestType) {
                }

                @Override
                public void onReady() {
                    // Reports the chapter only while the TTS menu window is closed; the progress
                    // dialog is hidden in either case, and onError hides it too.
                    if (!BookBrowserFragment.this.mControl.isShowing(900000004)) {
                        BookBrowserFragment.notifyChapterIndex(BookBrowserFragment.this, 1);
                    }
                    APP.hideProgressDialog();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onError() {
                    APP.hideProgressDialog();
                }
            });
        }
    }


    /**
     * Replaces any earlier BookSession with a new one built on the root layout; dismissing it
     * clears the speech task.
     */
    private final void showSpeakerPopup(JNIMessageStrs ll_SendLrcWord, Rect itemHeight) {
        this.autoScrollHelper = new BookSession(getActivity(), this.rootLayout, this.bookController);
        this.autoScrollHelper.setListener(new BookSession.Listener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {
                BookBrowserFragment.setSpeechTask(BookBrowserFragment.this, null);
            }
        });
        this.autoScrollHelper.show(ll_SendLrcWord.str1);
    }

    /**
     * Opening the reader settings is delayed by 300 ms, and the system status bar is restored
     * first so the settings screen does not open in the reader's full-screen state.
     */
    private void openMoreSettings() {
        try {
            JSONObject pageJson = getSensorPageInfo2();
            SensorsTracker.trackClick("更多设置", "none", "更多设置", pageJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BookBrowserFragment.this.restoreSystemStatusBar();
                Intent intent = new Intent(BookBrowserFragment.this.getActivity(), ActivityReaderSetting.class);
                intent.putExtra("free_type", BookBrowserFragment.this.isFreeAdModeNotDefault());
                intent.putExtra("is_fine_book", BookBrowserFragment.this.isCurrentModeBlocked());
                intent.putExtra("title", "更多设置");
                intent.putExtra("setting_type", "default");
                // A book counts as local when its id is 0; a missing controller or book counts as
                // not local.
                intent.putExtra("setting_local_book", BookBrowserFragment.this.bookController != null
                        && BookBrowserFragment.this.bookController.getBook() != null
                        && BookBrowserFragment.this.bookController.getBook().mBookID == 0);
                // Request code 17 is the code this fragment uses for results from the settings
                // screen.
                BookBrowserFragment.this.startActivityForResult(intent, 17);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                ReadStatLogger.logMoreSettings(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName3());
            }
        }, 300L);
    }


    /**
     * Builds and shows the highlight popup for the selection at rt. close decides whether closing
     * the popup also clears the selection; idea keeps the current bookHighLight, which otherwise
     * is dropped so a fresh selection is edited.
     */
    private final void showHighlightMenu(TwoPointF rt, boolean close, boolean idea) {
        if (!idea) {
            this.bookHighLight = null;
        }
        final int showWidth = this.bookView.getMeasuredWidth();
        final int showHeight = this.bookView.getMeasuredHeight();
        int dividerSize = Util.dipToPixel(getActivity().getApplicationContext(), 10);
        final int menuHeight = Util.dipToPixel(getActivity().getApplicationContext(), 60);
        int menuGap = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        float menuPaddingX = Util.dipToPixel(getActivity().getApplicationContext(), 5);
        // The vertical offset is half the menu height below the selection's first point; e.g. 60
        // dp at density 2 is 120 px, so a point at y=400 gives 460.
        float menuPaddingY = menuHeight / 2 + rt.mPoint1.y;

        if (Util.dipToPixel(getActivity().getApplicationContext(), 350) <= showWidth) {
            Util.dipToPixel(getActivity().getApplicationContext(), 350);
        }

        int screenWidth = ScreenHelper.getScreenSize()[0];
        int menuWidth = Util.dipToPixel(getActivity().getApplicationContext(), 290);


        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("tg", idea ? "1" : "0");
        BEvent.event("ps_menu", params);


        String bookIdParam = "";
        String bookNameParam = "";
        if (bookController != null && bookController.getBook() != null) {
            bookIdParam = String.valueOf(bookController.getBook().mBookID);
            bookNameParam = bookController.getBook().mName;
        }
        final WindowReadHighlight menu = new WindowReadHighlight(getActivity().getApplicationContext(), rt, bookController != null && bookController.getBook() != null && bookController.getBook().mBookID > 0, bookIdParam, bookNameParam,
                (int) menuPaddingX, (int) menuPaddingY, menuWidth, menuHeight, 0);
        menu.noPaddingTop = true;
        menu.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));

        // -36352 is the default highlight color, used both when no color has been saved and for
        // option 1 of the menu.
        int highlightColor = -36352;
        // An existing highlight shows the rubber (erase) tool and its own color; a new selection
        // shows the rubber only when it overlaps an existing highlight.
        if (this.bookHighLight != null) {
            menu.setShowRubber(true);
            if (this.bookHighLight != null) {
                highlightColor = this.bookHighLight.color;
            }
            menu.setPaintColor(highlightColor);
        } else {
            if (this.layoutCore.isHighlightOverlap(0) || this.layoutCore.isHighlightOverlap(1)) {
                menu.setShowRubber(true);
            }
            highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            menu.setPaintColor(highlightColor);
        }

        if (close) {
            menu.enableFocus();
        } else {
            menu.disableFocus();
        }
        final int finalHighlightColor = highlightColor;
        // This close listener is replaced later by the second setListenerWindowStatus call, which
        // does the same cleanup and also reports when the popup opens.
        menu.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int sn) {
                if (sn == menu.getId()) {
                    //阅读页划线菜单监听删除划线
                    if (close) {
                        // When close is set, the selection picture and highlight mode are cleared
                        // on dismissal, so no handles are left on the page.
                        BookBrowserFragment.getHighLighter(BookBrowserFragment.this).clearPicture();
                        BookBrowserFragment.this.layoutCore.exitHighlight();
                    }
                    // Guide 9527 is tied to this popup, so it is dismissed together with it.
                    if (BookBrowserFragment.getGuideUi(BookBrowserFragment.this) != null && BookBrowserFragment.getGuideUi(BookBrowserFragment.this).getGuideSN() == 9527) {
                        BookBrowserFragment.getGuideUi(BookBrowserFragment.this).dismiss();
                    }
                }
            }
        });

        menu.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int index) {
                // Menu indices: 0 marks, 1 to 4 apply fixed colors, 5 deletes, 6 opens an idea, 7
                // copies, 8 shares, 9 edits a note, 10 handles the dictionary, 11 reapplies the
                // shown color, 12 opens the idea editor with the selected text.
                switch (index) {
                    case 0:
                        BookBrowserFragment.markHighlight(BookBrowserFragment.this);
                        break;
                    case 1:
                        BookBrowserFragment.applyChapterIndex(BookBrowserFragment.this, -36352);
                        break;
                    case 2:
                        BookBrowserFragment.applyChapterIndex(BookBrowserFragment.this, -11093194);
                        break;
                    case 3:
                        BookBrowserFragment.applyChapterIndex(BookBrowserFragment.this, -12408335);
                        break;
                    case 4:
                        BookBrowserFragment.applyChapterIndex(BookBrowserFragment.this, -6004769);
                        break;
                    case 5:
                        BEvent.event("ps_delete");
                        BookBrowserFragment.deleteHighlight(BookBrowserFragment.this);
                        ReadStatLogger.logDelete(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName3());
                        break;
                    case 6:
                        BookBrowserFragment.openIdea(BookBrowserFragment.this);
                        ReadStatLogger.logIdea(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName3());
                        break;
                    case 7:
                        // Copy is refused for books whose controller forbids it; the popup is
                        // closed and nothing is logged.
                        if (BookBrowserFragment.this.bookController != null && !BookBrowserFragment.this.bookController.canCopy()) {
                            APP.showToast(R.string.book_forbiden_copy);
                            BookBrowserFragment.dismissHighlightMenu(BookBrowserFragment.this);
                            return;
                        }
                        BookBrowserFragment.updateBookView(BookBrowserFragment.this);
                        ReadStatLogger.logCopy(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName3());
                        break;
                    case 8:
                        BookBrowserFragment.shareHighlight(BookBrowserFragment.this);
                        ReadStatLogger.logShare(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName3());
                        break;
                    case 9:
                        String noteStr = "";
                        int pos = -1;
                        String remarkStr = "";
                        if (BookBrowserFragment.brightness(BookBrowserFragment.this) != null) {
                            noteStr = BookBrowserFragment.brightness(BookBrowserFragment.this).summary;
                            pos = BookBrowserFragment.brightness(BookBrowserFragment.this).mIdea.noteType;
                            remarkStr = BookBrowserFragment.brightness(BookBrowserFragment.this).remark;
                        } else {
                            noteStr = BookBrowserFragment.this.layoutCore.getHighlightContent(-1, 0);
                        }
                        // When the language setting is on, the note text is converted with
                        // convertStrFanJian mode 1 before the editor opens.
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            noteStr = core.convertStrFanJian(noteStr, 1);

                        }
                        BookBrowserFragment.openNoteEditor(BookBrowserFragment.this, noteStr, remarkStr, pos);
                        break;
                    case 10:
                        int installStatus = WindowReadHighlight.mInstallDictStatus;
                        // Dictionary install status 2 or 3 shows the update dialog and 1 starts
                        // the install; the newest plugin version is saved either way so the update
                        // check can compare against it later.
                        if (installStatus == 3 || installStatus == 2) {
                            BookBrowserFragment.this.showDictUpdateDialog();
                        } else if (installStatus == 1) {
                            BookBrowserFragment.installDictPlugin(BookBrowserFragment.this);
                        }
                        BookBrowserFragment.dismissHighlightMenu(BookBrowserFragment.this);

                        double curDictVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) curDictVersion);
                        BEvent.event("dict");
                        break;
                    case 11:
                        BookBrowserFragment.changeHighlightColor(BookBrowserFragment.this, finalHighlightColor, false);
                        ReadStatLogger.logDelete(BookBrowserFragment.this.getBookIdString(), BookBrowserFragment.this.getBookName3());
                        break;
                    case 12:
                        String selectText = "";
                        if (BookBrowserFragment.brightness(BookBrowserFragment.this) != null) {
                            selectText = BookBrowserFragment.brightness(BookBrowserFragment.this).summary;
                        } else {
                            selectText = BookBrowserFragment.this.layoutCore.getHighlightContent(-1, 0);
                        }
                        if (!TextUtils.isEmpty(selectText)) {
                            // The text handed to the idea editor and to the click event is cut to
                            // its first 100 characters; e.g. a 250-character selection passes only
                            // characters 0 to 99.
                            if (selectText.length() > 100) {
                                selectText = selectText.substring(0, 100);
                            }
                            BookBrowserFragment.openIdeaEditor(BookBrowserFragment.this, false, BookBrowserFragment.getPageKey(BookBrowserFragment.this), BookBrowserFragment.this.bookController.getChapterId() + "", selectText);

                            EventMapData mapData = new EventMapData();
                            mapData.page_type = "reading";
                            mapData.page_key = BookBrowserFragment.getPageKey(BookBrowserFragment.this);
                            mapData.page_name = BookBrowserFragment.this.bookController.getBook() != null ?
                                    BookBrowserFragment.this.bookController.getBook().mName
                                    : "";
                            mapData.cli_res_type = "search";
                            mapData.cli_res_name = selectText;
                            mapData.block_type = "window";
                            mapData.block_name = "划线主题弹窗";
                            mapData.station_uid = "S156522805597359";
                            Util.clickEvent(mapData);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        String selectText = "";
        if (this.bookHighLight != null) {
            selectText = this.bookHighLight.summary;
        } else {
            selectText = this.layoutCore.getHighlightContent(-1, 0);
        }

        // With an empty selection there is nothing to act on, so the selection is cleared and the
        // popup is never shown.
        if (StringUtil.isEmpty(selectText)) {
            clearHighlightSelection();
            return;
        }

        try {
            JSONObject pageJson = getSensorPageInfo2();
            menu.setBaseData(pageJson, selectText);
        } catch (JSONException e) {
            LOG.e(e);
        }
        final String finalSelectText = selectText;

        menu.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int id) {
                if (id == menu.getId()) {
                    BookBrowserFragment.reportEventParams(BookBrowserFragment.this, "popup_Mark_Window", finalSelectText, null);
                }
            }

            @Override
            public void onClosed(int id) {
                if (id == menu.getId()) {
                    //阅读页划线菜单监听删除划线
                    if (close) {
                        BookBrowserFragment.getHighLighter(BookBrowserFragment.this).clearPicture();
                        BookBrowserFragment.this.layoutCore.exitHighlight();
                    }
                    if (BookBrowserFragment.getGuideUi(BookBrowserFragment.this) != null && BookBrowserFragment.getGuideUi(BookBrowserFragment.this).getGuideSN() == 9527) {
                        BookBrowserFragment.getGuideUi(BookBrowserFragment.this).dismiss();
                    }
                }
            }
        });

        menu.setDictListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dictionary buttons carry their type as a numeric tag; an untagged view is
                // ignored. Type 5 uses the dictionary lookup when one is available and the Baike
                // search otherwise, 4 uses Iciba and 3 uses Baike.
                if (v.getTag() == null) {
                    return;
                }
                String tmp = finalSelectText;
                if (tmp == null) {
                    tmp = "";
                }
                int dictType = Integer.parseInt(v.getTag().toString());
                String url = null;
                if (dictType == 5) {
                    if (BookBrowserFragment.getSceneModel(BookBrowserFragment.this) != null
                            && BookBrowserFragment.getSceneModel(BookBrowserFragment.this).getDictionary() != null) {
                        BEvent.event("youdao_inquiry");
                        url = BookmarkMenu.buildSearchUrl(tmp);
                    } else {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(tmp);
                    }
                } else if (dictType == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(tmp);
                } else if (dictType == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(tmp);
                }

                Browser.open(BookBrowserFragment.this.getActivity(), url, false);
                Util.overridePendingTransition(BookBrowserFragment.this.getActivity(), R.anim.options_panel_enter, 0);
            }
        });
        // The popup is shown before the dictionary text and layout parameters are set, so those
        // two calls update a popup that is already showing.
        mControl.show(900000003, menu);

        boolean ret = layoutCore.isStringParticiple(selectText);
        if (isDictModeEnabled() || isDictPluginReady()) {
            boolean isFiveDict = false;
            try {
                // The lowercase form is only for the dictionary lookup; the original selectText
                // has already been passed to setBaseData and the listeners above.
                selectText = selectText.toLowerCase();
            } catch (Throwable e) {
            }
            // The older five-dictionary layout is used when the dictionary switch is off or the
            // loaded plugin is older than version 4.0.
            isFiveDict = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true)
                    || (bookmarkMenu != null && bookmarkMenu.getPlugin() != null && bookmarkMenu.getPlugin().getVersion() < 4.0);
            menu.setDictText(selectText, bookmarkMenu != null ? bookmarkMenu.getDictionary() : null, ret, isFiveDict);
        }

        menu.setParams((int) menuPaddingX, (int) menuPaddingY, menuWidth, menuHeight, rt, showWidth, showHeight, 0, menuGap, dividerSize);
    }

    public static boolean isAudioActive(BookBrowserFragment fragment) {
        return fragment.isAudioActive;
    }

    public static void deleteHighlight(BookBrowserFragment fragment) {
        fragment.removeHighlight();
    }

    public static void releaseTts(BookBrowserFragment fragment) {
        fragment.releaseTtsPlayer();
    }

    public static FragmentPresenter presenterOf(BookBrowserFragment fragment) {
        return fragment.mPresenter;
    }

    public static boolean isSpeechMode(BookBrowserFragment fragment) {
        return fragment.isSpeechMode;
    }

    /**
     * Counts at most three distinct page visits while bookPath2 is set; a visit counts only when
     * its chapter or offset differs from the last one. The MIN_VALUE starting values make sure the
     * first call always counts.
     */
    private void countSearchPage(int chapId, int offset) {
        if (TextUtils.isEmpty(bookPath2) || lastSelectedChap >= 3) {
            return;
        }
        if (chapId != lastPageOffset || lastPercent != offset) {
            lastPageOffset = chapId;
            lastPercent = offset;
            lastSelectedChap++;
        }
    }

    private void addVipToast() {
        vipToastView = new VIPBookToastView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dipToPixel(getActivity(), 226), Util.dipToPixel(getActivity(), 40));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        vipToastView.setLayoutParams(params);
        vipToastView.setVisibility(View.GONE);
        ((ViewGroup) contentView).addView(vipToastView);
    }


    /**
     * Forces the screen to stay on and cancels any pending screen-off runnable, so an earlier
     * timeout cannot turn it off afterwards.
     */
    private final void keepScreenOn() {
        activity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(activity.mOffScreenRunnable);
        }
        activity.setScreenOn();
    }


    /**
     * The bundle gets book details only when a book is loaded; otherwise the gift page opens with
     * an empty bundle. Request code 8457 identifies the result from this page.
     */
    private void openGiftPage() {
        Bundle bundle = new Bundle();
        if (bookController != null && bookController.getBook() != null) {
            if (bookController.getBook() != null) {
                bundle.putString("id", String.valueOf(bookController.getBook().mBookID));
                bundle.putInt("chapterId", bookController.getChapterId());
                bundle.putInt("fromType", 2);
                bundle.putString("name", bookController.getBook().mName);
                GiftReporter.report(String.valueOf(bookController.getBook().mBookID), bookController.getBook().mName);
            }
        }
        if (getActivity() == null) {
            return;
        }
        BookOpener.openPage(true, getActivity(),
                BookOpener.getPluginPath("pluginwebdiff_bookstore2") + "/SendGiftFragment", bundle, 8457, true);
    }
}
