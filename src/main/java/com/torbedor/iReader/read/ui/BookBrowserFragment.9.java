package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;

import b9.BookNoteMenu;
import b9.BookOpener;
import b9.BookPageListener;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.chaprec.ChapterRec;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import d3.LocalVideoConfig;

import e3.Browser;

import e8.WebJumper;

import app.analytics.BookJumper;
import app.analytics.UPlusReporter;

import k8.BookContent;
import k8.ChapterPage;

import footer.recommend.ChapterFooterRec;

import o5.BookshelfAdHelper;

import s2.AdStatistics;

import t8.AppState;

import app.fee.BookBrowserPresenter;

import x6.IdeaDialog;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> 
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookPageListener,
        JNIChapterGraphKeywordCallback {
    public boolean autoFlag;
    public LayoutCore layoutCore;
    public boolean addedToBookshelf;
    public BookContent bookController;
    public HighLighter highLighter;
    public boolean isAdShowing;
    public Searcher searcher;
    public boolean hasPendingTurnPageEnable;
    public GalleryManager galleryManager;
    public ReadDuration readDuration;
    public boolean isBookLoaded;
    public BookNoteMenu bookLoader;
    public BookOpener bookOpener;
    public JNIDividePageCallback dividePageCallback;
    public JNINavigationCallback navigationCallback;
    public IAdPosManager adPosManager;
    public ChapterFooterRec recommendHelper;
    public boolean isAudioLoaded;
    public IdeaDialog bottomMenu;
    public BookshelfAdHelper bookshelfAdHelper;
    public boolean isBookReady;
    public boolean isNightMode;
    public boolean downloadDone;
    public int pageCount;
    public float brightness;
    public boolean isFirstStart;
    public boolean isPaused;
    public boolean isFirstPause;
    public Rect visibleRect;
    public BookHighLight bookHighLight;
    public long startTime;
    public boolean isHighLightMode;
    public boolean volumeFlag;
    public String adId;
    public String bookId;
    public boolean sysVolumeFlag;
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public Time currentTime = new Time();
    public MotionEvent lastMotionEvent = null;
    public boolean isFirstInto = true;
    public int selectedIndex = -1;

    private void showHighlightNoteDialog() {
        long ideaId;
        if (bookHighLight == null) {
            // With no highlight selected, the current selection is saved with the stored colour,
            // or the default -36352 if none is stored. startTime records the new row id.
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
            ideaId = bookController.saveHighlight(null, color);
            startTime = ideaId;
        } else {
            ideaId = bookHighLight.id;
        }

        TaskMgr.getInstance().addFeatureTask(16);
        // The highlight is always read back from the database by id so the dialog shows the stored
        // summary and remark.
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(ideaId);

        clearHighlightState(true);

        // This check also passes on startTime > 0 when the lookup returned null, and the fields
        // read just below would then throw. It sits after clearHighlightState, so the selection is
        // already cleared on both branches.
        if (bookHighLight != null || startTime > 0) {
            String remark = bookHighLight.remark;
            String summary = bookHighLight.summary;
            // With the language option on, the summary is converted between simplified and
            // traditional script before it is shown.
            if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                if (!TextUtils.isEmpty(summary)) {
                    summary = core.convertStrFanJian(summary, 1);
                }
            }
            // A new note with no remark takes the global "only for self" setting; an existing
            // remark keeps its own privacy flag.
            boolean isPrivate = TextUtils.isEmpty(remark) ? ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself
                    : bookHighLight.isPrivate();
            boolean ACTBookFlag = (bookController != null && bookController.getBookItem() != null && bookController.getBookItem().mBookID > 0) ? true
                    : false;

            Bundle bundle = IdeaDialog.buildArguments(summary, remark, isPrivate, ACTBookFlag);
            saveBookInfo(bundle);

            // Captured for the callback so it can tell a new note from an edit of an existing one.
            final boolean remarkEmpty = remark == null ? true : remark.length() == 0;
            bottomMenu = new IdeaDialog(getActivity(), new IdeaDialog.IdeaCallback() {
                @Override
                public void onSave(String summa, String id, boolean scopePrivate) {
                    showSummaryDialog(BookBrowserFragment.this, summa, scopePrivate, remark, isPrivate, remarkEmpty);
                    showChapterPosition(BookBrowserFragment.this, summa, id, scopePrivate);

                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put("bid", getBookIdString());
                    params.put("cid", String.valueOf(getCurrentChapterId()));
                    // The type is recorded as "shuzhai" when page turning is enabled and "xiangfa"
                    // otherwise.
                    params.put("type", isPageTurnEnabledOf(BookBrowserFragment.this) ? "shuzhai" : "xiangfa");
                    params.put("scope", scopePrivate ? "private" : "all");
                    BEvent.event("cpl_xiangfa", params);

                }
            }, bundle);
            bottomMenu.show();
        } else {
            APP.showToast(R.string.add_bookNote_isExist);
        }

    }

    private void handleCallbackMessage(final JNIMessageStrs triple) {
        // Each handler below reads the book item and the opener, so the message is dropped until
        // both exist.
        if (bookOpener == null || bookController == null || bookController.getBookItem() == null) {
            return;
        }
        if (!TextUtils.isEmpty(triple.str1)) {
            final int position = bookController.getChapterIndex();
            // "fee_reload" is checked before the presenter hook, so after a purchase the chapter
            // always reloads, even if the presenter would handle the action.
            if ("fee_reload".equals(triple.str1)) {
                mPresenter.refreshChapterAfterBuy(String.valueOf(bookController.getBookItem().mBookID), position);
                return;
            }

            // The presenter gets the first pick of every action with a one-based chapter number,
            // 'position + 1'. A true result stops the local handlers below, so a presenter that
            // claims "chapter_order" or similar hides them.
            if (mPresenter.handleAction(triple.str1, position + 1)) {
                return;
            }

            // 章节购买
            if ("chapter_order".equals(triple.str1)) {
                loadChapter(bookController.getBookItem().mBookID, position, AppState.isEnabled());

                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("page_type", "reading");
                params.put("page_name", String.valueOf(bookController.getBookItem().mName));
                params.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                params.put("cli_res_type", "buy_chapter");
                params.put("cli_res_name", "购买本章");
                params.put("block_type", "inset_page");
                params.put("block_name", "章节插页");
                BEvent.clickEvent(params, true,null);
                return;
            }

            // 批量购买
            if ("batch_order".equals(triple.str1)) {
                // Batch purchase jumps to position 0 and clears downloadDone so the download state
                // starts again.
                jumpToPosition(0);
                downloadDone = false;

                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("page_type", "reading");
                params.put("page_name", String.valueOf(bookController.getBookItem().mName));
                params.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                params.put("cli_res_type", "buy_batch");
                params.put("cli_res_name", "批量购买");
                params.put("block_type", "inset_page");
                params.put("block_name", "章节插页");
                BEvent.clickEvent(params, true,null);
                return;
            }

            if ("ad_button_href".equals(triple.str1)) {
                if (BookBrowserPresenter.feeOrders != null && BookBrowserPresenter.feeOrders.size() > 0) {
                    // Fee orders are keyed by the book id and the one-based chapter number joined
                    // as text. Book 123 at index 4 gives "1235". Different pairs can join to the
                    // same key, for example book 12 chapter 35 and book 123 chapter 5.
                    ReadOrder order = BookBrowserPresenter.feeOrders.get(String.valueOf(bookController.getBookItem().mBookID) + (position + 1));
                    if (order != null && order.mFeePreInfo!= null && order.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(order.mFeePreInfo.mAdInfo.mUrl)) {
                        Browser.open(order.mFeePreInfo.mAdInfo.mUrl,"");
                    }
                }
                return;
            }

            if ("recharge_options_href".equals(triple.str1)) {
                if (BookBrowserPresenter.feeOrders != null && BookBrowserPresenter.feeOrders.size() > 0) {
                    ReadOrder order = BookBrowserPresenter.feeOrders.get(String.valueOf(bookController.getBookItem().mBookID) + (position + 1));
                    if (order != null && order.mFeePreInfo != null && order.mFeePreInfo.mRechargeInfo != null && !TextUtils.isEmpty(order.mFeePreInfo.mRechargeInfo.mUrl)) {
                        Intent feeIntent = new Intent(getActivity(), ActivityFee.class);
                        feeIntent.putExtra("start_from", 1);
                        feeIntent.putExtra("feeUrl", order.mFeePreInfo.mRechargeInfo.mUrl);
                        // Request code 4096 marks this recharge flow when the result comes back.
                        startActivityForResult(feeIntent, 4096);
                        Util.overridePendingTransition(getActivity(),
                                R.anim.slide_in_bottom_500, 0);
                    }
                }
                return;
            }

            // 章末激励视频
            if ("chap_footer_video://".endsWith(triple.str1)) {
                Callback callback = new Callback() {
                    @Override
                    public void onReply(Bundle reply, Object... objects) {
                        // The ad result can come back after the screen closes, so it checks for
                        // that before touching the reader.
                        if (!isFinishing() && getActivity() != null && bookController != null && reply != null) {
                            if (reply.getBoolean("reward_video_success", false)) {
                                if (getCoverView(BookBrowserFragment.this) != null) {
                                    getCoverView(BookBrowserFragment.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Integer.MIN_VALUE is a value no chapter index can
                                            // take, so after a rewarded video no chapter matches
                                            // the marker.
                                            if (bookController instanceof ChapterPage) {
                                                ((ChapterPage) bookController).videoFreeChapter = Integer.MIN_VALUE;
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                            setLayoutMode(bookController.getChapterIndex());
                            IreaderApplication.getInstance().getHandler()
                                    .post(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The post can run after the fragment is detached, so
                                            // it checks for the activity and swallows layout
                                            // errors rather than crashing.
                                            if (BookBrowserFragment.this.getActivity() != null) {
                                                try {
                                                    layoutCore.reloadChapterPatchItem(false);
                                                    refreshBookView();
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                };
                Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
                if (proxy != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("reward_video_action", 100);
                    bundle.putString("reward_video_position", getChapterEndKey());
                    bundle.putString("reward_video_book_id", getBookIdString());
                    bundle.putString("reward_video_book_name", getBookName());
                    bundle.putString("reward_video_chapter_index", String.valueOf(position));
                    bundle.putBoolean("reward_video_is_read_page", true);
                    proxy.transact(bundle, callback);
                }
                return;
            }

            // 阅读奖励金币激励
            if ("chap_footer_coin_video://".endsWith(triple.str1)) {
                Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
                if (proxy != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("reward_video_action", 100);
                    bundle.putString("reward_video_position", "VIDEO_CHAPTEREND_PAY");
                    bundle.putString("reward_video_book_id", getBookIdString());
                    bundle.putString("reward_video_book_name", getBookName());
                    bundle.putString("reward_video_chapter_index", String.valueOf(position));
                    bundle.putBoolean("reward_video_is_read_page", true);
                    proxy.transact(bundle, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            if (bundle.getBoolean("reward_video_success", false)) {
                                setLayoutMode(bookController.getChapterIndex());
                                IreaderApplication.getInstance().getHandler()
                                        .post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (BookBrowserFragment.this.getActivity() != null) {
                                                    try {
                                                        layoutCore.reloadChapterPatchItem(false);
                                                        refreshBookView();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });
                }
                return;
            }

            // 关闭观看视频奖励金币
            if ("close_coin_video://".endsWith(triple.str1)) {
                PluginRely.showDialog("确定关闭视频观看功能吗？",
                        "关闭后将不在本地书阅读页出现视频观看功能，可在【我的-金币提现】页面重新开启",
                        R.array.alert_btn_d,
                        new IDefaultFooterListener() {

                            @Override
                            public void onEvent(int which, Object obj) {
                                // Only button id 11 saves the closed setting; every other button
                                // still relayouts and redraws the chapter.
                                if (11 == which) {
                                    LocalVideoConfig.getInstance().save("localBookVideo", "close");
                                }
                                // The relayout runs whatever the choice, so the chapter redraws
                                // from whatever setting LocalVideoConfig now holds.
                                setLayoutMode(bookController.getChapterIndex());
                                IreaderApplication.getInstance().getHandler()
                                        .post(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (BookBrowserFragment.this.getActivity() != null) {
                                                    try {
                                                        layoutCore.reloadChapterPatchItem(false);
                                                        refreshBookView();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        });
                            }
                        }, null);
                return;
            }
        }
        // This branch is also reached when str1 is empty, since the block above is skipped. A null
        // str1 gets past the isEmpty check and throws here.
        if (triple.str1.startsWith("iReaderChapAdv://")) {
            ArrayMap<String, String> maps = DeviceInfor.getBaseParams(getActivity());
            maps.put("p1", Account.getInstance().getUserID());
            maps.put("user", Account.getInstance().getUserName());
            maps.put("type", String.valueOf(2));
            maps.put("adid", adId);
            maps.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getChapterIndex());
            AdStatistics.getInstance().report(getActivity(), 1, maps);
            bookOpener.openChapterAd(getActivity(), triple.str1);
        } else if (triple.str1.startsWith("iReaderGiftSend://1") || triple.str1.startsWith("iReaderGiftSend://2") || triple.str1.startsWith("iReaderGiftAudio://")
                || triple.str1.startsWith("iReaderGiftAudioTip://")) {
            // 送礼物
            bookOpener.sendGift(getActivity(), triple.str1, bookController.getBookItem().mBookID, bookController.getBookItem().mName, bookController.getChapterIndex());

        } else if (triple.str1.startsWith("iReaderSerialBook://") || triple.str1.startsWith("iReaderSerialBookShelf://")
                || triple.str1.startsWith("iReaderSerialBookMore://")) {
            // openSerialBook returns the new shelf state; it is written back so the next tap sees
            // whether the book was added.
            addedToBookshelf = bookOpener.openSerialBook(getActivity(), bookshelfAdHelper, triple.str1, bookController.getBookItem().mBookID, addedToBookshelf);
            if (bookshelfAdHelper != null) {
                bookshelfAdHelper.updateShelfState(true);
            }
        } else if (triple.str1.startsWith("iReaderDianZhan://")) {//点击章节段摘点赞
            if (bookController instanceof ChapterPage) {
                // The like uses a one-based chapter number, current index + 1.
                int pageInddex = bookController.getChapterIndex() + 1;
                // The tap was on the page before, so the like goes to the chapter before the
                // current one.
                if (!TextUtils.isEmpty(triple.str2) && triple.str2.equals("RENDER_PAGE_PREV")) {
                    pageInddex--;
                }
                ((ChapterPage) bookController).setLikeChapter(pageInddex);
                layoutCore.reloadChapterPatchItem(false);
            }
        } else if (triple.str1.startsWith("iReaderComment://")) {
            openBookForum();
        } else if (triple.str1.startsWith("iReaderAddShelf://")) {
            // A net type of -1 means there is no network, so the add is refused before any shelf
            // call is made.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.online_net_error_add_shelf);
                return;
            }
            if (recommendHelper != null && recommendHelper.recommendBean != null) {
                ChapterRec.LocalBookRecommendBean.BooksBean cur = ChapterFooterRec.getRecBookForChapterStr(triple.str1.substring(18), recommendHelper.recommendBean);
                if (cur != null) {
                    PluginRely.addToBookShelf(cur.getId());
                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put("policy", recommendHelper.recommendBean.getRecType());
                    BookJumper.onAddShelf(bookController.getBookItem().mName, cur, params);
                    BookJumper.reportAddShelf(getBookIdString(), bookController.getBookItem().mName, cur);
                }
            }
        } else if (triple.str1.startsWith("iReaderChapRec://")) {
            if (recommendHelper != null && recommendHelper.recommendBean != null) {
                String substring = triple.str1.replace("iReaderChapRec://", "");
                String paramS = ChapterFooterRec.substringFromParamStart(substring);
                String type = ChapterFooterRec.extractParam(paramS, "type");
                int targetChapterIndex = ChapterFooterRec.parseChapterIndex(paramS);
                // This stays -1 unless the detail link is clicked, and it is then passed to
                // WebJumper.open.
                int chapterIndex = -1;
                ChapterRec.LocalBookRecommendBean.BooksBean cur = ChapterFooterRec.getRecBookForChapter(targetChapterIndex, recommendHelper.recommendBean);

                // A missing target chapter or recommendation only skips the analytics; the link is
                // still opened below.
                if (targetChapterIndex >= 0 && cur != null) {
                    String bookName = bookController.getBookItem().mName;
                    ArrayMap<String, String> params = new ArrayMap<String, String>();
                    params.put("policy", recommendHelper.recommendBean.getRecType());
                    if ("type_more".equals(type)) {
                        BookJumper.onClickMore(bookName, cur, params);
                    } else if ("type_tag".equals(type)) {
                        int tagIndex = ChapterFooterRec.parseTagNum(paramS);
                        if (tagIndex >= 0 && cur.getTags() != null && tagIndex < cur.getTags().size()) {
                            BookJumper.onClickTag(bookName, cur, cur.getTags().get(tagIndex), String.valueOf((tagIndex + 1)), params);
                        }
                    } else if ("type_detial".equals(type)) {
                        BookJumper.onClickDetail(bookName, cur, params);
                        ChapterFooterRec.DEFAULT_INDEX = targetChapterIndex;
                        chapterIndex = 37683;
                    } else if ("type_rec_reason".equals(type)) {
                        // Only the reason link is URL-decoded before the scheme prefix is trimmed;
                        // the other types are opened as they are.
                        substring = Uri.decode(substring);
                        BookJumper.onClickReason(bookName, cur, params);
                    }
                }

                substring = ChapterFooterRec.trimParamStart(substring);
                WebJumper.open(true, getActivity(), substring, null, chapterIndex, true);
            }
        } else {
            // A JSON payload for the "UPlus" project is only reported and never opened as a URL.
            // Any other JSON falls through to openUrl.
            if (isJsonParam(triple.str1)) {
                com.alibaba.fastjson.JSONObject jsonObject = parseJsonParam(triple.str1);
                if (jsonObject != null) {
                    String project = jsonObject.getString("project");
                    if (!TextUtils.isEmpty(project) && project.equals("UPlus")) {
                        String params = jsonObject.toString();
                        UPlusReporter.report(params);
                        return;
                    }
                }
            }
            bookOpener.openUrl(getActivity(), bookController, triple.str1);
            // The video ad is opened first and then reported with type 1; the chapter ad above
            // reports with type 2 before it opens.
            if (triple.str1.startsWith("iReaderAdVideo://")) {
                ArrayMap<String, String> maps = DeviceInfor.getBaseParams(getActivity());
                maps.put("p1", Account.getInstance().getUserID());
                maps.put("user", Account.getInstance().getUserName());
                maps.put("type", String.valueOf(1));
                maps.put("adid", adId);
                maps.put("posid", bookController.getBookItem().mBookID + "_pos_" + bookController.getChapterIndex());
                AdStatistics.getInstance().report(getActivity(), 1, maps);
            }
        }
    }

    private void onTransactCommand(Bundle param, Object... tags) {
        // A null bundle or audio mode ignores every command. A bundle without "transact_command"
        // gives a null cmd, and the switch on a String throws on null.
        if (param == null || isAudioLoaded) {
            return;
        }
        String cmd = param.getString("transact_command");
        switch (cmd) {
            case "enable_turn_page":
                // 广告展示中，待其结束后再开启翻页
                if (isAdShowing) {
                    hasPendingTurnPageEnable = true;
                    return;
                }
                setKeyTouchEnabled(true);
                break;
            // Disable takes effect at once, even while an ad is showing.
            case "disable_turn_page":
                setKeyTouchEnabled(false);
                break;
            default:
                break;
        }
    }


}
