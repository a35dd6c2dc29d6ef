package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;

import readpage.BookPageListener;

import chapterfee.ChapterTokenTask;
import chapterfee.DownloadManager2;
import chapterfee.DownloadManager3;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.report.report.ReportField;

import adcallback.AdCallbackHolder;

import java.util.Iterator;
import java.util.Map;

import bookcontent.BookContent;

import app.fee.BookBrowserPresenter;

import app.readtime.ReadTimeDataSource;
import app.reward.bridge.RewardBridge;
import pageevent.PageEvent;
import shelfad.BookshelfAdHelper;
import bookreport.BookFileChecker;
import bookreport.BookReporter;
import reportsend.ReportSender;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
    implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
    JNITokenLoader,
    JNIChapterGraphKeywordCallback, BookPageListener {
        public BookContent bookController;
        public ConfigChanger configChanger;

        public int lastChapterId;

        public boolean isNightMode;
        public float brightness;

        public boolean needsRefresh;

        public TWSManager twsManager;
        public boolean bookOpened;
        public boolean isFinished;
        public boolean hasAd;
        public boolean isAdLoaded;
        public boolean isLoadingMore;
        public boolean isFontChanging;
        public String adPosId;
        public String bookPath;
        public boolean hasReported;
        public Bundle savedState;
        public LayoutCore layoutCore;
        public JNINavigationCallback navigationCallback;
        public WindowCustomBackgroundTheme backgroundThemeWindow;
        public AbsWindow secondaryWindow;
        public AbsWindow dialogWindow;
        public WindowBase windowBase;
        public long lastAdShownTime;

        public boolean isDirty;
        public boolean isMenuLocked = false;
        public boolean isBlocked = false;
        public String bookType = "";
        public ArrayMap<String, String> extraParams = new ArrayMap<>();
        public AdCallbackHolder adCallbackHolder;
        public String adReadStartKey = "ad_read_start";
        public ArrayMap<String, String> adExtraParams = new ArrayMap<>();
        public BookshelfAdHelper bookshelfAdHelper;
        public DelayedEnableRunnable autoReadTask;
        public RectF adImageRect;

        /**
        * 亮度是否被手动调节过
        */
        public boolean brightnessChanged = false;

        private void showBrightWindow(final WindowReadBright window) {
            window.isImmersive = isImmersive2();
            window.setListenerWindowStatus(new ListenerWindowStatus() {
                    @Override
                    public void onOpened(int code) {}

                    @Override
                    public void onClosed(int code) {
                        SystemBarUtil.closeNavigationBar(getActivity());
                    }
            });

            final float curBrightness;
            boolean isAuto;
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {// 夜间模式
                isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                curBrightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
            } else {// 白天模式
                isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                curBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
            }
            // The brightness is stored as a fraction and the window works in whole percent: range
            // 100, step 10. A stored 0.45 shows as 45.
            window.init(100, 10, (int)(curBrightness * 100), 1, isAuto);
            // The general config's night flag follows the theme name, not isNightMode(), so a
            // theme starting with "theme_bg_yejian" counts as night here.
            boolean nightMode = (ConfigMgr.getInstance().getReadConfig().mUseTheme).startsWith("theme_bg_yejian");
            ConfigMgr.getInstance().getGeneralConfig().changeNight(nightMode);
            // The current theme is recorded as the read style only in day mode, so the night theme
            // never replaces the remembered day style.
            if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
            }

            window.setListenerBright(new ListenerBright() {
                    @Override
                    public void onChangeBright(float brightness) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            // The slider reports percent and config keeps a fraction, so 60 is
                            // stored as 0.6. Moving it by hand always turns off auto brightness
                            // for the active mode.
                            configChanger.neightBrightnessTo(brightness / 100);
                            configChanger.enableNeightAutoBrightness(false);
                            // After auto was just disabled, the window's system switch is synced
                            // from config so it shows off.
                            window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                        } else {
                            configChanger.brightnessTo(brightness / 100);
                            configChanger.enableAutoBrightness(false);
                            window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                        }
                        window.setEnableSysBright(false);

                        // This flag is read and cleared when the new brightness window closes, so
                        // one click event is sent per adjustment session.
                        BookBrowserFragment.setBrightnessChanged(BookBrowserFragment.this, true);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("val", String.valueOf(brightness));
                        BEvent.event("bkmu0702", map);

                        BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    }

                    @Override
                    public void onSwitchNight(boolean isNight) {
                        configChanger.enableNightMode(isNight, bookController.getNightModeParam());

                        ArrayMap<String, String> map2 = new ArrayMap<>();
                        map2.put("tg", isNight ? "1" : "0");
                        // 夜间模式开关
                        BEvent.event("bkmu0701", map2);
                    }

                    @Override
                    public void onSwitchSys(boolean isAuto) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.enableNeightAutoBrightness(isAuto);
                        } else {
                            configChanger.enableAutoBrightness(isAuto);
                        }
                        // Turning auto on hands brightness to the system setting; turning it off
                        // reapplies the stored config value.
                        if (isAuto) {
                            BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setBrightnessToSystem();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", "1");
                            BEvent.event("bkmu0703", map);
                        } else {
                            BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setBrightnessToConfig();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", "0");
                            BEvent.event("bkmu0703", map);
                        }
                    }

                    @Override
                    public void onSeekBright(float brightness) {
                    }
            });

            window.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayMap<String, String> tmap = new ArrayMap<>();
                        // The event records the state being switched to, which is the inverse of
                        // the current protect-eyes flag.
                        tmap.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                        tmap.put("pos", "2");
                        BEvent.event("mu05080101", tmap);
                        Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                        // This reads the flag after the change call, so the icon reflects the new
                        // state, assuming that call updates the config at once.
                        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                            window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                        } else {
                            window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#666666");
                        }
                    }
            });

            window.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The window is dismissed before the settings screen starts so it does not
                        // stay over the reader on return.
                        mControl.dissmiss(window.getId());
                        APP.startActivity(new Intent(getActivity(), ActivitySettingProtectEyes.class));
                        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                        // Returning false does not consume the long press, so a normal click may
                        // still follow.
                        return false;
                    }
            });

        }

        public static void callUpdateReadState(BookBrowserFragment fragment) {
            fragment.updateReadState();
        }

        public static FragmentPresenter getPresenter(BookBrowserFragment fragment) {
            return fragment.mPresenter;
        }

        public static void callRefreshMenuState(BookBrowserFragment fragment) {
            fragment.refreshMenuState();
        }

        public static FragmentPresenter getFragmentPresenter(BookBrowserFragment fragment) {
            return fragment.mPresenter;
        }

        public static BookshelfAdHelper getBookshelfAdHelper(BookBrowserFragment fragment) {
            return fragment.bookshelfAdHelper;
        }

        /**
         * Returns the value it set, so a call can be used inline.
         */
        public static boolean setBrightnessChanged(BookBrowserFragment fragment, boolean changed) {
            fragment.brightnessChanged = changed;
            return changed;
        }

        private boolean checkExitReward() {
            // No exit reward prompt before a book is open or while the default chapter is showing;
            // false lets the caller continue its normal exit.
            if (!bookOpened) {
                return false;
            }
            if (isDefaultChapter()) {
                return false;
            }
            //检查阅读任务
            ReadTimeBean readTimeBean = ReadTimeDataSource.getInstance().getReadTimeBean();
            // Today's stored reading time plus the current session's time; both come from the same
            // ReadTimeBean, so the sum is in that bean's unit.
            int readTime = readTimeBean.getTodayReadTime() + readTimeBean.getCurReadTime();
            Bundle readTaskInfo = RewardBridge.getReadTaskInfo();
            //当前任务金币数
            int curTaskCoin = -1;
            //当前任务时长
            int curTaskTime = -1;
            if (readTaskInfo != null) {
                //当前任务金币数
                curTaskCoin = readTaskInfo.getInt("param_cur_task_coin", -1);
                //当前任务时长
                curTaskTime = readTaskInfo.getInt("param_cur_task_time", -1);
            }
            LOG.E("退出阅读", "金币数 " + curTaskCoin);
            LOG.E("退出阅读", "今天阅读时长 " + readTime);
            LOG.E("退出阅读", "阅读任务完成时间 " + curTaskTime);
            // The exit prompt is only offered when more than 60000 ms (one minute) have passed
            // since lastAdShownTime, so it never follows an ad shown within the last minute.
            if (System.currentTimeMillis() - lastAdShownTime > 60000L) {
                //当前阅读时长达到要求，差5秒时
                if (curTaskTime > 0 && curTaskCoin > 0 && (readTime + 5 >= curTaskTime)) {
                    showFooterDialog(curTaskTime - readTime, curTaskCoin);
                    return true;
                }
            }
            return false;

        }

        private PageEvent findLayout(String key) {
            Map<String, PageEvent> layouts = ConfigMgr.getInstance().getLayouts();
            Iterator<Map.Entry<String, PageEvent>> it = layouts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, PageEvent> entry = it.next();
                PageEvent value = entry.getValue();
                // Layouts are matched by PageEvent.name, not map key. The first match in iteration
                // order wins, and null means none. key must not be null.
                if (key.equals(value.name)) {
                    return value;
                }
            }
            return null;
        }

        /**
         * All three must hold: a holder exists, the dict plugin meta file is present, and the
         * holder reports it installed. The null check comes first so isInstall is never called on
         * null.
         */
        private boolean isDictPluginReady(){
            return adCallbackHolder != null &&
                    FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                    && adCallbackHolder.isInstall(0d, false);
        }

        private final void openBook(int bookID, int chapterId) {
            openBookAt(bookID, chapterId, true);
        }

        private void showBrightWindowNew() {

            final WindowReadBrightNew window = new WindowReadBrightNew(getActivity());
            // Kept as the current dialog until onClosed clears it with setDialogWindow(null).
            dialogWindow = window;
            window.isImmersive = isImmersive2();
            window.setListenerWindowStatus(new ListenerWindowStatus() {
                    @Override
                    public void onOpened(int code) {}

                    @Override
                    public void onClosed(int code) {
                        SystemBarUtil.closeNavigationBar(getActivity());
                        // One click event summarizes the whole session, with the mode at close
                        // time; the flag is cleared first so the next opening starts clean.
                        if (BookBrowserFragment.isBrightnessChanged(BookBrowserFragment.this)) {
                            BookBrowserFragment.setBrightnessChanged(BookBrowserFragment.this, false);
                            Map<String, String> map = new ArrayMap<String, String>();
                            map.put("bar", "mutil");

                            map.put("page_type", "reading");
                            map.put("cli_res_type", "change_brightness");
                            map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                            map.put("book_type", bookType);
                            //点击事件
                            BEvent.clickEvent(map, true, null);
                        }
                        BookBrowserFragment.setDialogWindow(BookBrowserFragment.this, null);
                    }
            });

            final float curBrightness;
            boolean isAuto;
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {// 夜间模式
                isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                curBrightness = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
            } else {// 白天模式
                isAuto = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                curBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
            }
            // Same 100/10 percent setup as the older window, with an extra true flag for this
            // variant.
            window.init(100, 10, (int)(curBrightness * 100), 1, isAuto, true);
            boolean nightMode = (ConfigMgr.getInstance().getReadConfig().mUseTheme).startsWith("theme_bg_yejian");
            ConfigMgr.getInstance().getGeneralConfig().changeNight(nightMode);
            if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
            }

            window.setListenerBright(new ListenerBright() {
                    @Override
                    public void onChangeBright(float brightness) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.neightBrightnessTo(brightness / 100);
                            configChanger.enableNeightAutoBrightness(false);
                        } else {
                            configChanger.brightnessTo(brightness / 100);
                            configChanger.enableAutoBrightness(false);
                        }

                        BookBrowserFragment.setBrightnessChanged(BookBrowserFragment.this, true);
                        ArrayMap<String, String> map = new ArrayMap<>();
                        map.put("val", String.valueOf(brightness));
                        BEvent.event("bkmu0702", map);

                        BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setBrightnessToConfig();
                    }

                    @Override
                    public void onSwitchNight(boolean isNight) {
                        configChanger.enableNightMode(isNight, bookController.getNightModeParam());

                        ArrayMap<String, String> map2 = new ArrayMap<>();
                        map2.put("tg", isNight ? "1" : "0");
                        // 夜间模式开关
                        BEvent.event("bkmu0701", map2);
                    }

                    @Override
                    public void onSwitchSys(boolean isAuto) {
                        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                            configChanger.enableNeightAutoBrightness(isAuto);
                        } else {
                            configChanger.enableAutoBrightness(isAuto);
                        }
                        if (isAuto) {
                            BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setBrightnessToSystem();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", "1");
                            BEvent.event("bkmu0703", map);
                        } else {
                            BookBrowserFragment.getBrowserActivity(BookBrowserFragment.this).setBrightnessToConfig();
                            ArrayMap<String, String> map = new ArrayMap<>();
                            map.put("tg", "0");
                            BEvent.event("bkmu0703", map);
                        }
                    }

                    @Override
                    public void onSeekBright(float brightness) {
                    }
            });

            // 900000001 is the id this window is shown under in mControl.
            mControl.show(900000001, window);

        }

        public static void callHandleAction(BookBrowserFragment fragment, int action) {
            fragment.handleAction(action);
        }

        public static AbsWindow setSecondaryWindow(BookBrowserFragment fragment, AbsWindow window) {
            fragment.secondaryWindow = window;
            return window;
        }

        public static void callLoadChapter(BookBrowserFragment fragment, int bookID, int chapterID, boolean read) {
            fragment.loadChapter(bookID, chapterID, read);
        }

        public static FragmentPresenter fetchPresenter(BookBrowserFragment fragment) {
            return fragment.mPresenter;
        }

        public static void callUpdateToolbar(BookBrowserFragment fragment, boolean show) {
            fragment.updateToolbar(show);
        }

        public static boolean isBlocked(BookBrowserFragment fragment) {
            return fragment.isBlocked;
        }

        private final void openBookAt(final int bookID, final int chapterID, boolean read) {
            TWSManager manager = twsManager;
            // The TWS manager is notified of the chapter change first, even when opening later
            // stops early on the no-network or cached path.
            if (manager != null) {
                manager.onChapterChange(chapterID, true);
            }
            // The opening dialog only appears when a book is already open, for example when
            // switching chapters. Cancelling it sets hasReported, which keeps later open-failure
            // reporting from being sent for that attempt.
            if (bookOpened) {
                // Reset before each new open so a failure of this attempt can be reported again.
                hasReported = false;

                showProgressDialog(getResources().getString(R.string.opening_tip), new DownloadManager2.FeeCancelCallback() {

                        @Override
                        public void onCancel(Object obj) {
                            BookBrowserFragment.setHasReported(BookBrowserFragment.this, true);
                            super.onCancel(obj);
                        }
                }, null);
            }
            // The book id is written before any early return, so both the no-network and cached
            // branches leave the book item pointing at the requested book.
            bookController.getBookItem().mBookID = bookID;
            // -1 from getNetTypeImmediately is treated as no network. The progress dialog is
            // closed, page state 6 is shown, and message 405 carries the chapter id to the handler
            // before giving up without a token request.
            if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
                hideProgressDialog();
                refreshPage(6);
                Message msg = new Message();
                msg.what = 405;
                msg.arg1 = chapterID;
                getHandler().sendMessage(msg);
                // mPresenter may be null here, so the coin countdown is only stopped when a
                // presenter exists.
                if (mPresenter != null) {
                    mPresenter.updateCoinCountDownState(false);
                }
                return;
            }
            // For a fee book only a repeat request for the chapter last tried counts as cached;
            // for other books the isFinished flag alone decides. Reaching this branch means no
            // token is requested and the current content is shown as is.
            boolean isCacheChapter = isFeeBook() ? lastChapterId == chapterID : isFinished;
            if (isCacheChapter) {
                hideProgressDialog();
                refreshPage(8);
                Message msg = new Message();
                msg.what = 405;
                msg.arg1 = chapterID;
                getHandler().sendMessage(msg);
                // Failure details are only reported when the book file passes the checker. Without
                // it, the cached branch returns silently.
                if (BookFileChecker.isValid(bookPath)) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("book_id", String.valueOf(bookID));
                    map.put("bookPath", bookPath);
                    ZLError zlError;
                    // A fee book reports the engine's last error plus the chapter id. Other books
                    // report the open error.
                    if (isFeeBook()) {
                        zlError = layoutCore.getLastError();
                        map.put("serialized_epub_mark", String.valueOf(1));
                        map.put("chapter_id", String.valueOf(chapterID));//章节ID
                    } else {
                        zlError = layoutCore.getOpenError();
                    }
                    if (zlError != null) {
                        map.put("scene_reason_code", String.valueOf(zlError.code));//场景原因码
                        String errorMsg = zlError.toString();
                        // For fee books the message joins both engine errors and adPosId. A null
                        // open error becomes an empty segment rather than "null".
                        if (isFeeBook()) {
                            errorMsg = "getLastError=" + errorMsg + " ; getOpenError=" + (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString()) + " ; " + adPosId;
                        }
                        map.put("error_msg", errorMsg);//场景原因描述
                    }
                    map.put("scene_reason", String.valueOf(3));
                    // "0" means the book was already open, and the report goes through
                    // BookReporter. "1" means a first open, and the report is sent as an OPEN_BOOK
                    // event.
                    map.put("isOpenBook", bookOpened ? "0" : "1");
                    if (bookOpened) {
                        BookReporter.getInstance().report(map);
                    } else {
                        ReportSender.send(ReportField.OPEN_BOOK, map);
                    }

                }
                return;
            }
            // A trace line goes into the reporter's log before the token request, so a later
            // failure report can be matched to this chapter.
            BookReporter.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId=" + bookID + ",chapter=" + chapterID);
            //获取章节token
            ChapterTokenTask task = new ChapterTokenTask(bookID, chapterID, read);
            // The token request is asynchronous; DrmCallback gets the chapter and book ids so the
            // reply can be tied back to this request.
            DownloadManager3.getInstance().requestToken(task, new DrmCallback(this, chapterID, bookID));
        }
    }
