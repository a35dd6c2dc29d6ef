package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.ChapterAdManager;
import book.BookChapterModel;
import book.BookContent;
import bookmark.BookmarkView;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFontList;
import com.torbedor.iReader.voice.entity.Relation;

import download.ChapterDownloadManager;
import download.PageLoader;
import fee.ChapFeeChecker;
import filedownload.FileDownloadManager;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import page.BookPageListener;
import app.reader.popup.ReadPopupManager;
import app.reader.popup.ReadStatLogger;
import app.fee.BookBrowserPresenter;
import relation.BookRelationStore;
import app.tts.TtsController;
import util.StringUtil;
import vip.VipManager;
import voice.RelationHelper;
import webwindow.OnCloseIconClickListener;
import webwindow.ReadStatsManager;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener,
        JNIChapterGraphKeywordCallback {

    public WindowBase bookMenuWindow;
    public LayoutCore layoutCore;
    public BookContent bookController;
    public AbsWindow autoScrollWindow;
    public AbsWindow activeWindow;
    public AbsWindow dialogWindow;
    public ViewGroup contentContainer;
    public ReadPopupManager chapterController;
    public TtsController ttsController;
    public TWSManager twsManager;
    public Dialog loadingDialog;
    public IAdView adView;
    public JNINavigationCallback navigationCallback;
    public ReadMenu_Bar readMenuBar;
    public boolean webMode;
    public boolean isDirty;
    public BookmarkView bookmarkView;
    public Relation voiceRelation;
    public boolean isPaused;
    public boolean isNightMode;
    public boolean isAiMode;
    public int state;
    public int pageCount;
    public float brightness;
    public CommonWindow commonWindow;
    public boolean isLoading;
    public WindowWebView webView;
    public BookHighLight bookHighLight;
    public long startTime;
    public String bookDetailData;
    public boolean hasReachedEnd;
    public WindowBase windowBase;
    public WindowCustomBackgroundTheme backgroundThemeWindow;
    public AbsWindow currentWindow;
    public WindowReadFontList fontListWindow;
    public Activity_BookBrowser_TXT activity;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public int chapterIndex = -1;
    public MotionEvent motionEvent = null;
    public boolean isLoaded = false;
    public boolean isFirstShow = true;
    public boolean drmChecked = false;

    public void showChapterDeleteDialog() {
        // drmChecked is set before the dialog is shown, so the prompt appears at most once per
        // fragment instance even if this method is called again.
        if (drmChecked) {
            return;
        }
        // Only a book with the per-book flag "chapter_content_delete_dialog"+bookId set gets this
        // prompt; the flag is cleared after confirm, or after cancel when the checkbox is ticked,
        // so the prompt is not shown again for that book.
        if (!BookRelationStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId(), false)) {
            return;
        }
        // The dialog controller comes from ActivityBase, so any other host activity cannot show
        // this prompt.
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }
        // The prompt applies only to chapter-model books whose content failed to become ready.
        if (bookController instanceof BookChapterModel && !bookController.isContentReady()) {

            drmChecked = true;
            AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
            ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
            Util.applyAlertDialogCenterMargin(viewGroup);
            TextView mTvTips = (TextView) viewGroup.findViewById(R.id.delete_content_show);
            mTvTips.setText(R.string.read_chap_error_delete_content);
            final CheckBox deleteSourceCheckBox = (CheckBox) viewGroup.findViewById(R.id.delete_source_checkbox);
            deleteSourceCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener runs after the checkbox has toggled itself, so
                    // isChecked() here is the new state; the event is reported only when the box
                    // becomes ticked.
                    if (deleteSourceCheckBox.isChecked()) {
                        reportDeleteContentEvent(BookBrowserFragment.this, "unshow");
                    }
                }
            });
            View checkbox_container = viewGroup.findViewById(R.id.checkbox_container);
            checkbox_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the state is read before it is flipped on the next line, so "not
                    // checked yet" means this click will tick it; both paths report the same tick.
                    if (!deleteSourceCheckBox.isChecked()) {
                        reportDeleteContentEvent(BookBrowserFragment.this, "unshow");
                    }
                    deleteSourceCheckBox.setChecked(!deleteSourceCheckBox.isChecked());
                }
            });


            alertDialogController.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object msg) {
                    // Event code 1 returns without reporting or clearing the flag, so the prompt
                    // can come back on a later fragment instance.
                    if (what == 1) {
                        return;
                    }
                    // Code 11 is the confirm button: the reader is closed first, then the
                    // serialized ".zycp" chapter files for this book are deleted.
                    if (what == 11) {
                        finish();
                        File serialFold = new File(PATH.getSerializedEpubBookDir(getBookId()));
                        if (serialFold.isDirectory()) {
                            FilenameFilter filter = new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return !TextUtils.isEmpty(filename) && filename.endsWith(".zycp");
                                }
                            };
                            // listFiles returns null if the directory cannot be read; the
                            // isDirectory check above is the only guard before iterating.
                            File[] fileChap = serialFold.listFiles(filter);
                            for (File file : fileChap) {
                                file.delete();
                                // serialFold was just confirmed to be a directory, so isFile() is
                                // false here and the folder itself is left in place.
                                if (serialFold.isFile() && serialFold.exists()) {
                                    serialFold.delete();
                                }
                            }

                        }
                        BookRelationStore.getInstance().remove("chapter_content_delete_dialog" + getBookId());
                        reportDeleteContentEvent(BookBrowserFragment.this, "confirm");
                    } else {
                        // Cancel only drops the per-book flag when the "don't show again" checkbox
                        // is ticked; otherwise the prompt may reappear.
                        if (deleteSourceCheckBox.isChecked()) {
                            BookRelationStore.getInstance().remove("chapter_content_delete_dialog" + getBookId());
                        }
                        reportDeleteContentEvent(BookBrowserFragment.this, "cancel");
                    }
                }
            });
            alertDialogController.showDialogSingle(getActivity(), viewGroup, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel), "", APP.getString(R.string.btn_ok), false, true);
        }

    }

    /**
     * 上传阅读任务数据
     */
    public void sendReadTaskData() {
        // New-user task time is accumulated before the ad plugin is asked for read task data, so
        // the plugin sees the up-to-date total.
        accumulateNewUserTaskTime();
        if (adView != null) {
            Bundle bd = new Bundle();
            bd.putString("transact_command", "command_read_task_data");
            adView.transact(bd, null);  // 将数据传输给广告插件
        }
    }

    /**
     * 免费或者限免的书
     */
    public boolean isFreeOrTimeFreeBook() {
        // Null-safe: returns false while the presenter or its free-book record is not yet
        // available.
        return mPresenter != null && mPresenter.freeBookRecord != null && (mPresenter.freeBookRecord.isFreeBook() || mPresenter.freeBookRecord.isTimeFree());
    }

    /**
     * 显示自动滚屏设置提示
     */
    public void showAutoScrollTip() {
        // The tip is counted against the current app update version; on a new version lastOrder
        // defaults to currentOrder, so it starts over.
        int currentOrder = Integer.parseInt(Device.APP_UPDATE_VERSION);
        int lastOrder = SPHelperTemp.getInstance().getInt("AutoScrollNum", currentOrder);
        // Shows the toast at most three times per version. Example: with version 100, stored
        // values 100, 101 and 102 pass and are bumped to 101, 102 and 103; at 103 the check fails.
        // A stored value from an older version is below 100 and never shows.
        if (lastOrder >= currentOrder && lastOrder < currentOrder + 3) {
            SPHelperTemp.getInstance().setInt("AutoScrollNum", ++lastOrder);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    /**
     * 加载到推荐数据回调
     */
    public void onRecommendData(JSONObject jParams, boolean isLoadMore) {
        // A null result means the request failed. On the first load the recommend dialog is
        // dismissed and the book released; on a load-more only a network toast is shown.
        if (jParams == null) {
            if (!isLoadMore) {
                if (chapterController != null) chapterController.dismissRecommendDialog();
                releaseBook();
            } else
                APP.showToast(R.string.tip_net_error);
            return;
        }
        JSONArray books = jParams.optJSONArray("books");
        // A load-more rebinds books into the existing view and returns, so the empty-list release
        // below applies only to the first load.
        if (contentContainer != null && isLoadMore) {
            try {
                // chapterController is not null-checked here; it is assumed to exist whenever
                // contentContainer has been built by a first load.
                chapterController.bindRecommendBooks(contentContainer, books, getBookIdString(), getBookName(), buildSensorPageInfo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // An empty first-load list is handled like a failure: the dialog is dismissed and the book
        // released.
        if (books == null || books.length() == 0) {
            if (chapterController != null) {
                chapterController.dismissRecommendDialog();
            }
            releaseBook();
            return;
        }
        // Each first load replaces the popup manager and the container view it creates.
        chapterController = new ReadPopupManager();
        try {
            contentContainer = chapterController.createRecommendView(getContext(), books, getBookIdString(), getBookName(), new IDefaultFooterListener() {
                @Override
                public void onEvent(int what, Object arg) {
                    // In the recommend view, 12 restores the reading state and 11 asks the
                    // presenter for another batch with isLoadMore set to true.
                    if (what == 12) {
                        reloadReadingState(BookBrowserFragment.this);
                    } else if (what == 11) {
                        ((BookBrowserPresenter) getPresenter(BookBrowserFragment.this)).loadReadRecommend(true);
                        ReadStatLogger.logRecommendChange(getBookIdString(), getBookName());
                    }

                }
            }, buildSensorPageInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The show time is recorded even if building the view threw a JSONException.
        SPHelper.getInstance().setLong("SP_LAST_SHOW_READ_RECOMMEND_TASK_DATE", System.currentTimeMillis());

    }


    public boolean isAdVisibleForFree() {
        // mPresenter is dereferenced without a null check, unlike in isFreeOrTimeFreeBook.
        if (mPresenter.freeBookRecord == null) return false;
        // Ads show for free or time-limited free books only when the global free-ad switch is off
        // and the record is not marked as an asset.
        return isFreeOrTimeFreeBook() && !FreeControl.getInstance().isFreeAd()
                && !mPresenter.freeBookRecord.isAsset();
    }

    public boolean isFreeAdMode() {
        return FreeControl.getInstance().isFreeModeAndShowAd();
    }

    public void showWebWindow(final String strURL) {
        commonWindow = new CommonWindow(getActivity());
        // The window is added hidden (GONE) and registered under id 4 with ReadStatsManager, which
        // is expected to show it; the close icon dismisses it through the same id.
        commonWindow.setSize(3);
        commonWindow.setAnimationListener(windowStatusListener);
        commonWindow.setIClickCloseIconListener(new OnCloseIconClickListener() {
            @Override
            public void onCloseClick() {
                ReadStatsManager.getInstance().dismissWindow(4, getCommonWindow(BookBrowserFragment.this));
            }
        });
        webView = commonWindow.getWebView();
        webView.setmIWbViewProgListener(webViewListener);
        String url = strURL;
        webView.loadUrl(url);
        ReadStatsManager.getInstance().setJsCallbackListener(jsCallbackListener);
        // -1, -1 are MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams lp_common = new FrameLayout.LayoutParams(-1, -1);
        commonWindow.setVisibility(View.GONE);
        getActivity().addContentView(commonWindow, lp_common);
        ReadStatsManager.getInstance().addWindow(4, commonWindow);
    }

    public boolean isWebMode() {
        return webMode;
    }

    public boolean isPatchPage() {
        if (layoutCore != null) {
            return layoutCore.isPatchPageCur();
        }
        return false;
    }

    public boolean isDefaultChapter() {
        String bookId = getCurrentBookId();
        // A book id of "0" is treated as the default chapter; isFreeAdModeNotDefault relies on
        // this.
        return "0".equals(bookId);
    }

    public void checkAndStartDownload() {
        final BookItem book = bookController.getBookItem();
        int mBookId = book.mBookID;
        ReadStatLogger.logDownloadClick(getBookIdString(), getBookName());
        boolean isDown = false;
        //检测是否在下载中
        if (book.mType == 24) {
            isDown = ChapterDownloadManager.getInstance().isDownloading(ChapFeeChecker.getChapterPath(mBookId + ""))
                    || ChapterDownloadManager.getInstance().isDownloading(ChapFeeChecker.getBookPath(mBookId + ""));
        } else {
            isDown = FileDownloadManager.getInstance().isDownloading(book.mFile);
        }
        if (isDown) {
            APP.showToast("正在下载");
            return;
        }
        // Without the download permission the request is made asynchronously, and the download
        // only starts when the reply bundle carries param_result true.
        if (!VipManager.getInstance().hasPermission("type_download")) {
            VipManager.getInstance().requestPermission("type_download", new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle != null && bundle.getBoolean("param_result", false)) {
                        callStartDownload(BookBrowserFragment.this);
                    }
                }
            });
            return;
        }
        startDownload();
    }

    public void showPushPermissionDialog() {
        AlertDialogController alertDialogController = new AlertDialogController();
        String message = getString(R.string.warn_push_permission);
        alertDialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object msg) {
                // 12 is the cancel button: only a click event is logged. 11 opens settings with
                // request code 36866 and logs a "set" click.
                if (what == 12) {
                    if (bookController != null && bookController.getBookItem() != null) {
                        ArrayMap<String, String> pageProperty = new ArrayMap<>();
                        pageProperty.put("page_type", "reading");
                        pageProperty.put("page_name", bookController.getBookItem().mName);
                        pageProperty.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                        pageProperty.put("cli_res_type", "cancel");
                        pageProperty.put("block_type", "window");
                        pageProperty.put("block_name", "禁用提示弹窗");
                        pageProperty.put("block_id", "");
                        pageProperty.put("block_pos", "");
                        PluginRely.clickEvent(pageProperty, true, null);
                    }
                    return;
                }
                // The callback can arrive after the fragment has detached, so it does nothing
                // without an activity.
                if (getActivity() == null) return;
                boolean mConfig = what == 11;
                if (mConfig) {
                    Intent intent = new Intent(getActivity(), ActivityMySetting.class);
                    getActivity().startActivityForResult(intent, 36866);
                    PluginRely.overridePendingTransition();
                    if (bookController != null && bookController.getBookItem() != null) {
                        ArrayMap<String, String> pageProperty = new ArrayMap<>();
                        pageProperty.put("page_type", "reading");
                        pageProperty.put("page_name", bookController.getBookItem().mName);
                        pageProperty.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                        pageProperty.put("cli_res_type", "set");
                        pageProperty.put("block_type", "window");
                        pageProperty.put("block_name", "禁用提示弹窗");
                        pageProperty.put("block_id", "");
                        pageProperty.put("block_pos", "");
                        PluginRely.clickEvent(pageProperty, true, null);
                    }
                }
            }
        });
        alertDialogController.showDialog(getActivity(), message, "", getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);
        // The exposure event is logged right after the dialog is requested, with the same page
        // fields as the click events.
        if (bookController != null && bookController.getBookItem() != null) {
            ArrayMap<String, String> pageProperty = new ArrayMap<>();
            pageProperty.put("page_type", "reading");
            pageProperty.put("page_name", bookController.getBookItem().mName);
            pageProperty.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
            pageProperty.put("cli_res_type", "expose");
            pageProperty.put("block_type", "window");
            pageProperty.put("block_name", "禁用提示弹窗");
            pageProperty.put("block_id", "");
            pageProperty.put("block_pos", "");
            PluginRely.showEvent(pageProperty, true, null);
        }
    }

    public void restoreSystemStatusBar() {
        // The system status bar is restored only on API 18 and 30, and only when the reading
        // config hides it.
        if (Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 30) {
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                activity.showSystemStatusBar();
            }
        }
    }

    /**
     * tts是否在播放
     */
    public boolean isTtsPlaying() {
        return ttsController != null && ttsController.getStatus() == TTSStatus.Play;
    }

    public void updateOnUiThread(boolean enable, int start, int end) {
        // start, end and enable are passed to a UiUpdateTask posted to the UI thread, so callers
        // may use this from any thread.
        IreaderApplication.getInstance().runOnUiThread(new UiUpdateTask(this, start, end, enable));
    }

    /**
     * tts是否可用
     */
    public boolean isTtsAvailable() {
        return ChapterAdManager.getInstance().canUseTts(ttsController, layoutCore, isFreeOrTimeFreeBook());
    }

    public boolean isFreeAdModeNotDefault() {
        return FreeControl.getInstance().isFreeModeAndShowAd() && !isDefaultChapter();

    }

    /**
     * 神策埋点的页面信息
     */
    public JSONObject buildSensorPageInfo() throws JSONException {
        JSONObject sensorPageInfo = getSensorPageInfo();
        if (sensorPageInfo == null) {
            sensorPageInfo = new JSONObject();
        }
        sensorPageInfo.put("book_name", getBookName());
        String chapterName = getChapterName();
        // An empty chapter name is reported as "none" so the field is never blank.
        sensorPageInfo.put("chapter", StringUtil.isEmpty(chapterName) ? "none" : chapterName);
        sensorPageInfo.put("cid", getChapterId());
        sensorPageInfo.put("progress", JNIPaintInfobar.sReadPercent);
        sensorPageInfo.put("tg", getBookType());
        // Book id 0 marks a local book; any other id is a store book.
        sensorPageInfo.put("book_type", getBookId() == 0 ? "本地书" : "书城书");
        return sensorPageInfo;
    }

    public boolean isTtsWindowShowing() {
        if (mControl != null) {
            // 900000004 is the id the TTS window is shown under; onTwsPageChanged dismisses the
            // same id.
            return mControl.isShowing(900000004);
        }
        return false;
    }

    public void resetScrollPosition() {
        if (bookController != null) {
            bookController.setScrollOffset(0.0F, 0.0F);
        }
    }

    /**
     * tts是否暂停中
     */
    public boolean isTtsPaused() {
        return ttsController != null && ttsController.isPaused();
    }

    public void onTwsPageChanged(final int paraIndex, final int chapIndex) {
        // In language mode 1, TWS playback is not started. A pending auto-play flag is cleared;
        // otherwise, in AI mode or when the next chapter is voice-related, TTS is stopped and its
        // window closed. A not-supported toast is shown in every case.
        if (layoutCore.getLanguageMode() == 1) {
            if (twsManager != null) {
                if (twsManager.isAutoPlay) {
                    twsManager.isAutoPlay = false;
                } else if (isAiMode || RelationHelper.getInstance().isRelated(voiceRelation, 1, layoutCore.getPageMaxChapterIndex() + 1)) {
                    clearBookRelationData(3);
                    ttsController.stopAndNotify(BID.TTSStopBy.notRecord, true);
                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }
                }
            }
            String res = getString(isAiMode ? R.string.tws_not_support_fanti_AI : R.string.tws_not_support_fanti);
            APP.showToast(res);
            return;
        }
        // twsManager is used unchecked from here on, although the branch above allows it to be
        // null.
        String twsId = twsManager.getBookId();
        // A missing or "0" TWS book id is replaced with this book's id before playback starts.
        if (TextUtils.isEmpty(twsId) || TextUtils.equals("0", twsId)) {
            twsManager.setBookIdFromString(getBookIdString());
        }
        twsManager.setPendingPosition(1);
        twsManager.startTwsPlayback(paraIndex, chapIndex);
    }

    public void showDictUpdateDialog() {
        String dlgMsg = getString(R.string.dict_dlg_has_update_message);
        String dlgTitle = getString(R.string.ask_tital);
        APP.showDialog_custom(dlgTitle, dlgMsg, R.array.alert_btn_tip_update_tts, new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object arg) {

                if (what == 1) {
                    return;
                }
                if (what == 11) {
                    //跳转到dict插件页面
                    Plugin.startPluginDICT(getActivity());
                }
            }
        }, true, null);
    }

    /**
     * Returns 0 when no book is loaded; callers read 0 as a local or unknown book.
     */
    public int getBookId() {

        if (bookController != null && bookController.getBookItem() != null) {
            return bookController.getBookItem().mBookID;
        }
        return 0;
    }

    public String getBookIdString() {
        if (bookController != null && bookController.getBookItem() != null) {
            return String.valueOf(bookController.getBookItem().mBookID);
        }
        return "0";
    }

    public String getBookName() {
        if (bookController != null && bookController.getBookItem() != null) {
            return bookController.getBookItem().mName;
        }
        return "";
    }


    /**
     * Returns -1 when no book is loaded.
     */
    public int getBookType() {
        if (bookController != null && bookController.getBookItem() != null) {
            return bookController.getBookItem().mType;
        }
        return -1;

    }

    /**
     * Collects the bottom views of every open menu window; returns null instead of an empty list
     * when none has one.
     */
    public ArrayList<View> getBottomViews() {
        ArrayList<View> views = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getBottomView() != null) {
            views.add(readMenuBar.getBottomView());
        }
        if (windowBase != null && windowBase.getBottomView() != null) {
            views.add(windowBase.getBottomView());
        }
        if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null) {
            views.add(autoScrollWindow.getBottomView());
        }
        if (activeWindow != null && activeWindow.getBottomView() != null) {
            views.add(activeWindow.getBottomView());
        }
        if (backgroundThemeWindow != null && backgroundThemeWindow.getBottomView() != null) {
            views.add(backgroundThemeWindow.getBottomView());
        }
        if (currentWindow != null && currentWindow.getBottomView() != null) {
            views.add(currentWindow.getBottomView());
        }
        if (dialogWindow != null && dialogWindow.getBottomView() != null) {
            views.add(dialogWindow.getBottomView());
        }
        if (bookMenuWindow != null && bookMenuWindow.getBottomView() != null) {
            views.add(bookMenuWindow.getBottomView());
        }
        if (fontListWindow != null && fontListWindow.getBottomView() != null) {
            views.add(fontListWindow.getBottomView());
        }
        if (views.size() <= 0) {
            return null;
        }
        return views;
    }

    public PageLoader.PageDataInfo getPageDataInfo() {
        if (bookmarkView != null) {
            return bookmarkView.getPageDataInfo();
        }
        return null;
    }

}
