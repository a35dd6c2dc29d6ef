/*
 * Runs the fee page and the top-right overlay widgets of a reading screen whose view is a
 * BookBrowserFragment. Chapter orders sit in the static feeOrders map under a key made of the book
 * id string plus a 1-based chapter number. buildChapterHtml reads that cache, picks an XHTML
 * template and has buildFeeHtml fill its placeholder tokens; handleAction later acts on the
 * "type@@url" links those tokens carry. Network replies arrive on HttpChannel listeners and are
 * posted to the main handler, where each callback checks isViewAttached again. Plugin views made
 * through BookBrowserProxy share one right-top container and are detached in onDestroy.
 */
package app.fee;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChargingInfo;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.RechargeInfo;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.freebook.bean.FreeBookDbBean;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Tws.TWSManager;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.BookPlayInfo;
import sa.ChapterInfoLoader;
import sa.ChapterLoader;
import sa.PendantLoader;
import sa.VipLoader;
import c5.ChapterInfo;
import pendant.PendantData;
import b9.FeeCheckCallback;
import q9.ReceiveResult;
import q9.ReceiveCallback;
import c6.DownloadManager2;
import s3.RequestSigner;
import app.wechat.SocialPrefs;
import ad.manager.RewardVideoPreloader;
import app.reward.bridge.RewardBridge;
import freebook.FreeBookDao;
import app.analytics.BookJumper;
import app.misc.TempAssetManager;
import e8.BookOpener;
import k8.BookContent;
import ia.NetworkUtil2;
import util.ScreenHelper;
import t8.AppState;
import wb.ChapterLoaderService;
import y8.TtsCacheManager;
import app.readtime.ReaderPanel;
import sc.ReportSender;
import store.BookRelationStore;
import app.bookshelf.BookshelfDialogs;
import z5.AutoBuySettings;

/**
 * 阅读页 Presenter，管理付费页、挂件、广告与插件视图
 */
public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> {
    // ═══════════════════════════════════════════════════════
    // SECTION: 常量定义
    // ═══════════════════════════════════════════════════════
    public static final String AUTO_BUY_CHECK_OFF = "auto_buy_check_off";
    public static final String CHAP_FOOTER_VIDEO = "chap_footer_video://";
    public static final String CHAP_FOOTER_COIN_VIDEO = "chap_footer_coin_video://";
    public static final String CLOSE_COIN_VIDEO = "close_coin_video://";
    public static final int RESULT_NONE = -1;
    public static final int RESULT_FAIL = -2;
    /** 付费页样式：按章购买 */
    public static final int FEE_STYLE_CHAPTER = 20;
    /** 付费页样式：整本购买 */
    public static final int FEE_STYLE_BOOK = 10;
    /** 活动类型：充值活动 */
    public static final int ACTIVITY_TYPE_RECHARGE = 65;
    /** 活动类型：优惠券 */
    public static final int ACTIVITY_TYPE_COUPON = 68;
    /**
     * Delay in ms shared by three follow-ups: refreshing the page after a reward video reply,
     * setting commandRunning after a recharge command runs, and downloading the chapter after a
     * coupon is claimed.
     */
    public static final long DELAY_MILLIS = 1000L;
    public static final String TAG = "BookBrowserPresenter";
    /**
     * Href of the retry link inside the load-failed hint that buildChapterHtml builds when the
     * pre-read text failed to load.
     */
    public static final String FEE_RELOAD = "fee_reload";
    public static final String CHAPTER_ORDER = "chapter_order";
    public static final String AD_BUTTON_HREF = "ad_button_href";
    public static final String RECHARGE_OPTIONS_HREF = "recharge_options_href";
    public static final String BATCH_ORDER = "batch_order";
    /**
     * Sentinel stored in ReadOrder.mPreReadValue in place of text when the pre-read fetch failed;
     * getFeeStatusFromPreRead maps it to status 2 and buildChapterHtml shows a retry hint for it.
     */
    public static final String FEE_PREVIEW_LOAD_ERROR = "fee_preview_load_error";
    /**
     * Prefixes matched with startsWith in handleAction, tested in this order after the two exact
     * auto-buy values; the part after "@@" is the request or page URL.
     */
    public static final String API_COMMAND = "api_command";
    public static final String API_POP = "api_pop";
    public static final String HALF_H5 = "half_h5";
    public static final String FULL_H5 = "full_h5";
    public static final String VIDEO_AD = "video_ad";
    /**
     * Used two ways: as an exact action in handleAction, and as a template token that buildFeeHtml
     * rewrites to AUTO_BUY_CHECK_OFF when the order's auto-buy switch is off, so the link names
     * the state currently shown and a tap flips it.
     */
    public static final String AUTO_BUY_CHECK_ON = "auto_buy_check_on";

    // ═══════════════════════════════════════════════════════
    // SECTION: 静态字段
    // ═══════════════════════════════════════════════════════
    /** 付费订单缓存：key = bookId + 章节序号 */
    public static HashMap<String, ReadOrder> feeOrders = new HashMap<String, ReadOrder>();
    /** 充值活动指令执行后置位 */
    public static boolean commandRunning = false;

    // ═══════════════════════════════════════════════════════
    // SECTION: 实例字段
    // ═══════════════════════════════════════════════════════
    public boolean needAnimOnResume;
    /** 下次展示挂件时是否播放动画 */
    public boolean performAnim;
    /** 挂件数据返回后是否立即展示 */
    public boolean needLoadPendants;
    /**
     * Book id from the last startPendantRefresh call; the periodic refresh task, onResume and
     * onChapterChanged reload pendants for it and skip when it is empty.
     */
    public String pendingBookId;
    /**
     * Single Runnable reposted on the main handler; it is created once and any pending copy is
     * removed before reposting, so at most one refresh is queued at a time.
     */
    public Runnable pendantRefreshTask;
    /**
     * In-memory free-status row for the open book: loadFreeBookRecord fills it from the database,
     * checkFreeBookExpiry reads its timestamp and flags, and saveFreeBookStatus replaces it,
     * choosing insert when it was null and update otherwise.
     */
    public FreeBookDbBean freeBookRecord;
    /**
     * Countdown plugin view; it is not added to the right-top container directly but wrapped in
     * coinCountDownLayout, whose visibility showTopLayout and updateCountDownVisibility toggle.
     */
    public IPluginView coinCountDownView;
    public FrameLayout coinCountDownLayout;
    /**
     * Reassigned by most methods that fetch a proxy from ProxyFactory, so setPluginHidden talks to
     * whichever proxy was fetched last, and sees null if that fetch failed.
     */
    public BookBrowserProxy browserProxy;
    public IPluginView chapterRewardView;
    /**
     * Together with preloadSucceeded, gates preloadFeeInfo: once either is true it returns at
     * once. Both are set only when the delayed eligibility check reports back, so calls made
     * within that delay still pass the gate.
     */
    public boolean preloadDone;
    public IPluginView chapterRecommendView;
    public IPluginView readSignView;
    public boolean isChapterShown;
    /**
     * Chapter list taken lazily from the book controller; buildChapterHtml indexes it with the
     * 0-based chapter index.
     */
    public java.util.List<ChapterItem> chapterItems;
    /**
     * Template texts read from the cover directory on first use; an empty value means not read
     * yet, so a read that gave nothing is tried again on the next build.
     */
    public String contentTemplate;
    public String horizontalTemplate;
    public String verticalTemplate;
    public String contentPageTemplate;
    /**
     * Chooses the branch in buildFeeHtml: FEE_STYLE_BOOK (10), FEE_STYLE_CHAPTER (20), and any
     * other value, the default 0 included, hides the buy buttons.
     */
    public int feeStyle;
    /**
     * When true, buildChapterHtml measures pre-read text into the template; when false it fills
     * the template tokens first and inserts only the chapter title.
     */
    public boolean useHtmlTemplate = true;
    public boolean isLoading;
    public VipLoader vipLoader;
    public VipLoader.VipLoadCallback vipLoadCallback;
    public VipBean vipBean;
    public PendantLoader pendantLoader;
    public PendantLoader.PendantLoadCallback pendantLoadCallback;
    public PendantData.FeeInfo feeInfo;
    public PendantData.PendantHint pendantHint;
    public PendantData.PendantItem pendantItem;
    public ChapterInfoLoader chapterInfoLoader;
    public ChapterInfoLoader.ChapterInfoCallback chapterInfoCallback;
    public ChapterInfo chapterInfo;
    /**
     * With sameChapterCount, counts how often a new highest next-chapter index was built;
     * updatePreloadState uses both to delay the fee preload.
     */
    public int maxChapterIndex = 0;
    public int sameChapterCount;
    /**
     * Set by both fee popup methods before they show a dialog; while true, further popup requests
     * return without showing anything and without calling their callback.
     */
    public volatile boolean rewardShowing;
    public volatile boolean preloadSucceeded;
    public ChapterLoader chapterLoader;
    /**
     * The pendant message view last returned by the plugin; removeMessageView detaches it but the
     * field keeps the reference.
     */
    public View messageView;
    /**
     * Holds the value last passed to setPluginHidden.
     */
    public boolean browserVisible = true;
    /** 最后已上报曝光的章节序号，防重复 */
    public int lastFeeChapterIndex = -1;
    /** 挂件插件回调 */
    public Callback feeCallback = new Callback() {
        @Override
        public void onReply(Bundle bundle, Object... args) {
            // Replies from the pendant message view: a clearData flag drops the current pendant
            // item; otherwise a non-empty feeUrl opens a fee page, unless the book is
            // auto-scrolling.
            if (bundle != null) {
                if (bundle.getBoolean("clearData")) {
                    clearFeeCache();
                } else {
                    // Taps that arrive while the text auto-scrolls are dropped, so no page opens
                    // over the scrolling text.
                    if (isViewAttached() && getView().layoutCore != null
                            && getView().layoutCore.mIsAutoScrolling) {
                        return;
                    }
                    String feeUrl = bundle.getString("feeUrl", "");
                    if (!TextUtils.isEmpty(feeUrl) && isViewAttached()) {
                        // Set before opening the page so the next pendant load result schedules
                        // the message view again, and onResume reloads pendants when the reader
                        // comes back.
                        needLoadPendants = true;
                        // Nothing opens when no pendant item is held, even with a feeUrl, though
                        // needLoadPendants is already set.
                        if (pendantItem != null) {
                            // A full_h5 action opens the URL as a new activity without the right
                            // icon; any other action opens ActivityFee for a result with request
                            // code 4096 and a slide-in-from-bottom transition, the same pattern
                            // the fee popups use.
                            if ("full_h5".equals(pendantItem.action)) {
                                Bundle params = new Bundle();
                                params.putBoolean("newActivity", true);
                                params.putBoolean("hideRightIcon", true);
                                PluginRely.startActivityOrFragment(getView().getActivity(), feeUrl, params);
                            } else {
                                Intent intent = new Intent(mView.getActivity(), ActivityFee.class);
                                intent.putExtra("feeUrl", feeUrl);
                                intent.putExtra("start_from", 1);
                                mView.startActivityForResult(intent, 4096);
                                Util.overridePendingTransition(mView.getActivity(), R.anim.slide_in_bottom_500, 0);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Filled by setPayTypeSelection as the user picks a recharge option; the recharge dialog's OK
     * button sends rechargeUrl and reports rechargeName. Before any selection rechargeUrl is empty
     * or keeps the value an earlier dialog left.
     */
    public String rechargeUrl = "";
    public String rechargeName = "";
    /**
     * One-shot guard for saveFreeBookStatus: only the first result that arrives while a book item
     * is loaded is stored.
     */
    public boolean freeBookChecked = false;
    public ArrayMap<Integer, FreeBookDbBean> freeBookCache = new ArrayMap<>();
    /**
     * True after updateCoinCountDownState paused the countdown for lost network, so a resume
     * message is sent only when a pause was sent before.
     */
    public boolean coinCountDownPaused = false;

    public BookBrowserPresenter(BookBrowserFragment fragment) { super(fragment); }

    /** 在主线程刷新免费状态 */
    private void refreshViewOnUi() {
        // Posted to the UI thread because saveFreeBookStatus, one caller, runs from a network
        // listener; the attach check is repeated inside since the view may detach before the post
        // runs.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;
                getView().refreshFreeStatus();
            }
        });
    }

    /**
     * 请求并展示充值活动/优惠券弹窗
     */
    private void requestDiscountPopup(final String url, final int callChapter) {
        // Fetches an activity popup and builds one of two dialogs: type 65 shows up to three gifts
        // and up to three recharge options and claims with the selected recharge URL after login;
        // type 68 shows one coupon gift and claims with the response's apiUrl. callChapter is
        // passed on to requestReceive and findFeeButton.
        if (!isViewAttached()) return;

        final HttpChannel channel = new HttpChannel();
        // Cancelling the progress dialog cancels the channel, so backing out of it stops the
        // request.
        APP.showProgressDialog(APP.getString(R.string.dealing_tip),
                new APP.CancelCallback() {
                    @Override
                    public void onCancel(Object obj) {
                        channel.cancel();
                    }

                }
        );
        channel.setListener(new HttpEventListener2() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object arg2) {
                // Event 0 only closes the progress dialog; no toast is shown for it here.
                if (eventType == 0) {
                    APP.hideProgressDialog();
                } else if (eventType == 5) {
                    APP.hideProgressDialog();
                    if (arg2 != null && arg2 instanceof String) {
                        // Parsing and dialog building are posted to the main handler, since
                        // dialogs and views must be created on the UI thread.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isViewAttached()) return;

                                JSONObject jsonObj = null;
                                try {
                                    jsonObj = new JSONObject((String) arg2);
                                    int code = jsonObj.optInt("code");
                                    String msg = jsonObj.optString("msg");
                                    // A non-zero code stops here; its msg is shown only when
                                    // non-empty.
                                    if (code != 0) {
                                        if (!TextUtils.isEmpty(msg)) {
                                            APP.showToast(msg);
                                        }
                                        return;
                                    }
                                    // Any exception from here on, a missing body or activityInfo
                                    // included, ends in the empty catch below, so no dialog
                                    // appears and nothing is reported.
                                    JSONObject json = jsonObj.optJSONObject("body");
                                    final String apiUrl = json.optString("apiUrl");
                                    AlertDialog.Builder builder = null;
                                    JSONObject activityInfo = json.optJSONObject("activityInfo");
                                    final int typeId = activityInfo.optInt("typeId");
                                    final int id = activityInfo.optInt("id");
                                    final JSONArray gifts = activityInfo.optJSONArray("gifts");
                                    // 65 is the value of ACTIVITY_TYPE_RECHARGE; the number is
                                    // compared directly here.
                                    if (typeId == 65) {
                                        builder = new AlertDialog.Builder(mView.getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert2);
                                        View v = View.inflate(mView.getActivity(),
                                                R.layout.fee_get_discount_layout2, null);
                                        builder.setView(v);
                                        // The dialog is created before its content is filled; v is
                                        // already its content view, so the texts and click
                                        // listeners set below still apply.
                                        final AlertDialog dialog = builder.create();
                                        v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                            }
                                        });
                                        String name = activityInfo.optString("subName");
                                        if (!TextUtils.isEmpty(name)) {
                                            TextView discount_title = (TextView) v.findViewById(R.id.discount_title);
                                            discount_title.setText(name);
                                        }
                                        String content = activityInfo.optString("name");
                                        if (!TextUtils.isEmpty(content)) {
                                            TextView discount_content = (TextView) v.findViewById(R.id.discount_content);
                                            discount_content.setText(content);
                                        }
                                        v.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Claiming needs both a token and a logged-in
                                                // account; otherwise the login page opens and the
                                                // dialog stays up.
                                                if (Account.getInstance().hasToken() && Account.getInstance().isLoggedIn()) {
                                                    // Sends rechargeUrl as last set by
                                                    // setPayTypeSelection, so the option selected at
                                                    // this moment decides the claim request.
                                                    requestReceive(rechargeUrl, dialog, callChapter, typeId);
                                                    EventMapData map = new EventMapData();
                                                    map.page_type = "reading";
                                                    map.page_key = mView.getBookIdString();
                                                    map.page_name = mView.getBookName();
                                                    map.cli_res_type = "receive";
                                                    map.cli_res_id = String.valueOf(typeId);
                                                    map.block_type = "window";
                                                    map.block_name = "充值活动弹窗";

                                                    Map<String, String> parames = new ArrayMap<>();
                                                    parames.put("type", "inset_page");
                                                    parames.put("recharge_type", rechargeName);
                                                    map.ext = parames;
                                                    Util.clickEvent(map);
                                                } else {
                                                    PluginRely.login(mView.getActivity());
                                                }
                                            }
                                        });
                                        // Gift rows 1 to 3 are filled from the first three gifts;
                                        // rows 2 and 3 become visible only when their gift exists,
                                        // e.g. two gifts fill rows 1 and 2 and leave row 3 as
                                        // inflated.
                                        if (gifts != null && gifts.length() >= 1) {
                                            TextView leftText = (TextView) v.findViewById(R.id.discount_left_text1);
                                            TextView rightText = (TextView) v.findViewById(R.id.discount_right_text1);
                                            JSONObject giftObject = gifts.optJSONObject(0);
                                            leftText.setText(giftObject.optString("giftDesc"));
                                            rightText.setText(giftObject.optString("limitDesc"));
                                        }
                                        if (gifts != null && gifts.length() >= 2) {
                                            v.findViewById(R.id.discount_layout2).setVisibility(View.VISIBLE);
                                            TextView leftText = (TextView) v.findViewById(R.id.discount_left_text2);
                                            TextView rightText = (TextView) v.findViewById(R.id.discount_right_text2);
                                            JSONObject giftObject = gifts.optJSONObject(1);
                                            leftText.setText(giftObject.optString("giftDesc"));
                                            rightText.setText(giftObject.optString("limitDesc"));
                                        }
                                        if (gifts != null && gifts.length() >= 3) {
                                            v.findViewById(R.id.discount_layout3).setVisibility(View.VISIBLE);
                                            TextView leftText = (TextView) v.findViewById(R.id.discount_left_text3);
                                            TextView rightText = (TextView) v.findViewById(R.id.discount_right_text3);
                                            JSONObject giftObject = gifts.optJSONObject(2);
                                            leftText.setText(giftObject.optString("giftDesc"));
                                            rightText.setText(giftObject.optString("limitDesc"));
                                        }

                                        JSONArray rechargeList = json.optJSONArray("rechargeList");
                                        if (rechargeList != null) {
                                            final TextView pay_type_text1 = (TextView) v.findViewById(R.id.pay_type_text1);
                                            final TextView pay_type_text2 = (TextView) v.findViewById(R.id.pay_type_text2);
                                            final TextView pay_type_text3 = (TextView) v.findViewById(R.id.pay_type_text3);
                                            // drawableLeft1 (discount_check2) marks the selected
                                            // option and drawableLeft2 (discount_check1) the
                                            // others; bounds are set first because
                                            // setCompoundDrawables draws each drawable at the
                                            // bounds it already has.
                                            final Drawable drawableLeft2 = mView.getResources().getDrawable(R.drawable.discount_check1);
                                            drawableLeft2.setBounds(0, 0, drawableLeft2.getIntrinsicWidth(),
                                                    drawableLeft2.getIntrinsicHeight());
                                            final Drawable drawableLeft1 = mView.getResources().getDrawable(R.drawable.discount_check2);
                                            int w = drawableLeft1.getIntrinsicWidth();
                                            int h = drawableLeft1.getIntrinsicHeight();
                                            drawableLeft1.setBounds(0, 0, w, h);
                                            if (rechargeList.length() >= 1) {
                                                final JSONObject rechargeObj = rechargeList.optJSONObject(0);
                                                // The first option starts selected when flagged or
                                                // when it is the only one, so a one-element list
                                                // always has a selection even without the flag.
                                                if (rechargeObj.optBoolean("selected") || rechargeList.length() == 1) {
                                                    setPayTypeSelection(pay_type_text1, drawableLeft1, rechargeObj, apiUrl);
                                                }
                                                View payLayout = v.findViewById(R.id.pay_type_layout1);
                                                payLayout.setVisibility(View.VISIBLE);
                                                // A click selects this option and puts the
                                                // unselected mark on the other two, including
                                                // options whose rows stay hidden.
                                                payLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        setPayTypeSelection(pay_type_text1, drawableLeft1, rechargeObj, apiUrl);
                                                        pay_type_text2.setCompoundDrawables(drawableLeft2, null, null, null);
                                                        pay_type_text3.setCompoundDrawables(drawableLeft2, null, null, null);
                                                    }
                                                });
                                                pay_type_text1.setText(rechargeObj.optString("show_name"));
                                            } else {
                                                // With no options the whole pay-type area is hidden.
                                                v.findViewById(R.id.pay_type_all_layout).setVisibility(View.GONE);
                                            }
                                            if (rechargeList.length() >= 2) {
                                                final JSONObject rechargeObj = rechargeList.optJSONObject(1);
                                                // Options 2 and 3 start selected only when flagged;
                                                // an unflagged option has no mark at all until a
                                                // click sets one.
                                                if (rechargeObj.optBoolean("selected")) {
                                                    setPayTypeSelection(pay_type_text2, drawableLeft1, rechargeObj, apiUrl);
                                                }
                                                View payLayout = v.findViewById(R.id.pay_type_layout2);
                                                payLayout.setVisibility(View.VISIBLE);
                                                payLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        setPayTypeSelection(pay_type_text2, drawableLeft1, rechargeObj, apiUrl);
                                                        pay_type_text1.setCompoundDrawables(drawableLeft2, null, null, null);
                                                        pay_type_text3.setCompoundDrawables(drawableLeft2, null, null, null);
                                                    }
                                                });
                                                pay_type_text2.setText(rechargeObj.optString("show_name"));
                                            } else {
                                                // With fewer than two options the whole area is
                                                // hidden too: a one-element list passes the first
                                                // check, is selected there, and then loses its
                                                // visible row here.
                                                v.findViewById(R.id.pay_type_all_layout).setVisibility(View.GONE);
                                            }
                                            if (rechargeList.length() >= 3) {
                                                final JSONObject rechargeObj = rechargeList.optJSONObject(2);
                                                if (rechargeObj.optBoolean("selected")) {
                                                    setPayTypeSelection(pay_type_text3, drawableLeft1, rechargeObj, apiUrl);
                                                }
                                                View payLayout = v.findViewById(R.id.pay_type_layout3);
                                                payLayout.setVisibility(View.VISIBLE);
                                                payLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        setPayTypeSelection(pay_type_text3, drawableLeft1, rechargeObj, apiUrl);
                                                        pay_type_text1.setCompoundDrawables(drawableLeft2, null, null, null);
                                                        pay_type_text2.setCompoundDrawables(drawableLeft2, null, null, null);
                                                    }
                                                });
                                                pay_type_text3.setText(rechargeObj.optString("show_name"));
                                            }
                                        }
                                        builder.setView(R.layout.fee_get_discount_layout2);
                                        dialog.show();
                                        // Records the dialog display as a click event of type
                                        // activity, with see_video "1" or "2" from
                                        // APP.mIsSeeVideo.
                                        EventMapData map = new EventMapData();
                                        map.page_type = "reading";
                                        map.page_key = mView.getBookIdString();
                                        map.page_name = mView.getBookName();
                                        map.cli_res_type = "activity";
                                        map.cli_res_name = "充值活动";
                                        map.cli_res_id = String.valueOf(typeId);
                                        Map<String, String> parames = new ArrayMap<String, String>();
                                        parames.put("type", "inset_page");
                                        parames.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                                        map.ext = parames;
                                        Util.clickEvent(map);
                                    } else if (typeId == 68) {
                                        builder = new AlertDialog.Builder(mView.getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert2);
                                        View v = View.inflate(mView.getActivity(),
                                                R.layout.fee_get_discount_layout, null);
                                        builder.setView(v);
                                        final AlertDialog dialog = builder.create();
                                        v.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.cancel();
                                            }
                                        });
                                        v.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Unlike the recharge dialog there is no login check
                                                // here; a 50000 reply in requestReceive opens login
                                                // instead.
                                                requestReceive(URL.appendURLParam(apiUrl), dialog, callChapter, typeId);
                                                EventMapData map = new EventMapData();
                                                map.page_type = "reading";
                                                map.page_key = mView.getBookIdString();
                                                map.page_name = mView.getBookName();
                                                map.cli_res_type = "receive";
                                                map.cli_res_id = String.valueOf(typeId);
                                                if (gifts != null && gifts.length() >= 1) {
                                                    String giftDesc = gifts.optJSONObject(0).optString("giftDesc");
                                                    if (!TextUtils.isEmpty(giftDesc)) map.cli_res_name = giftDesc;
                                                }
                                                map.block_type = "window";
                                                map.block_name = "优惠劵弹窗";

                                                Map<String, String> parames = new ArrayMap<>();
                                                parames.put("type", "inset_page");
                                                map.ext = parames;
                                                Util.clickEvent(map);
                                            }
                                        });
                                        // The first gift's description fills both name_right and
                                        // the left text; this layout shows a single gift.
                                        if (gifts != null && gifts.length() >= 1) {
                                            TextView leftText = (TextView) v.findViewById(R.id.discount_left_text);
                                            TextView rightText = (TextView) v.findViewById(R.id.discount_right_text);
                                            TextView nameRight = (TextView) v.findViewById(R.id.name_right);
                                            String giftDesc = gifts.optJSONObject(0).optString("giftDesc");
                                            String limitDesc = gifts.optJSONObject(0).optString("limitDesc");
                                            nameRight.setText(giftDesc);
                                            leftText.setText(giftDesc);
                                            rightText.setText(limitDesc);
                                        }
                                        builder.setView(R.layout.fee_get_discount_layout);
                                        dialog.show();
                                        EventMapData map = new EventMapData();
                                        map.page_type = "reading";
                                        map.page_key = mView.getBookIdString();
                                        map.page_name = mView.getBookName();
                                        map.cli_res_type = "button";
                                        map.cli_res_id = String.valueOf(typeId);
                                        map.cli_res_name = "领劵";

                                        ArrayMap<String, String> parames = new ArrayMap<>();
                                        parames.put("type", "inset_page");
                                        parames.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                                        BookJumper.addVideoParams(parames, "video_book");
                                        // button_type is added only when url matches one of the
                                        // first two fee buttons cached for callChapter.
                                        FeeButton button = findFeeButton(url, callChapter);
                                        if (button != null) {
                                            parames.put("button_type", button.isLight ? "selected" : "unselected");
                                        }
                                        map.ext = parames;
                                        Util.clickEvent(map);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }

            }

        });
        // URL.appendURLParam is applied to the incoming url before the request.
        channel.request(URL.appendURLParam(url));
    }

    /**
     * 根据预读内容得出付费页状态
     */
    private int getFeeStatusFromPreRead(String preRead, int chapterIndex) {

        // Maps pre-read content to a status: null or empty gives 1, the FEE_PREVIEW_LOAD_ERROR
        // sentinel gives 2, any other text gives 3. TextUtils.equals compares by content.
        if (!TextUtils.isEmpty(preRead)) {
            if (TextUtils.equals(preRead, FEE_PREVIEW_LOAD_ERROR)) {
                LOG.D("tws", "getChapterFeeStatus -- 3 -- status = 2 chapterId = " + chapterIndex);
                return 2;
            } else {
                LOG.D("tws", "getChapterFeeStatus -- 4 -- status = 3 chapterId = " + chapterIndex);
                return 3;
            }
        } else {
            LOG.D("tws", "getChapterFeeStatus -- 5 -- status = 1 chapterId = " + chapterIndex);
            return 1;
        }
    }

    /**
     * Asks checkFeeEligibility to show the fee popup for this presenter; the done and succeeded
     * flags are written only from its callback.
     */
    private void preloadFeeInfo(String bookId) {
        if (TextUtils.isEmpty(bookId) || preloadDone || preloadSucceeded) return;

        checkFeeEligibility(new FeeCheckCallback() {
            @Override
            public void onFail() {
                preloadDone = true;
            }

            @Override
            public void onSuccess() {
                preloadSucceeded = true;
                preloadDone = true;
            }
        });
    }

    /**
     * 添加挂件消息视图
     */
    private void addMessageView(@NonNull Activity activity, @NonNull BookBrowserProxy browserProxy) {
        // The proxy is asked for the view on each call; a view that already has a parent is left
        // alone, because Android throws when adding a view that has a parent.
        messageView = browserProxy.getMessageView(activity, getView().getHandler());
        if (messageView == null) return;
        if (messageView.getParent() != null) return;
        messageView.clearAnimation();
        ViewGroup viewGroup = getRightTopLayout();
        if (viewGroup != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            // Index 0 puts the message view first in the horizontal container, before the
            // countdown and reward views; -2 is WRAP_CONTENT.
            viewGroup.addView(messageView, 0, lp);
        }
    }

    /**
     * 按订单信息替换付费页模板中的占位符
     */
    private String buildFeeHtml(String html, ReadOrder order, boolean isVLayout, boolean showFeeButtons) {
        // The price prefix is set only for a logged-in user with a positive price, scaled by 100
        // and truncated: a price of 0.5 gives "50" plus the coins string and a space. Otherwise it
        // stays empty and the button titles have no price.
        ChargingInfo chargingInfo;
        String pricePrefix;
        if (Account.getInstance().isLoggedIn() && order != null && (chargingInfo = order.chargingInfo) != null
                && chargingInfo.price > 0.0F) {
            pricePrefix = (int) (order.chargingInfo.price * 100.0F) + APP.getString(R.string.coins) + " ";
        } else {
            pricePrefix = "";
        }
        FeePreInfo feePreInfo = order != null ? order.mFeePreInfo : null;
        FeeButton adInfo = feePreInfo != null ? feePreInfo.mAdInfo : null;
        String adHtml;
        // The ad button shows only with both a URL and a name. This step must run before the color
        // step below, because the normal style inserts the text80color token that the color step
        // resolves.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.mUrl) && !TextUtils.isEmpty(adInfo.mName)) {
            String shown = html.replaceAll("ad_button_is_show", "block")
                    .replaceAll("ad_button_text", adInfo.mName)
                    .replaceAll("ad_button_href", adInfo.mType + "@@" + adInfo.mUrl);
            if (adInfo.isLight) {
                adHtml = shown.replaceAll("ad_class_button_style", "ad_light_style")
                        .replaceAll("ad_a_color_button", "#FFE8554D");
            } else {
                adHtml = shown.replaceAll("ad_class_button_style", "ad_normal_style")
                        .replaceAll("ad_a_color_button", "text80color");
            }
        } else {
            adHtml = html.replaceAll("ad_button_is_show", "none");
        }
        RechargeInfo rechargeInfo = feePreInfo != null ? feePreInfo.mRechargeInfo : null;
        String rechargeHtml;
        // The recharge block needs both a URL and a description; screens with density 1.5 or lower
        // get zero margins instead of 2.5em and 1em.
        if (rechargeInfo != null && !TextUtils.isEmpty(rechargeInfo.mUrl)
                && !TextUtils.isEmpty(rechargeInfo.mDesc)) {
            String recharge = adHtml.replaceAll("recharge_options_txt", rechargeInfo.mDesc)
                    .replaceAll("icon_more_recharge", "icon_more_recharge.png");
            boolean lowDensity = APP.getResources().getDisplayMetrics().density <= 1.5;
            rechargeHtml = recharge.replaceAll("recharge_options_margin_top", lowDensity ? "0em" : "2.5em")
                    .replaceAll("recharge_options_margin_bottom", lowDensity ? "0em" : "1em");
        } else {
            rechargeHtml = adHtml.replaceAll("recharge_container_is_show", "none");
        }
        // bgColor keeps the full ARGB hex with a "#" prefix, while fontColor stays bare and is
        // passed with the alpha codes 4C, 7F and CC (76, 127 and 204 of 255) to colorChangeAlpha
        // for the text30color, text50color and text80color tokens.
        String bgColor = "#" + Integer.toHexString(mView.configChanger.getRenderConfig().getBgColor());
        String fontColor = Integer.toHexString(mView.configChanger.getRenderConfig().getFontColor());
        String colorHtml = rechargeHtml.replaceAll("filepath", PATH.getCoverDir())
                .replaceAll("fee_page_hint", APP.getString(R.string.book_pre_read_to_be_continued))
                .replaceAll("text30color", "#" + Util.colorChangeAlpha(fontColor, "4C"))
                .replaceAll("text50color", "#" + Util.colorChangeAlpha(fontColor, "7F"))
                .replaceAll("text80color", "#" + Util.colorChangeAlpha(fontColor, "CC"))
                .replaceAll("text_color", "#" + fontColor)
                .replaceAll("bg_color", bgColor);
        String layoutHtml;
        // The vertical layout swaps in the _v button and discount images and widens the bottom
        // container to 90% instead of 85%.
        if (isVLayout) {
            layoutHtml = colorHtml.replaceAll("order_btn_bg", "order_btn_bg_v.png")
                    .replaceAll("discount.png", "discount_v.png")
                    .replaceAll("bottom_bottom_container_width", "90%");
        } else {
            layoutHtml = colorHtml.replaceAll("order_btn_bg", "order_btn_bg.png")
                    .replaceAll("bottom_bottom_container_width", "85%");
        }
        String result;
        // Whole-book style: one full-buy button in light style, titled with the price prefix when
        // there is one, no more-chapters row, no pre-price row, and side margin 28 instead of 3.
        if (feeStyle == FEE_STYLE_BOOK) {
            String shown = layoutHtml.replaceAll("bottom_button_container_is_show", "block");
            result = (TextUtils.isEmpty(pricePrefix)
                    ? shown.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_full_buy))
                    : shown.replaceAll("top_button_title", pricePrefix + APP.getString(R.string.book_pre_read_full_buy)))
                    .replaceAll("top_button_class", "light_button_style").replace("tbtc", bgColor)
                    .replaceAll("more_chap_is_show", "none").replaceAll("left_right_margin", "28")
                    .replaceAll("pre_price_is_show", "none");
        } else if (feeStyle == FEE_STYLE_CHAPTER) {
            // Server buttons from FeePreInfo are used only in the layout where buildChapterHtml
            // sets showFeeButtons; the other layouts get the fixed titles further down.
            if (showFeeButtons) {
                String buttonsHtml;
                if (feePreInfo != null && feePreInfo.mFeeButtons != null) {
                    // Price, coupon tip and balance are substituted only when present; the coupon
                    // tip token is blanked when absent, while missing price or balance values
                    // leave their tokens as they are.
                    if (feePreInfo.mPrice != null) {
                        layoutHtml = layoutHtml.replaceAll("fee_pre_price", feePreInfo.mPrice);
                    }
                    String priceHtml;
                    if (feePreInfo.mCouponDesc != null) {
                        priceHtml = layoutHtml.replaceAll("pay_by_voucher_tip", feePreInfo.mCouponDesc);
                    } else {
                        priceHtml = layoutHtml.replaceAll("pay_by_voucher_tip", "");
                    }
                    if (feePreInfo.mAmount != null) {
                        priceHtml = priceHtml.replaceAll("fee_pre_balance", feePreInfo.mAmount);
                    }
                    // With auto-buy off, the checked image and the auto_buy_check_on token are
                    // swapped for their off versions, so the link then carries AUTO_BUY_CHECK_OFF,
                    // which handleAction turns back on.
                    String autoBuyHtml = (!feePreInfo.mAutoBuySwitch
                            ? priceHtml.replaceAll("read_fee_auto_buy2.png", "read_fee_auto_buy1.png")
                            .replaceAll("auto_buy_check_on", "auto_buy_check_off") : priceHtml)
                            .replaceAll("pre_price_is_show", "block");
                    String topHtml;
                    // The first button fills the top slot in light or normal style with the
                    // matching text color; an empty button array hides the button container.
                    if (feePreInfo.mFeeButtons.length >= 1) {
                        String shown = autoBuyHtml.replaceAll("bottom_button_container_is_show", "block");
                        FeeButton button = feePreInfo.mFeeButtons[0];
                        String styled;
                        if (button.isLight) {
                            styled = shown.replaceAll("top_button_class", "light_button_style").replace("tbtc", bgColor);
                        } else {
                            styled = shown.replaceAll("top_button_class", "normal_button_style").replace("tbtc", "#" + fontColor);
                        }
                        topHtml = styled.replaceAll("top_button_title", button.mName)
                                .replaceAll("chapter_order", button.mType + "@@" + button.mUrl);
                    } else {
                        topHtml = autoBuyHtml.replaceAll("bottom_button_container_is_show", "none");
                    }
                    FeeButton[] feeButtons = feePreInfo.mFeeButtons;
                    // The second button fills the more-chapters row. Its discount badge shows only
                    // with a non-empty description and a name of at most four characters: a
                    // four-character name gets the badge and 5em, a five-character name gets none
                    // and 100em.
                    if (feeButtons.length >= 2) {
                        FeeButton button = feeButtons[1];
                        String bottomHtml = (button.isLight
                                ? topHtml.replaceAll("bottom_button_class", "light_button_style").replace("bbtc", bgColor)
                                : topHtml.replaceAll("bottom_button_class", "normal_button_style").replace("bbtc", "#" + fontColor))
                                .replaceAll("more_chap_is_show", "block")
                                .replaceAll("fee_page_download_more", button.mName)
                                .replaceAll("batch_order", button.mType + "@@" + button.mUrl);
                        if (!TextUtils.isEmpty(button.mDesc) && button.mName != null && button.mName.length() <= 4) {
                            buttonsHtml = bottomHtml.replaceAll("discountIsShow", "block")
                                    .replaceAll("discountText", button.mDesc)
                                    .replaceAll("bottom2width", "5em");
                        } else {
                            buttonsHtml = bottomHtml.replaceAll("discountIsShow", "none")
                                    .replaceAll("bottom2width", "100em");
                        }
                    } else {
                        buttonsHtml = topHtml.replaceAll("more_chap_is_show", "none");
                    }
                } else {
                    buttonsHtml = layoutHtml.replaceAll("bottom_button_container_is_show", "none")
                            .replaceAll("pre_price_is_show", "none");
                }
                result = buttonsHtml.replaceAll("left_right_margin", "3");
            } else {
                String shown = layoutHtml.replaceAll("pre_price_is_show", "none")
                        .replaceAll("bottom_button_container_is_show", "block")
                        .replaceAll("fee_page_download_more", APP.getString(R.string.book_pre_read_batch_buy));
                result = (TextUtils.isEmpty(pricePrefix)
                        ? shown.replaceAll("top_button_title", APP.getString(R.string.book_pre_read_download_chapter))
                        : shown.replaceAll("top_button_title", pricePrefix + APP.getString(R.string.book_pre_read_buy_chapter)))
                        .replaceAll("more_chap_is_show", "block").replaceAll("left_right_margin", "3");
            }
        } else {
            // Any other style hides the buttons.
            result = layoutHtml.replaceAll("bottom_button_container_is_show", "none")
                    .replaceAll("left_right_margin", "3")
                    .replaceAll("pre_price_is_show", "none");
        }
        // The discountTextIsShow token is resolved only when fee buttons are not shown: shown with
        // chargingInfo.discountInfo when that is non-empty, hidden otherwise.
        if (!showFeeButtons) {
            if (order != null && order.chargingInfo != null && !TextUtils.isEmpty(order.chargingInfo.discountInfo)) {
                return result.replaceAll("discountTextIsShow", "block")
                        .replaceAll("discountText", order.chargingInfo.discountInfo);
            }
            result = result.replaceAll("discountTextIsShow", "none");
        }
        return result;
    }

    /**
     * 将纯文本按行转成段落 HTML；withTitle 时首行作标题，末行截断加省略号
     */
    private String toParagraphHtml(String text, boolean withTitle) {
        // Null or empty text gives null and empty lines are skipped. With withTitle the first
        // non-empty line becomes an h1 and the last array line loses its final character for
        // "...": "A\nB\nCD" gives h1 A, p B, p "C...". A single line becomes only the title.
        // String.split drops trailing empty strings, so a trailing newline does not keep the last
        // text line from being cut.
        if (TextUtils.isEmpty(text)) return null;
        String[] lines = text.split("\n");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (!TextUtils.isEmpty(line)) {
                if (withTitle && buffer.length() <= 0) {
                    buffer.append("<h1 class=\"text-title-1\">");
                    buffer.append(line);
                    buffer.append("</h1>");
                } else {
                    buffer.append("<p class=\"bodytext\">");
                    if (withTitle && i == lines.length - 1) {
                        buffer.append(line.substring(0, line.length() - 1) + "...");
                    } else {
                        buffer.append(line);
                    }
                    buffer.append("</p>");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Snapshot for the pendant message view: the current performAnim value, the item's fields, the
     * book name and id, and font and background colors from a render config built from the current
     * read config.
     */
    private Bundle buildMessageBundle(PendantData.PendantItem item) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCartoon", false);
        bundle.putBoolean("performAnim", performAnim);
        bundle.putString("text", item.text);
        bundle.putString("url", item.url);
        bundle.putString("type", item.type);
        bundle.putString("action", item.action);
        bundle.putString("bookName", getBookName());
        bundle.putString("bookId", getBookId3());
        bundle.putString("adItemId", "" + item.id);
        RenderConfig config = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        bundle.putInt("textColor", config.getFontColor());
        bundle.putInt("textBgColor", config.getBgColor());
        return bundle;
    }

    /**
     * 执行付费页上的购买接口
     */
    private void requestApiCommand(String url, final int chapterId) {
        // Runs a buy URL from a fee button. On code 0 it may store auto-buy, then downloads the
        // chapter and leaves the progress dialog up until the download reports back; code 50000
        // opens login; other failures show msg when present.
        if (!isViewAttached()) return;

        final HttpChannel channel = new HttpChannel();
        APP.showProgressDialog(APP.getString(R.string.dealing_tip),
                new APP.CancelCallback() {
                    @Override
                    public void onCancel(Object obj) {
                        channel.cancel();
                    }
                }
        );
        channel.setListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object arg2) {
                // Event 0 shows the buy error toast.
                if (eventType == 0) {
                    APP.showToast(R.string.read_fee_bug_error);
                    APP.hideProgressDialog();
                } else if (eventType == 5) {
                    if (arg2 != null && arg2 instanceof String) {
                        try {
                            JSONObject jsonObj = new JSONObject((String) arg2);
                            int code = jsonObj.optInt("code");
                            String msg = jsonObj.optString("msg");
                            if (code == 0) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isViewAttached()) return;

                                        // Same key form as feeOrders uses elsewhere: book id
                                        // string followed by chapterId, e.g. "123" and 5 give
                                        // "1235".
                                        String key = mView.getBookIdString() + chapterId;
                                        ReadOrder cacheOrder = feeOrders.get(key);
                                        // When the cached order had its auto-buy checkbox on,
                                        // auto-buy is both set and saved for the book and the book
                                        // item's mAutoOrder becomes 1.
                                        if (cacheOrder != null && cacheOrder.mFeePreInfo != null
                                                && cacheOrder.mFeePreInfo.mAutoBuySwitch) {
                                            AutoBuySettings.getInstance().setAutoBuy(mView.getBookId(), true);
                                            AutoBuySettings.saveAutoBuy(mView.getBookId(), true);
                                            mView.bookController.getBookItem().mAutoOrder = 1;
                                        }
                                        // 91073 with the chapter is sent when the download reports
                                        // the chapter received, 90072 with book and chapter
                                        // otherwise.
                                        DownloadManager2.getInstance().downloadChapter(mView.getBookId(), chapterId,
                                                new ReceiveCallback() {
                                                    @Override
                                                    public void update(ReceiveResult result, boolean isReceive, Object obj) {
                                                        APP.hideProgressDialog();
                                                        if (isReceive) {
                                                            APP.sendMessage(91073, Integer.valueOf(chapterId));
                                                        } else {
                                                            APP.sendMessage(90072, mView.getBookId(), chapterId);
                                                        }
                                                    }
                                                }, true);
                                    }
                                });
                            } else {
                                if (code == 50000) {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isViewAttached()) {
                                                PluginRely.login(mView.getActivity());
                                            }
                                        }
                                    });
                                } else if (!TextUtils.isEmpty(msg)) {
                                    APP.showToast(msg);
                                }
                                // Failure paths close the progress dialog here; the success path
                                // closes it in the download callback instead.
                                APP.hideProgressDialog();
                            }
                        } catch (Exception e) {
                            APP.hideProgressDialog();
                        }
                    } else {
                        APP.hideProgressDialog();
                    }
                }
            }
        });
        channel.request(URL.appendURLParam(url));
    }

    /**
     * 获取或创建阅读页右上角容器
     */
    private ViewGroup getRightTopLayout() {
        // Returns null before the fragment has a root view. Otherwise the container is looked up
        // by id, so every caller shares one instance.
        BookBrowserFragment fragment = getView();
        if (fragment == null || fragment.getView() == null) return null;

        ViewGroup rightTopLayout = (ViewGroup) fragment.getView().findViewById(R.id.id_read_page_right_top_layout);
        if (rightTopLayout == null) {
            rightTopLayout = new LinearLayout(fragment.getView().getContext());
            rightTopLayout.setId(R.id.id_read_page_right_top_layout);
            ((LinearLayout) rightTopLayout).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) rightTopLayout).setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // The container is created once and pinned top-right. When the system bar is shown,
            // a layout that finds its top margin off sets it to 12 dp on notched screens and 17 dp
            // otherwise.
            lp.rightMargin = Util.dipToPixel2(39);
            lp.topMargin = Util.dipToPixel2(17);
            lp.gravity = Gravity.END | Gravity.TOP;
            ((ViewGroup) fragment.getView()).addView(rightTopLayout, lp);
            // The layout listener is registered only together with the container's creation, so
            // later calls do not stack more listeners.
            final ViewGroup finalRightTopLayoutRef = rightTopLayout;
            fragment.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // With the system bar hidden the listener leaves the margin as it is.
                    if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) finalRightTopLayoutRef.getLayoutParams();
                        int topMargin = Util.dipToPixel2(ScreenHelper.hasNotch ? 12 : 17);
                        // setting the params asks for another layout, which would call this again
                        if (lp1.topMargin != topMargin) {
                            lp1.topMargin = topMargin;
                            finalRightTopLayoutRef.setLayoutParams(lp1);
                        }
                    }
                }
            });
        }
        return rightTopLayout;
    }

    /**
     * Calls preloadFeeInfo only for an order that has fee buttons. For the current chapter it runs
     * at once; for the chapter right after the current one it runs from the second new highest
     * index on: current 4 building 5 sets max 5 and count 1 with no call, then current 5 building
     * 6 sets max 6 and count 2 and calls it.
     */
    private void updatePreloadState(boolean currChapterLoad, ReadOrder cacheOrder, int nextCid,
                                    int currCid) {
        if (currChapterLoad || nextCid - 1 == currCid) {
            if (cacheOrder != null && cacheOrder.mFeePreInfo != null && cacheOrder.mFeePreInfo.mFeeButtons != null && cacheOrder.mFeePreInfo.mFeeButtons.length > 0) {
                if (nextCid - 1 == currCid) {
                    if (nextCid > maxChapterIndex) {
                        maxChapterIndex = nextCid;
                        sameChapterCount = sameChapterCount + 1;
                    }
                    if (sameChapterCount > 1) {
                        preloadFeeInfo(getBookId3());
                    }
                } else {
                    preloadFeeInfo(getBookId3());
                }
            }
        }
    }

    /**
     * Shows and wires the message view only while performAnim is set, then clears it, so one
     * pendant result or resume shows it once; feeCallback receives the view's replies.
     */
    private void sendMessageView(@NonNull PendantData.PendantItem item, @NonNull BookBrowserProxy browserProxy) {
        if (performAnim) {
            Bundle bundle = buildMessageBundle(item);
            browserProxy.showMessageView(bundle);
            browserProxy.transact(bundle, feeCallback);
            performAnim = false;
        }
    }

    /**
     * Signed request for the book's free status. On code 0 with a body, the server's isExist,
     * isAsset and isTimeFree are saved; a non-zero code or missing body saves the passed-in values
     * again. A JSON error is only logged, and other event types save nothing.
     */
    private void requestFreeStatus(final int bookId, final boolean isBook, final boolean isAsset, final boolean isTaskBook) {
        Map<String, String> param = new ArrayMap<>();
        param.put("bookId", (bookId) + "");
        param.put("p2", AdUtil.getUrlParams("p2"));
        RequestSigner.addSignParams(param);
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object arg2) {
                if (eventType == 5) {
                    try {
                        JSONObject json = new JSONObject((String) arg2);
                        if (json.optInt("code") == 0) {
                            JSONObject body = json.optJSONObject("body");
                            if (body != null) {
                                boolean isExist = body.optBoolean("isExist");
                                boolean isAssetNew = body.optBoolean("isAsset");
                                boolean isTimeFree = body.optBoolean("isTimeFree");
                                saveFreeBookStatus(isExist, true, isAssetNew, isTimeFree);
                            } else {
                                saveFreeBookStatus(isBook, false, isAsset, isTaskBook);
                            }
                        } else {
                            saveFreeBookStatus(isBook, false, isAsset, isTaskBook);
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                    }
                }

            }

        });

        // The query string from getUrledParamStr is followed by a fixed resourceType=1.
        channel.request(URL.appendURLParam(URL.URL_BOOK_FREE_STATUS + Util.getUrledParamStr(param) + "&resourceType=1"));
    }

    /**
     * 领取活动奖励
     */
    private void requestReceive(final String url, final AlertDialog dialog, final int chapterIndex,
                                final int activityType) {
        // Claims the reward shown in a requestDiscountPopup dialog; activityType picks how the
        // reply is handled.
        if (!isViewAttached()) return;

        final HttpChannel channel = new HttpChannel();
        APP.showProgressDialog(APP.getString(R.string.read_fee_receiving),
                new APP.CancelCallback() {
                    @Override
                    public void onCancel(Object obj) {
                        channel.cancel();
                    }

                }
        );
        channel.setListener(new HttpEventListener2() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object arg2) {
                // Event 0 shows the claim error and closes both the progress and the popup dialog.
                if (eventType == 0) {
                    APP.showToast(R.string.read_fee_receive_error);
                    APP.hideProgressDialog();
                    dialog.cancel();
                } else if (eventType == 5) {
                    if (arg2 != null && arg2 instanceof String) {
                        try {
                            JSONObject jsonObj = new JSONObject((String) arg2);
                            // For the recharge type the reply code is not checked: a body's
                            // command string is handed to JavascriptAction, the popup closes, and
                            // commandRunning is set after DELAY_MILLIS. Without a body only the
                            // progress dialog closes.
                            if (activityType == 65) {
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isViewAttached()) return;

                                        JSONObject json = jsonObj.optJSONObject("body");
                                        if (json != null) {
                                            String command = json.optString("command");
                                            JavascriptAction handler = new JavascriptAction();
                                            handler.do_command(command);
                                            dialog.cancel();
                                            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    commandRunning = true;
                                                }

                                            }, DELAY_MILLIS);
                                        }
                                        APP.hideProgressDialog();
                                    }

                                });

                            } else if (activityType == 68) {
                                final int code = jsonObj.optInt("code");
                                final String msg = jsonObj.optString("msg");
                                // For the coupon type a successful claim waits DELAY_MILLIS, then
                                // shows msg, closes the popup and downloads the chapter, sending
                                // 91073 or 90072 as requestApiCommand does.
                                if (code == 0) {
                                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isViewAttached()) return;

                                            APP.hideProgressDialog();
                                            if (!TextUtils.isEmpty(msg)) {
                                                APP.showToast(msg);
                                            }
                                            dialog.cancel();
                                            DownloadManager2.getInstance().downloadChapter(mView.getBookId(), chapterIndex,
                                                    new ReceiveCallback() {

                                                        @Override
                                                        public void update(ReceiveResult result, boolean isReceive, Object obj) {
                                                            APP.hideProgressDialog();
                                                            if (isReceive) {
                                                                APP.sendMessage(91073, Integer.valueOf(chapterIndex));
                                                            } else {
                                                                APP.sendMessage(90072, mView.getBookId(), chapterIndex);
                                                            }

                                                        }

                                                    }, true);
                                        }

                                    }, DELAY_MILLIS);
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isViewAttached()) return;

                                            APP.hideProgressDialog();
                                            // 50000 opens login, the same code requestApiCommand
                                            // handles that way.
                                            if (code == 50000) {
                                                PluginRely.login(mView.getActivity());
                                            } else {
                                                if (!TextUtils.isEmpty(msg)) {
                                                    APP.showToast(msg);
                                                }
                                            }
                                            dialog.cancel();
                                        }

                                    });
                                }
                            }

                        } catch (Exception e) {
                            APP.hideProgressDialog();
                        }
                    } else {
                        APP.hideProgressDialog();
                    }
                }

            }

        });
        // The url is requested as given, because both callers already passed it through
        // URL.appendURLParam, directly or inside setPayTypeSelection.
        channel.request(url);
    }

    /**
     * 设置充值方式选中态
     */
    private void setPayTypeSelection(TextView textView, Drawable bg,
                                     JSONObject typeObj, String url) {
        // Only the given view gets the selected mark; callers reset the others. rechargeUrl is
        // rebuilt from the popup's apiUrl each time: a key k gives the apiUrl with common params
        // plus "&rechargeKey=k", and one specific key also gets an app id from SocialPrefs.
        textView.setCompoundDrawables(bg, null, null, null);
        String rechargeKey = typeObj.optString("recharge_key");
        rechargeUrl = URL.appendURLParam(url)
                + "&rechargeKey=" + rechargeKey;
        rechargeName = typeObj.optString("show_name");
        if ("weixin".equals(rechargeKey)) {
            rechargeUrl += "&weixinId=" + SocialPrefs.getAppId(APP.getAppContext(), "weixin");
        }
    }

    /**
     * With a pendant and an attached view it installs the bundled web plugin, gets a proxy, then
     * attaches and feeds the message view; without a pendant it removes the message view. A
     * missing activity or proxy just returns.
     */
    private void openPluginBrowser() {
        if (pendantItem != null && isViewAttached()) {
            FragmentActivity activity = getView().getActivity();
            PluginManager.installAssetPlugin("pluginweb_bookbrowser");
            BookBrowserProxy proxy = (BookBrowserProxy) ProxyFactory.createProxy(BookBrowserProxy.class);
            if (activity == null) {
                return;
            }
            if (proxy == null) {
                return;
            } else {
                addMessageView(activity, proxy);
                sendMessageView(pendantItem, proxy);
            }
        } else {
            removeMessageView();
        }
    }

    /**
     * 上报付费按钮曝光
     */
    private void reportFeeButtonExpose(String text, boolean lightWord, String type) {
        // Sends one expose event for a button with its name and light state. For the
        // video_ad_chapter type it also adds video params and reports a reward-video monitor with
        // a fresh UUID stripped of its dashes, 32 hex characters.
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_name = mView.getBookName();
        map.page_key = mView.getBookIdString();
        map.cli_res_type = "expose";

        ExposeBlock block = new ExposeBlock();
        block.id = "";
        block.name = text;
        block.type = "button";
        block.pos = "";
        map.blocks = new ArrayList<ExposeBlock>();
        map.blocks.add(block);

        ArrayMap<String, String> parames = new ArrayMap<String, String>();
        parames.put("type", "inset_page");
        parames.put("button_type", lightWord ? "selected" : "unselected");
        if ("video_ad_chapter".equals(type)) {
            BookJumper.addVideoParams(parames, "video_book");
            AdProxy proxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
            if (proxy != null) {
                String requestId = UUID.randomUUID().toString().replaceAll("-", "");
                proxy.reportRewardVideoMonitor("1", "video_book", mView.getBookIdString(), requestId, 0L);
            }
        }

        map.ext = parames;
        Util.showEvent(map);
    }

    /**
     * Reports the first two fee buttons that have names, then the ad as a recharge activity block
     * when it has a name; buildChapterHtml calls it once per chapter through lastFeeChapterIndex.
     */
    private void reportFeeExpose(ReadOrder cacheOrder) {
        if (cacheOrder != null && cacheOrder.mFeePreInfo != null && cacheOrder.mFeePreInfo.mFeeButtons != null) {
            if (cacheOrder.mFeePreInfo.mFeeButtons.length >= 1) {
                FeeButton button = cacheOrder.mFeePreInfo.mFeeButtons[0];
                if (button != null && !TextUtils.isEmpty(button.mName)) {
                    reportFeeButtonExpose(button.mName, button.isLight, button.mType);
                }
            }

            if (cacheOrder.mFeePreInfo.mFeeButtons.length >= 2) {
                FeeButton button = cacheOrder.mFeePreInfo.mFeeButtons[1];
                if (button != null && !TextUtils.isEmpty(button.mName)) {
                    reportFeeButtonExpose(button.mName, button.isLight, button.mType);
                }
            }

            FeeButton advert = cacheOrder.mFeePreInfo.mAdInfo;
            if (advert != null && !TextUtils.isEmpty(advert.mName)) {
                EventMapData eventData = new EventMapData();
                eventData.page_type = "reading";
                eventData.page_name = mView.getBookName();
                eventData.page_key = mView.getBookIdString();
                eventData.cli_res_type = "expose";

                ExposeBlock block = new ExposeBlock();
                block.id = "";
                block.name = "充值活动";
                block.type = "activity";
                block.pos = "";
                eventData.blocks = new ArrayList<ExposeBlock>();
                eventData.blocks.add(block);

                ArrayMap<String, String> parames = new ArrayMap<String, String>();
                parames.put("type", "inset_page");

                eventData.ext = parames;
                Util.showEvent(eventData);
            }
        }
    }

    /**
     * Delivers the recommend body, or null for any failure, on the main handler and closes the
     * progress dialog; in silent mode loadReadRecommend opened none.
     */
    private void showFreeBookView(final JSONObject body, final boolean silent) {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.onRecommendData(body, silent);
                }
                APP.hideProgressDialog();
            }

        });
    }

    /**
     * Converts the controller's 0-based index to a 1-based number, e.g. index 0 gives 1; -1 when
     * there is no view or controller.
     */
    public int getCurrentChapterIndex() {
        if (getView() != null) {
            if (getView().bookController != null) {
                return getView().bookController.getCurrentChapterIndex() + 1;
            }
            return -1;
        }
        return -1;
    }

    /**
     * 按链接查找缓存订单中的付费按钮
     */
    private FeeButton findFeeButton(String url, int mChapterIndex) {
        // Finds which of the first two cached fee buttons has a URL that, after UTF-8 decoding,
        // equals url; callers pass the URL taken from the link. Any exception, such as a null
        // button or URL, gives null like a miss.
        if (url == null) return null;
        try {
            String key = mView.getBookIdString() + mChapterIndex;
            ReadOrder cacheOrder = feeOrders.get(key);
            if (cacheOrder != null && cacheOrder.mFeePreInfo != null && cacheOrder.mFeePreInfo.mFeeButtons != null) {
                if (cacheOrder.mFeePreInfo.mFeeButtons.length >= 1
                        && url.equals(URLDecoder.decode(cacheOrder.mFeePreInfo.mFeeButtons[0].mUrl, "utf-8"))) {
                    return cacheOrder.mFeePreInfo.mFeeButtons[0];
                } else if (cacheOrder.mFeePreInfo.mFeeButtons.length >= 2
                        && url.equals(URLDecoder.decode(cacheOrder.mFeePreInfo.mFeeButtons[1].mUrl, "utf-8"))) {
                    return cacheOrder.mFeePreInfo.mFeeButtons[1];
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 保存本书免费状态（只执行一次）
     */
    private void saveFreeBookStatus(boolean isFreeBookOld, boolean isReRequest,
                                    boolean isAssetOld, boolean isTimeOld) {
        // Only the first call with a loaded book item stores anything. Each flag is written as 1
        // when its argument is false and 0 when it is true, with the current time as the record
        // timestamp.
        if (!freeBookChecked && isViewAttached() &&
                getView().bookController != null && getView().bookController.getBookItem() != null) {
            freeBookChecked = true;
            int bookId = getView().bookController.getBookItem().mBookID;
            FreeBookDbBean newRecord = new FreeBookDbBean();
            newRecord.bookId = bookId;
            newRecord.isFreeBook = !isFreeBookOld ? 1 : 0;
            newRecord.isAsset = !isAssetOld ? 1 : 0;
            newRecord.isTimeFree = !isTimeOld ? 1 : 0;
            newRecord.time = System.currentTimeMillis();
            // Insert or update is chosen from whether a record existed before; freeBookRecord is
            // replaced first, so the worker writes the new record.
            final boolean justInsert = freeBookRecord == null;
            freeBookRecord = newRecord;
            // The database write goes to a worker thread; the view refresh is posted to the UI
            // thread right after, not after the write finishes.
            PluginRely.submitTaskOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    if (justInsert) {
                        FreeBookDao.getInstance().insert(freeBookRecord);
                    } else {
                        FreeBookDao.getInstance().update(freeBookRecord);
                    }
                }
            });
            refreshViewOnUi();
        }
    }

    /**
     * A proxy is fetched on every call, but the plugin view is built once and cached until
     * refreshRecView clears it; its reply callbacks ignore everything.
     */
    public View getChapterRecommendView(Activity activity) {
        browserProxy = (BookBrowserProxy) ProxyFactory.createProxy(BookBrowserProxy.class);
        if (browserProxy == null) return null;
        if (chapterRecommendView == null) {
            IPluginView pluginView = browserProxy.getChapterRecommendView(activity, null, new BackCallable() {
                @Override
                public Bundle onReply(Bundle param, Object... args) {
                    return null;
                }

                @Override
                public Object onReplyObject(Bundle arg0, Object... arg1) {
                    return null;
                }
            });
            // Only a plugin view that is an Android View is kept and returned; otherwise null is
            // returned and the next call tries again.
            if (pluginView != null && pluginView instanceof View) {
                chapterRecommendView = pluginView;
                return (View) chapterRecommendView;
            }
            return null;
        }
        return (View) chapterRecommendView;
    }

    /**
     * Same caching pattern as getChapterRecommendView; clearChapterRewardView drops this cached
     * view.
     */
    public View getReadSignView(Activity activity) {
        browserProxy = (BookBrowserProxy) ProxyFactory.createProxy(BookBrowserProxy.class);
        if (browserProxy == null) return null;
        if (readSignView != null) return (View) readSignView;
        IPluginView pluginView = browserProxy.getReadSignView(activity, null, new BackCallable() {
            @Override
            public Bundle onReply(Bundle bundle, Object... objects) {
                return null;
            }

            @Override
            public Object onReplyObject(Bundle bundle, Object... objects) {
                return null;
            }
        });
        if (pluginView instanceof View) {
            readSignView = pluginView;
            return (View) readSignView;
        }
        return null;
    }

    /**
     * 返回章节付费页状态码
     */
    public int getChapterFeeStatus(int chapter) {
        // Returns 4 when there is no view, map or layout core. The key joins getBookId3 with
        // chapter, the same form buildChapterHtml uses with its 1-based number.
        if (!isViewAttached() || feeOrders == null || getView().layoutCore == null) return 4;

        ReadOrder cacheOrder = feeOrders.get(getBookId3() + chapter);
        int currentId = getCurrentChapterId();

        // For the current chapter the page decides: no fee HTML on it gives 4; no cached order
        // gives 2 if the preview load failed and 1 otherwise; an order is mapped by
        // getFeeStatusFromPreRead.
        if (chapter == currentId) {
            if (!getView().layoutCore.isContainFeeHtmlCur()) {
                return 4;
            }

            if (cacheOrder == null) {
                if (NetworkUtil2.isPreviewLoadFailed()) {
                    LOG.D("tws", "getChapterFeeStatus -- 1 -- status = 2 chapterId = " + chapter);
                    return 2;
                }
                return 1;
            }

            return getFeeStatusFromPreRead(cacheOrder.mPreReadValue, chapter);
        }
        if (cacheOrder == null) {
            return 1;
        }

        // && binds tighter than ||, so the page shows when chargingInfo is null, or when price is
        // non-zero, action is not "order", feeType is not -1, and action is "download" or feeType
        // is not 2 or auto-buy is off. Price 0 gives 4; feeType 2 with action "read" and auto-buy
        // on gives 4.
        ChargingInfo chargingInfo = cacheOrder.chargingInfo;
        boolean showFeePage = chargingInfo == null
                || chargingInfo.price != 0.0F
                && !cacheOrder.action.equalsIgnoreCase("order")
                && chargingInfo.feeType != -1
                && (cacheOrder.action.equalsIgnoreCase("download")
                || chargingInfo.feeType != 2
                || !AutoBuySettings.isAutoBuy(cacheOrder.downloadInfo.bookId));

        if (!showFeePage) {
            LOG.D("tws", "getChapterFeeStatus -- 6 -- status = 4 chapterId = " + chapter);
            return 4;
        }
        return getFeeStatusFromPreRead(cacheOrder.mPreReadValue, chapter);
    }

    public int getCurrentFeeStatus() {
        return getChapterFeeStatus(getCurrentChapterId());
    }

    public String getCurrentChapterIdString() {
        // Needs an attached view; there is no null check here.
        return String.valueOf(getView().getCurrentChapterId2());
    }

    public int getCurrentChapterId() {
        if (isViewAttached()) {
            return getView().getCurrentChapterId2();
        }
        return -1;
    }

    /**
     * 生成付费章节的 HTML
     */
    public JNIHtmlItem buildChapterHtml(String prefix, int chapterIndex, int currentChapterId) {
        // Builds the fee page for a 0-based chapterIndex; prefix is the book id string and the
        // order key uses chapterIndex + 1, e.g. "123" and index 4 look up "1235". Returns null
        // when no chapter list exists or any step throws.
        boolean currChapterLoad = chapterIndex == currentChapterId;

        ReadOrder cacheOrder = feeOrders.get(prefix + (chapterIndex + 1));
        // The expose report fires once per chapter: only while building the current chapter, only
        // when its order has buttons, and only if the index differs from the last one reported.
        if (currChapterLoad && lastFeeChapterIndex != chapterIndex) {
            if (cacheOrder != null && cacheOrder.mFeePreInfo != null && cacheOrder.mFeePreInfo.mFeeButtons != null && cacheOrder.mFeePreInfo.mFeeButtons.length > 0) {
                lastFeeChapterIndex = chapterIndex;
                reportFeeExpose(cacheOrder);
            }
        }

        // chapterIndex is passed as the next-chapter id, which updatePreloadState compares against
        // currentChapterId.
        updatePreloadState(currChapterLoad, cacheOrder, chapterIndex, currentChapterId);

        boolean isLayoutVertical = ConfigMgr.getInstance().getReadConfig().mIsVLayout;
        boolean isLandscape = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 1;
        boolean isVGridLayout = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        String template;
        float heroHeight;
        int tipHeightPercent;
        boolean showFeeButtons;

        // Three layouts come from vertical (V), landscape (L) and two-page (G): V without L, or L
        // without V or G, uses order_h with half the display width and no buttons; L with G uses
        // order_v_h; the rest, V and L without G or neither V nor L, use order_730 with 45% of the
        // display height, a 20% tip and the server buttons.
        if (isLayoutVertical && !isLandscape || !isLayoutVertical && isLandscape && !isVGridLayout) {
            if (TextUtils.isEmpty(horizontalTemplate)) {
                horizontalTemplate = Util.readString(PATH.getCoverDir() + "order_h.xhtml");
            }
            template = horizontalTemplate;
            heroHeight = DeviceInfor.DisplayWidth() * 0.5f;
            tipHeightPercent = 0;
            showFeeButtons = false;
        } else if (!isLandscape || !isVGridLayout) {
            if (TextUtils.isEmpty(contentTemplate)) {
                contentTemplate = Util.readString(PATH.getCoverDir() + "order_730.xhtml");
                // The first time order_730 is read, a reward video for the video_book position is
                // preloaded as well.
                RewardVideoPreloader.getInstance().preLoadRewardVideo("video_book");
            }
            template = contentTemplate;
            heroHeight = DeviceInfor.DisplayHeight() * 0.45f;
            tipHeightPercent = 20;
            showFeeButtons = true;
        } else {
            if (TextUtils.isEmpty(verticalTemplate)) {
                verticalTemplate = Util.readString(PATH.getCoverDir() + "order_v_h.xhtml");
            }
            template = verticalTemplate;
            // In the two-page landscape layout the measured height is 40% of the display height
            // when V is set and 80% of the display width otherwise, with a 30% tip.
            heroHeight = isLayoutVertical ? DeviceInfor.DisplayHeight() * 0.4f : DeviceInfor.DisplayWidth() * 0.8f;
            tipHeightPercent = 30;
            showFeeButtons = false;
        }

        if (TextUtils.isEmpty(contentPageTemplate)) {
            contentPageTemplate = Util.readString(PATH.getCoverDir() + "order_content.xhtml");
        }
        String pageTemplate = contentPageTemplate;
        JNIHtmlItem item = new JNIHtmlItem();
        item.htmlPath = "";
        try {
            // The chapter list is fetched once and cached; null means the controller had none and
            // the build gives up.
            if (chapterItems == null) {
                chapterItems = mView.bookController.getChapterList(false);
            }

            if (chapterItems == null) return null;

            // An index past the end of the list throws, and the catch below turns that into null.
            String chapterName = chapterItems.get(chapterIndex).mName;

            if (TextUtils.isEmpty(chapterName)) {
                chapterName = "";
            }
            String html = null;

            if (useHtmlTemplate) {
                String content = "";
                if (cacheOrder != null && !TextUtils.isEmpty(cacheOrder.mPreReadValue)) {
                    if (cacheOrder.mPreReadValue == FEE_PREVIEW_LOAD_ERROR) {
                        // The retry hint is a fee_reload link colored with the text50color token,
                        // which buildFeeHtml resolves later.
                        String contentTip = "<p class=\"error_hint\" style=\"width:100%;height:" + tipHeightPercent + "%;text-align:center;vertical-align: middle;\"><a href=\"fee_reload\" style=\"color:text50color;font-size: 12px;zy-fontsize-adjust: fixed;\">" + APP.getString(R.string.idea_loading_fail) + "</a></p>";
                        item.htmlData = pageTemplate.replace("chapatername", chapterName).replaceAll("book_content", "").getBytes("utf-8");
                        // The layout core measures an empty page at the hero height minus the tip
                        // share, leaving room for the hint: with order_730 on a 2000 px tall
                        // display, 900 minus 400 leaves 500 px.
                        content = mView.layoutCore.extractHtmlContentAbove(item, heroHeight - DeviceInfor.DisplayHeight() * tipHeightPercent / 100);
                        if (content != null) {
                            content = "<h1 class=\"text-title-1\">" + content + "</h1>";
                            content = template.replaceAll("book_content", content + contentTip);

                        } else {
                            content = "<h1 class=\"text-title-1\">" + chapterName + "</h1>";
                            content = template.replaceAll("book_content", content + contentTip);
                        }
                        // A load error pauses the coin countdown when offline; a loaded or loading
                        // page resumes it if it was paused.
                        updateCoinCountDownState(false);
                    } else {
                        String cnt = cacheOrder.mPreReadValue;
                        // Pre-read text is laid out in the page template and the layout core
                        // returns what fits above heroHeight; toParagraphHtml then makes that a
                        // title plus paragraphs with the last line cut.
                        item.htmlData = pageTemplate.replace("chapatername", chapterName).replaceAll("book_content", cnt).getBytes("utf-8");
                        content = mView.layoutCore.extractHtmlContentAbove(item, heroHeight);
                        if (!TextUtils.isEmpty(content)) {
                            content = toParagraphHtml(content, true);
                            content = template.replaceAll("book_content", content);
                        } else {
                            content = "<h1 class=\"text-title-1\">" + chapterName + "</h1>";
                            content = template.replaceAll("book_content", content);
                        }
                        updateCoinCountDownState(true);
                    }
                } else {
                    // No order yet, or an order with empty pre-read: the page shows a processing
                    // hint under the title while the order loads.
                    String contentTip = "<p class=\"error_hint\" style=\"width:100%;height:" + tipHeightPercent + "%;text-align:center;vertical-align: middle;color:text50color;font-size: 12px;zy-fontsize-adjust: fixed;\">" + APP.getString(R.string.dealing_tip) + "</p>";
                    item.htmlData = pageTemplate.replace("chapatername", chapterName).replaceAll("book_content", "").getBytes("utf-8");
                    content = mView.layoutCore.extractHtmlContentAbove(item, heroHeight - DeviceInfor.DisplayHeight() * tipHeightPercent / 100);
                    if (content != null) {
                        content = "<h1 class=\"text-title-1\">" + content + "</h1>";
                        content = template.replaceAll("book_content", content + contentTip);
                    } else {
                        content = "<h1 class=\"text-title-1\">" + chapterName + "</h1>";
                        content = template.replaceAll("book_content", content + contentTip);
                    }
                    updateCoinCountDownState(true);
                }
                // Fee tokens are filled after the content is inserted, so tokens inside the
                // content, such as text50color in the hints, are resolved too.
                html = buildFeeHtml(content, cacheOrder, isLayoutVertical, showFeeButtons);
            } else {
                html = buildFeeHtml(template, cacheOrder, isLayoutVertical, showFeeButtons);
                // Without the HTML template path only the chapter title replaces book_content,
                // after the fee tokens are filled.
                html = html.replaceAll("book_content", new StringBuffer().append("<h1 class=\"text-title-1\">").append(chapterName).append("</h1>").toString());
            }

            // The final page is stored as UTF-8 bytes; htmlPath stays empty.
            item.htmlData = html.getBytes("utf-8");
            return item;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /**
     * An empty or zero freeGoldFlag gives -1, and a non-numeric one throws NumberFormatException.
     * With a non-zero flag, lite mode gives -1; otherwise the plugin is asked for a position and
     * its param_ad_id is returned, or -1 when it returns no bundle.
     */
    public int getRecAdId(String freeGoldFlag, int chapterIndex, boolean endOfChapter, boolean forwardScroll, int bookRecId) {
        if (!TextUtils.isEmpty(freeGoldFlag) && Integer.parseInt(freeGoldFlag) != 0) {
            if (FreeControl.getInstance().getCurrentMode() != 5 && Integer.parseInt(freeGoldFlag) == 0) {
                return -1;
            } else {
                if (FreeControl.getInstance().isCurrentLiteMode()) {
                    if (Integer.parseInt(freeGoldFlag) != 0) { return -1; }
                }

                browserProxy = (BookBrowserProxy) ProxyFactory.createProxy(BookBrowserProxy.class);
                if (browserProxy == null) {
                    return -1;
                } else {
                    // bookRecId is sent under the key page_count.
                    Bundle bundle = new Bundle();
                    bundle.putInt("chapter_index", chapterIndex);
                    bundle.putInt("page_count", bookRecId);
                    bundle.putBoolean("is_chapter_last_page", endOfChapter);
                    bundle.putBoolean("is_next_flip", forwardScroll);
                    Bundle resultBundle = browserProxy.showRecBookPos(bundle);
                    if (resultBundle == null) {
                        return -1;
                    } else {
                        int adId = resultBundle.getInt("param_ad_id");
                        return adId;
                    }
                }
            }
        } else {
            return -1;
        }
    }

    /**
     * Silent loads stop with a network toast when the net type is -1 and show no progress dialog;
     * non-silent loads skip that check and show a cancellable progress dialog.
     */
    public void loadReadRecommend(final boolean silent) {
        if (!isViewAttached()) return;
        if (silent) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
        }

        final HttpChannel channel = new HttpChannel();
        if (!silent) {
            APP.showProgressDialog(APP.getString(R.string.dealing_tip),
                    new APP.CancelCallback() {
                        @Override
                        public void onCancel(Object obj) {
                            channel.cancel();
                        }

                    }
            );
        }
        channel.setListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object arg2) {
                // Event 0, a non-zero code, a parse failure and a non-string payload each deliver
                // null through showFreeBookView; only code 0 delivers the body.
                if (eventType == 0) {
                    showFreeBookView(null, silent);
                } else if (eventType == 5) {
                    if (arg2 != null && arg2 instanceof String) {
                        try {
                            JSONObject json = new JSONObject((String) arg2);
                            int code = json.optInt("code");
                            json.optString("msg");
                            if (code == 0) {
                                JSONObject body = json.optJSONObject("body");
                                showFreeBookView(body, silent);
                            } else {
                                showFreeBookView(null, silent);
                            }
                        } catch (Exception e) {
                            showFreeBookView(null, silent);
                        }
                    } else {
                        showFreeBookView(null, silent);
                    }
                }

            }

        });
        // The user name is signed together with the other params before the query string is built.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", Account.getInstance().getUserName());
        RequestSigner.addSignParams(paramMap);
        channel.request(URL.appendURLParam(URL.URL_READ_RECOMMEND
                + Util.getUrledParamStr(paramMap, "usr")));
    }

    /**
     * 请求挂件数据，并每 10 分钟定时刷新
     */
    public void startPendantRefresh(String bookId) {
        // The loader and its callback are made once and reused; every call reloads pendants for
        // bookId and restarts the timer.
        pendingBookId = bookId;
        if (pendantLoader == null) {
            pendantLoadCallback = new PendantLoader.PendantLoadCallback() {
                @Override
                public void onLoaded(PendantData.FeeInfo info, PendantData.PendantMeta meta, PendantData.PendantHint hint, List<PendantData.PendantItem> list) {
                    LOG.E(TAG, "mPendants = " + list);
                    feeInfo = info;
                    pendantHint = hint;
                    // A non-empty result keeps only its first item and re-arms performAnim; if a
                    // fee page set needLoadPendants, the message view is scheduled and the flag
                    // cleared. A null or empty list drops the item and removes the view.
                    if (list != null && list.size() > 0) {
                        performAnim = true;
                        pendantItem = list.get(0);
                        if (needLoadPendants) {
                            scheduleHideInfobar();
                            needLoadPendants = false;
                        }
                        LOG.E(TAG, "mPendants type = " + pendantItem.type);
                    } else {
                        pendantItem = null;
                        removeMessageView();
                    }
                }

                @Override
                public void onLoadFail() {
                    // A failed load clears the hint and needLoadPendants but keeps the last
                    // pendant item.
                    pendantHint = null;
                    needLoadPendants = false;
                }
            };
            pendantLoader = new PendantLoader(pendantLoadCallback);
        }
        pendantLoader.load(pendingBookId);
        // The task calls startPendantRefresh again, which reposts it, so the cycle continues while
        // the view is attached. A pending copy is removed first, so a call from onChapterChanged
        // three minutes in restarts the full 600000 ms wait instead of adding a second timer.
        if (pendantRefreshTask == null) {
            pendantRefreshTask = new Runnable() {
                @Override
                public void run() {
                    LOG.E(TAG, "定时请求");
                    if (isViewAttached() && pendantLoader != null && !TextUtils.isEmpty(pendingBookId)) {
                        startPendantRefresh(pendingBookId);
                    }
                }
            };
        } else {
            IreaderApplication.getInstance().getHandler().removeCallbacks(pendantRefreshTask);
        }
        IreaderApplication.getInstance().getHandler().postDelayed(pendantRefreshTask, 600000L);
    }

    /**
     * After 800 ms it shows the fee popup for the feeInfo held at that moment, or reports failure;
     * without a main handler no callback runs at all.
     */
    public void checkFeeEligibility(final FeeCheckCallback callback) {
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (feeInfo != null) {
                        showFeePopup(feeInfo, callback);
                    } else {
                        callback.onFail();
                    }
                }
            }, 800L);
        }
    }

    /**
     * Any failed gate shows the countdown instead through showTopLayout. getView() is used before
     * the attach check, so the view must be attached when this is called.
     */
    public void showChapterReward(final String bookId, final String bookName) {
        if (getView().recommendHelper == null || getView().recommendHelper.recResult == null
                || !getView().canShowTopInfobar()
                || !PluginRely.isCurrentFreeMode()
                || ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar == false
                || !FreeControl.getInstance().isShowWelfare()) {
            showTopLayout();
            return;
        }
        // A reward view that already has a parent is left in place, so repeated calls add it only
        // once.
        if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null)
            return;

        ViewGroup rightTopLayout = getRightTopLayout();
        if (rightTopLayout == null) return;
        if (!isViewAttached()) return;
        browserProxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (browserProxy == null) return;
        Bundle args = new Bundle();
        args.putString("param_book_id", bookId);
        args.putString("param_book_name", bookName);
        // The view's click command claims the chapter gift for this book through the recommend
        // helper.
        IPluginView pluginView = browserProxy.getChapterRewardView(getView().getContext(), getView().getHandler(), args,
                new BackCallable() {
                    @Override
                    public Bundle onReply(Bundle param, Object... args) {
                        if (!isViewAttached()) return null;
                        if (param == null) return null;

                        if (getView() != null) {
                            String command = param.getString("transact_command");
                            if (TextUtils.equals(command, "command_chapterreward_click")) {
                                if (getView().recommendHelper != null) {
                                    getView().recommendHelper.claimChapterGift(getView().getActivity(), getBookId3());
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public Object onReplyObject(Bundle arg0, Object... arg1) {
                        return null;
                    }
                });
        if (pluginView instanceof View) {
            View v = (View) pluginView;
            // Added hidden; updateCountDownVisibility later switches between it and the countdown.
            rightTopLayout.addView(v);

            v.setVisibility(View.GONE);

            chapterRewardView = pluginView;
        }

    }

    /**
     * In effect, a book with a non-zero id outside lite mode passes its id to the plugin's
     * recommend init; lite mode, a zero id or a missing proxy does nothing.
     */
    public void initNewRecBook(BookContent content) {
        if (content != null && content.getBookItem() != null && content.getBookItem().mBookID != 0) {
            if (FreeControl.getInstance().getCurrentMode() != 5 && content.getBookItem().mBookID == 0) {
                return;
            } else {
                if (FreeControl.getInstance().isCurrentLiteMode()) if (content.getBookItem().mBookID != 0)
                    return;

                browserProxy = (BookBrowserProxy) ProxyFactory.createProxy(BookBrowserProxy.class);
                if (browserProxy == null) {
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("book_id", content.getBookItem().mBookID);
                    browserProxy.initNewRecBookData(bundle);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Shares the four gates of showCoinCountDown and showChapterReward; the countdown is attached
     * before the reward view, so the container holds them in that order after any message view.
     */
    public void showTopInfobar(final String bookId, final String bookName) {
        if (!getView().canShowTopInfobar() || !PluginRely.isCurrentFreeMode()
                || ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar == false
                || !FreeControl.getInstance().isShowWelfare()) {
            return;
        }

        showCoinCountDown(bookId, bookName);
        showChapterReward(bookId, bookName);

    }

    public void showCoinCountDown(final String bookId, final String bookName) {
        if (!getView().canShowTopInfobar() || !PluginRely.isCurrentFreeMode()
                || ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar == false
                || !FreeControl.getInstance().isShowWelfare()) {
            return;
        }

        // A countdown already inside its wrapper is left alone.
        if (coinCountDownView instanceof View && ((View) coinCountDownView).getParent() != null)
            return;

        ViewGroup viewGroup = getRightTopLayout();
        if (viewGroup == null) return;
        if (!isViewAttached()) return;
        browserProxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (browserProxy == null) return;
        Bundle args = new Bundle();
        args.putString("param_book_id", bookId);
        args.putString("param_book_name", bookName);
        IPluginView pluginView = browserProxy.getCoinCountDownView(getView().getContext(), getView().getHandler(), args,
                new BackCallable() {
                    @Override
                    public Bundle onReply(Bundle param, Object... args) {
                        // The half-task H5 command closes the reader menus, and the is-playing
                        // query is answered with a bundle whose param_boolean tells whether TTS is
                        // playing.
                        if (param != null) {
                            String command = param.getString("transact_command");
                            if (TextUtils.equals(command, "command_onopenhalftaskh5")) {
                                if (getView() != null) {
                                    getView().closeMenus();
                                }
                            } else if (TextUtils.equals(command, "command_isplaying")) {
                                boolean isPlaying = getView() != null && getView().isTtsPlaying();
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("param_boolean", isPlaying);
                                return bundle;
                            }
                        }
                        return null;
                    }

                    @Override
                    public Object onReplyObject(Bundle arg0, Object... arg1) {
                        return null;
                    }
                });
        if (pluginView instanceof View) {
            // The countdown gets its own FrameLayout so visibility can be toggled on the wrapper.
            // It starts hidden, and state 5 is sent only after attaching, since sendCountDownState
            // needs the view to have a parent.
            coinCountDownLayout = new FrameLayout(getView().getContext());
            coinCountDownLayout.addView((View) pluginView);
            viewGroup.addView(coinCountDownLayout);
            coinCountDownView = pluginView;
            coinCountDownLayout.setVisibility(View.GONE);

            sendCountDownState(5, bookId);
        }
    }

    /**
     * Acts only while the reward view is attached: state 2 shows the countdown wrapper and hides
     * the reward view, every other state does the reverse; the state and duration are then passed
     * to the reward view.
     */
    public void updateCountDownVisibility(int state, int duration) {
        if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
            if (state == 2) {
                setPluginHidden(true);
                if (coinCountDownLayout != null) {
                    coinCountDownLayout.setVisibility(View.VISIBLE);
                }
                ((View) chapterRewardView).setVisibility(View.GONE);
            } else {
                setPluginHidden(false);
                if (coinCountDownLayout != null) {
                    coinCountDownLayout.setVisibility(View.GONE);
                }
                ((View) chapterRewardView).setVisibility(View.VISIBLE);
            }
            RewardBridge.sendChapterRewardInfo(chapterRewardView, state, duration);
        }
    }

    /**
     * A hint counts only with non-empty url, title and desc.
     */
    public boolean hasPendantHint() {
        return pendantHint != null && !TextUtils.isEmpty(pendantHint.url) &&
                !TextUtils.isEmpty(pendantHint.title) &&
                !TextUtils.isEmpty(pendantHint.desc);
    }

    public void hideChapterReward() {
        if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
            RewardBridge.hideView(chapterRewardView);
        }
    }

    /**
     * 从本地库读取本书免费状态
     */
    public boolean loadFreeBookRecord() {
        // Queries the database on the calling thread, only when no record is held; a book id
        // string that is not a number throws here.
        if (freeBookRecord == null) {
            String s = getView().getBookIdString();
            freeBookRecord = FreeBookDao.getInstance().query(Integer.valueOf(s));
        }
        return freeBookRecord != null;
    }

    /**
     * 免费状态过期时重新请求
     */
    public void checkFreeBookExpiry(int bookId) {
        // Two checks run independently. A time-free record with time 0 or older than 86,400,000 ms
        // (24 hours) triggers a request, else the view refreshes. Time 0 or an age above the
        // second limit triggers a request too, so both can fire; the one-shot guard in
        // saveFreeBookStatus keeps only the first reply. With no record the first check refreshes
        // and the second requests.
        if (getView() == null) {
            return;
        }
        if (bookId == 0) {
            return;
        }
        long time = 0;
        boolean isFreeBook = false;
        boolean isAsset = false;
        boolean isTimeFree = false;
        if (freeBookRecord != null) {
            time = freeBookRecord.time;
            isFreeBook = freeBookRecord.isFreeBook();
            isAsset = freeBookRecord.isAsset();
            isTimeFree = freeBookRecord.isTimeFree();
        }

        long elapsed = System.currentTimeMillis() - time;
        if (isTimeFree && (time == 0 || elapsed > 86400000L)) {
            requestFreeStatus(bookId, isFreeBook, isAsset, isTimeFree);
        } else {
            refreshViewOnUi();
        }
        if (time == 0 || elapsed > 1471228928L) {
            requestFreeStatus(bookId, isFreeBook, isAsset, isTimeFree);
        }
    }

    /**
     * True only when the current page holds fee HTML and the current chapter has real pre-read
     * text (status 3); layoutCore must be non-null here.
     */
    public boolean isFeeChapterLoaded() {
        if (!isViewAttached()) {
            return false;
        }
        return getView().layoutCore.isContainFeeHtmlCur() && getCurrentFeeStatus() == 3;
    }

    public boolean isBookScrolling() {
        return isViewAttached() && getView().layoutCore.mIsAutoScrolling;
    }

    public void onBookChanged(final String bookId, final String bookName) {
        showTopInfobar(bookId, bookName);
    }

    /**
     * info.bookId must be numeric. With play set and a ChapterBean first, playback starts at the
     * first chapter and the list is set at info.playIndex; otherwise the list is replaced only
     * when the current play task belongs to the same book.
     */
    public void loadPlaylist(final BookPlayInfo info, final boolean play) {
        final int bookId = Integer.parseInt(info.bookId);
        // The cache-then-net mode hands cached data first and then asks the network.
        ChapterLoaderService.loadChapters(26, bookId, -1, 0, new PluginRely.OnChapterLoadListener() {
            @Override
            public void onError(Exception e) {
                PluginRely.showToast("加载失败，请稍后再试");
            }

            @Override
            public void onFinish(int type, int dataSize, String bookName, List chapters) {
                if (isViewAttached()) {
                    if (chapters != null && !chapters.isEmpty()) {
                        Object first = chapters.get(0);
                        if (play && first instanceof ChapterBean) {
                            ChapterBean firstChapterBean = (ChapterBean) first;
                            PluginRely.play(firstChapterBean.mBookId, firstChapterBean.mBookName, firstChapterBean.mChapterId, firstChapterBean.mChapterName, firstChapterBean.mType);
                            PluginRely.setPlaylist(chapters, info.playIndex);
                        } else {
                            Bundle bundle = PluginRely.getCurPlayTaskerClub();
                            if (bundle != null && bundle.getInt("mBookId") == bookId) {
                                PluginRely.setPlaylist(chapters, info.playIndex);
                            }
                        }
                    }
                }
            }
        }, HttpChannel.CacheMode.CACHE_THEN_NET.getRequstType());
    }

    /**
     * 延迟判断是否展示挂件
     */
    public void scheduleHideInfobar() {
        // After 500 ms the message view is removed during TTS, auto-scroll or with the top infobar
        // off; otherwise openPluginBrowser shows it, or removes it when no pendant is held.
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;
                if (getView().isTtsPlaying()) {
                    removeMessageView();
                    return;

                }

                if (ConfigMgr.getInstance().getReadConfig().mEnableAutoScroll) {
                    removeMessageView();
                    return;
                }

                if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar) {
                    openPluginBrowser();
                } else {
                    removeMessageView();
                }
            }

        }, 500L);
    }

    /**
     * The loader is created once; ChapterLoadResult receives this presenter and the play flag.
     */
    public void loadChapterContent(final String bookId, final boolean play) {
        if (chapterLoader == null)
            chapterLoader = new ChapterLoader();
        chapterLoader.load(bookId, new ChapterLoader.ChapterLoadResult(this, play));
    }

    public void removeMessageView() {
        // Posted to the main handler, so callers on other threads can use it; the field keeps its
        // reference after detaching.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (messageView != null && messageView.getParent() != null) {
                    ((ViewGroup) messageView.getParent()).removeView(messageView);
                }

            }

        });
    }

    /**
     * Fetches pre-read text for an order that has a pre-read URL. On success the text becomes
     * paragraphs without a title, the order is stored under book id plus chapter id and the view
     * rebuilds that fee page; event 0, a missing map or a non-string payload sends 90072 with book
     * and chapter instead.
     */
    public void preloadChapterContent(final String bookId, final ReadOrder order) {
        if (order == null || order.downloadInfo == null || TextUtils.isEmpty(order.downloadInfo.chapterPreReadUrl))
            return;
        String url = order.downloadInfo.chapterPreReadUrl;
        final HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object arg2) {
                if (eventType == 0) {
                    // bookId must be numeric for the failure message.
                    APP.sendMessage(90072, Integer.parseInt(bookId), order.downloadInfo.chapterId);
                } else if (eventType == 5) {
                    if (arg2 != null && arg2 instanceof String && feeOrders != null) {
                        order.mPreReadValue = toParagraphHtml((String) arg2, false);
                        String key = bookId + order.downloadInfo.chapterId;
                        feeOrders.remove(key);
                        feeOrders.put(key, order);
                        if (mView != null) {
                            mView.reloadFeeHtml(order.downloadInfo.chapterId);
                        }
                    } else {
                        APP.sendMessage(90072, Integer.parseInt(bookId), order.downloadInfo.chapterId);
                    }
                }

            }

        });
        channel.request(url);

    }

    /**
     * Clears only the pendant item, so feeCallback and openPluginBrowser see no pendant until the
     * next load; feeOrders is not touched.
     */
    public void clearFeeCache() {
        if (pendantItem != null) {
            pendantItem = null;
        }
    }

    /**
     * Passes the book id to the plugin; nothing happens when no proxy is available.
     */
    public void notifyAddBookShelf(int bookId) {
        browserProxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (browserProxy == null) return;
        Bundle args = new Bundle();
        args.putInt("book_id", bookId);
        browserProxy.notifyAddBookShelf(args);

    }

    public void reportEarClubClick(String page_key, String page_name, String cli_res_id,
                                   String cli_res_name, String cli_res_type) {

        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_key = page_key;
        map.page_name = page_name;
        map.cli_res_type = cli_res_type;
        map.cli_res_id = cli_res_id;
        map.cli_res_name = cli_res_name;
        map.block_type = "earclub";
        map.block_id = cli_res_id;
        map.block_name = "听书";
        Util.clickEvent(map);
    }

    /**
     * Drops the cached sign view so getReadSignView builds a new one; the old view is not detached
     * here.
     */
    public void clearChapterRewardView() {
        readSignView = null;
    }

    public void reportTtsBuyClick() {
        EventMapData eventData = new EventMapData();
        eventData.page_type = "reading";
        eventData.page_key = getBookId3();
        eventData.page_name = getBookName();
        eventData.cli_res_type = "pay";
        eventData.cli_res_name = "购买有声书";

        eventData.block_type = "window";
        eventData.block_name = "tts弹窗";
        Util.clickEvent(eventData);
    }

    /**
     * The cached recommend view is dropped before the plugin refreshes, so the next
     * getChapterRecommendView builds a fresh one.
     */
    public void refreshRecView() {
        chapterRecommendView = null;
        browserProxy = (BookBrowserProxy) ProxyFactory.createProxy(BookBrowserProxy.class);
        if (browserProxy == null) return;
        browserProxy.updateRecViewData();

    }

    public void reportSpeedChange(boolean isRealVoice, int speed) {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_key = getBookId3();
        map.page_name = getBookName();
        map.cli_res_type = "regulator";
        map.cli_res_name = "调节速度";

        map.block_type = "window";
        map.block_name = "tts弹窗";

        Map<String, String> parames = new HashMap<String, String>();
        parames.put("read_listen", isRealVoice ? "1" : "0");
        parames.put("speed", String.valueOf(speed));
        map.ext = parames;
        Util.clickEvent(map);
    }

    /**
     * Runs only after showCoinCountDown made a countdown view; layoutCore must be non-null. The
     * screen direction is sent under the key screen_duration.
     */
    public void notifyPageChange() {
        if (getView() != null) {
            if (coinCountDownView != null) {
                int effectMode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
                Bundle bundle = new Bundle();
                bundle.putString("transact_command", "command_page_change_without_ad_dialog");
                bundle.putBoolean("param_is_auto_scrolling", getView().layoutCore.mIsAutoScrolling);
                bundle.putBoolean("param_is_playing_tts", getView().isTtsPlaying());
                bundle.putInt("param_book_effect_mode", effectMode);
                bundle.putInt("screen_duration", ConfigMgr.getInstance().getReadConfig().mScreenDirection);
                coinCountDownView.transact(bundle, null);
            }
        }
    }

    /**
     * 0 and 1 map to "real", 2 to "ai", and any other type reports graceLevel as it is, e.g. type
     * 3 with "high" gives "high".
     */
    private String getVoiceType(int voiceType, String graceLevel) {
        String voiceTypeName = graceLevel;
        if (voiceType == 0 || voiceType == 1) {
            voiceTypeName = "real";
        } else if (voiceType == 2) {
            voiceTypeName = "ai";
        }
        return voiceTypeName;
    }

    public void reportVoiceSelect(int voiceType, String graceLevel) {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_key = getBookId3();
        map.page_name = getBookName();
        map.cli_res_type = "voice";
        map.cli_res_name = "声音选择";

        map.block_type = "window";
        map.block_name = "tts弹窗";

        Map<String, String> parames = new HashMap<String, String>();
        parames.put("voice_type", getVoiceType(voiceType, graceLevel));
        map.ext = parames;
        Util.clickEvent(map);
    }

    /**
     * Sends only while the countdown sits in its wrapper; obj is not sent. States sent from this
     * class: 5 after attach, 2 on resume and when the network recovers, 3 when going offline or
     * when reading is disabled, 4 when the infobar was turned off, 7 on removal.
     */
    public void sendCountDownState(int state, Object obj) {
        if (coinCountDownView instanceof View && ((View) coinCountDownView).getParent() != null) {
            RewardBridge.sendReadAwardAction(coinCountDownView, state);
        }
    }

    /**
     * Needs a view; returns "" without a controller or book item.
     */
    public String getBookName() {
        BookContent content = getView().bookController;
        if (content != null && content.getBookItem() != null) {
            return content.getBookItem().mName;
        }
        return "";
    }

    public void reportDownloadClick() {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_key = getBookId3();
        map.page_name = getBookName();
        map.cli_res_type = "down";
        map.cli_res_name = "下载有声书";

        map.block_type = "window";
        map.block_name = "tts弹窗";
        Util.clickEvent(map);
    }

    /**
     * 根据付费页加载结果暂停或恢复金币倒计时
     */
    public void updateCoinCountDownState(boolean networkChange) {
        // true resumes with state 2, only if an earlier call paused; false pauses with state 3
        // only when offline while a read award is recording, and remembers that in
        // coinCountDownPaused.
        if (coinCountDownView instanceof View && ((View) coinCountDownView).getParent() != null) {
            if (networkChange) {
                if (coinCountDownPaused) {
                    coinCountDownPaused = false;
                    sendCountDownState(2, null);
                }
            } else {
                if (Device.getNetType() == -1) {
                    if (RewardBridge.isReadAwardRecording()) {
                        coinCountDownPaused = true;
                        sendCountDownState(3, null);
                    }
                }
            }
        }
    }

    public void reportVoicePackDownload() {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_key = getBookId3();
        map.page_name = getBookName();
        map.cli_res_type = "download_voice";
        map.cli_res_name = "语音包下载";

        map.block_type = "window";
        map.block_name = "tts弹窗";
        Util.clickEvent(map);
    }

    public void reportTtsQuit(boolean isRealVoice) {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_key = getBookId3();
        map.page_name = getBookName();
        map.cli_res_type = "quit";
        map.cli_res_name = "退出语音朗读";

        map.block_type = "window";
        map.block_name = "tts弹窗";

        Map<String, String> parames = new HashMap<String, String>();
        parames.put("read_listen", isRealVoice ? "1" : "0");
        map.ext = parames;
        Util.clickEvent(map);
    }

    /**
     * Works on the chapter after currentChapter, e.g. 7 gives the key bookId plus "8". Cached
     * pre-read is cleared and the fee page rebuilt, which then shows the processing hint; an order
     * with a non-zero feeUnit fetches pre-read again, anything else loads the chapter itself.
     */
    public void refreshChapterAfterBuy(String bookId, int currentChapter) {

        if (feeOrders == null || mView == null) return;

        int nextChapterId = currentChapter + 1;
        String key = bookId + (nextChapterId);
        ReadOrder cacheOrder = feeOrders.get(key);

        if (cacheOrder != null && !TextUtils.isEmpty(cacheOrder.mPreReadValue)) {
            cacheOrder.mPreReadValue = null;
            mView.reloadFeeHtml(nextChapterId);
        }
        if (cacheOrder != null && cacheOrder.downloadInfo != null && cacheOrder.downloadInfo.feeUnit != 0) {
            preloadChapterContent(bookId, cacheOrder);
        } else {
            mView.loadChapter(mView.getBookId(), currentChapter + 1, false, null);
        }

    }

    public void reportPlayerClick() {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_key = getBookId3();
        map.page_name = getBookName();
        map.cli_res_type = "player";
        map.cli_res_name = "播放器";

        map.block_type = "window";
        map.block_name = "tts弹窗";
        Util.clickEvent(map);
    }

    public void reportPlayerEvent() {
        ReportSender.report(4, 4001, 62, 0, 0L, getBookId3(), null);
    }

    public void reportTimingClick(int minute) {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_key = getBookId3();
        map.page_name = getBookName();
        map.cli_res_type = "timing";
        map.cli_res_name = "定时";

        map.block_type = "window";
        map.block_name = "tts弹窗";
        Map<String, String> parames = new HashMap<String, String>();
        // A non-positive minute is reported with the fixed not-enabled label.
        parames.put("time", minute > 0 ? String.valueOf(minute) : "未开启");
        map.ext = parames;
        Util.clickEvent(map);
    }

    public void stopTtsCache() {
        TtsCacheManager.clear();
    }

    /**
     * Zeroes three per-book relation keys, each a prefix followed by the book id, "0" when
     * detached.
     */
    public void clearBookRelation() {
        BookRelationStore.getInstance().putInt("bookRelation_tts" + getBookId3(), 0);
        BookRelationStore.getInstance().putInt("bookRelation_player" + getBookId3(), 0);
        BookRelationStore.getInstance().putInt("bookRelation_AI" + getBookId3(), 0);
    }

    public void jumpToChapter(int chapterId, boolean flag) {
        if (!isViewAttached()) return;
        getView().loadChapter(getView().getBookId(), chapterId, flag, null);
    }

    /**
     * The flag sent is the inverse of hidden: setPluginHidden(true) sends paran_is_hide_view
     * false, which showTopLayout and state 2 of updateCountDownVisibility use when the countdown
     * is shown. Nothing is sent before any proxy has been fetched.
     */
    public void setPluginHidden(boolean hidden) {
        browserVisible = hidden;
        if (browserProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("paran_is_hide_view", !hidden);
            bundle.putString("transact_command", "paran_is_hide_view");
            browserProxy.transact(bundle, null);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: message view, pendant timer, countdown with state 7 sent before removal
        // since sendCountDownState needs a parent, then reward, recommend and sign views.
        super.onDestroy();
        removeMessageView();

        // Removing the task stops the pendant cycle; nulling it makes a later startPendantRefresh
        // create a new one.
        if (pendantRefreshTask != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(pendantRefreshTask);
            pendantRefreshTask = null;
        }
        if (coinCountDownView instanceof View && ((View) coinCountDownView).getParent() != null) {
            sendCountDownState(7, null);
            ((ViewGroup) ((View) coinCountDownView).getParent()).removeView((View) coinCountDownView);
        }
        if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
            chapterRewardView.onDestroy();
            ((ViewGroup) ((View) chapterRewardView).getParent()).removeView((View) chapterRewardView);
        }
        sendCountDownState(7, null);

        if (chapterRecommendView != null) {
            if (chapterRecommendView instanceof View && ((View) chapterRecommendView).getParent() != null) {
                chapterRecommendView.onDestroy();
                ((ViewGroup) ((View) chapterRecommendView).getParent()).removeView((View) chapterRecommendView);
            }
        }
        if (readSignView != null) {
            if (readSignView instanceof View && ((View) readSignView).getParent() != null) {
                readSignView.onDestroy();
                ((ViewGroup) ((View) readSignView).getParent()).removeView((View) readSignView);
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the countdown and reward plugins whether or not they are attached.
        if (coinCountDownView != null) {
            coinCountDownView.onPause();
        }
        if (chapterRewardView != null) {
            chapterRewardView.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        BookBrowserFragment view = getView();
        if (view == null) return;
        // If the infobar was turned off while away, the countdown gets state 4 and is removed from
        // its wrapper; otherwise it gets state 2 to resume.
        if (coinCountDownView instanceof View && ((View) coinCountDownView).getParent() != null) {
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar == false) {
                sendCountDownState(4, null);
                ((ViewGroup) ((View) coinCountDownView).getParent()).removeView((View) coinCountDownView);
                sendCountDownState(7, null);

            } else {
                sendCountDownState(2, null);
            }
            if (coinCountDownView != null) {
                coinCountDownView.onResume();
            }
        }
        if (chapterRewardView instanceof View && ((View) chapterRewardView).getParent() != null) {
            if (chapterRewardView != null) {
                chapterRewardView.onResume();
            }
        }

        // Speech counts as running when the app's TTS state says so or the TWS manager is playing.
        boolean onLoaded = false;
        if (!AppState.isTtsRunning()) {
            TWSManager twsManager = view.twsManager;
            if (twsManager != null && twsManager.isPlaying()) {
                onLoaded = true;
            }
        } else {
            onLoaded = true;
        }
        // While speech is running, a current chapter with status 1 (no cached order yet) is
        // reloaded. getCurrentChapterId is 1-based, as the chapter id loadChapter takes.
        if (onLoaded && getCurrentFeeStatus() == 1) {
            view.loadChapter(view.getBookId(), getCurrentChapterId(), false, null);
        }

        TWSManager twsManager = view.twsManager;
        if (twsManager != null) {
            twsManager.refreshTask();
        }

        // With the infobar off the message view goes; otherwise a pending animation reschedules it
        // and a fee page opened from a pendant reloads pendants for the saved book.
        if (ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar == false) {
            removeMessageView();
        } else {
            if (needAnimOnResume) {
                performAnim = true;
                scheduleHideInfobar();
            }
            if (needLoadPendants && !TextUtils.isEmpty(pendingBookId)) {
                startPendantRefresh(pendingBookId);
            }
        }
    }

    /**
     * The selections page URL carries the type, the book id, chapterIndex as totalCount and id as
     * chapterId, and opens with request code 12292; a download click is reported too.
     */
    public void openSelections(int bookId, String bookName, int id, int chapterIndex, int type) {
        String url = "page://main/SelectionsFragment?&reqType=" + type + "&id=" + bookId + "&totalCount=" + chapterIndex + "&name=" + bookName + "&chapterId=" + id;
        new Bundle().putBoolean("newActivity", true);
        BookOpener.openUrl(true, mView.getActivity(), url, null, 12292, true);
        reportDownloadClick();
    }

    public void reportListenExpose(String key, String name, String win_id) {

        EventMapData eventData = new EventMapData();
        eventData.page_type = "reading";
        eventData.page_key = key;
        eventData.page_name = name;
        eventData.cli_res_type = "expose";

        ExposeBlock block = new ExposeBlock();
        block.id = win_id;
        block.name = "听书";
        block.type = "listen_book";
        block.pos = "";
        eventData.blocks = new ArrayList<ExposeBlock>();
        eventData.blocks.add(block);

        Util.showEvent(eventData);
    }

    /**
     * A bk event is always sent; a book with source 2 also sends a bookshelf click, labelled with
     * the limited-free activity type when TempAssetManager reports it within its limit.
     */
    public void reportBookClick(BookItem bookItem, int chapterId, String tg) {
        String bookIdStr = String.valueOf(bookItem.mBookID);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("bid", bookIdStr);
        map.put("cid", String.valueOf(chapterId));
        map.put("src", String.valueOf(bookItem.mBookSrc));
        map.put("bookname", bookItem.mName);
        map.put("tg", tg);
        BEvent.event("bk", map);

        if (bookItem.mBookSrc == 2) {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "bookshelf";
            eventData.page_name = "书架页";
            eventData.cli_res_type = "bk";
            eventData.cli_res_id = bookIdStr;
            eventData.cli_res_name = bookItem.mName;

            ArrayMap<String, String> parames = new ArrayMap<String, String>();
            parames.put("book_type", "1");
            parames.put("activity_type", TempAssetManager.getInstance().isWithinLimit(bookIdStr) ? "限免" : "");
            eventData.ext = parames;
            Util.clickEvent(eventData);
        }
    }

    /**
     * Without a view nothing happens and no callback runs. With info and a handler the dialog is
     * shown on the UI thread and onSuccess fires right after; while rewardShowing is true the
     * runnable returns before either. Null info or no handler calls onFail at once on the caller's
     * thread.
     */
    public void showFeePopup(final PendantData.FeeInfo info, final FeeCheckCallback callback) {
        if (getView() == null) return;
        if (info != null && IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardShowing) return;

                    rewardShowing = true;
                    // info.bookId is set to the open book before the dialog reads the info.
                    info.bookId = getBookId3();
                    BookshelfDialogs.showFeeDialog(getView().getContext(), info,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The dialog button opens a non-empty fee URL in ActivityFee
                                    // for result 4096.
                                    if (!TextUtils.isEmpty(info.feeUrl) && mView.getActivity() != null) {
                                        Intent intent = new Intent(mView.getActivity(), ActivityFee.class);
                                        intent.putExtra("feeUrl", info.feeUrl);
                                        intent.putExtra("start_from", 1);
                                        mView.startActivityForResult(intent, 4096);
                                        Util.overridePendingTransition(mView.getActivity(), R.anim.slide_in_bottom_500, 0);
                                    }
                                }
                            });
                    callback.onSuccess();
                }
            });
        } else {
            callback.onFail();
        }
    }

    public void closeView() {
        if (isViewAttached())
            getView().finish();
    }

    /**
     * 处理付费页上的链接点击，已处理返回 true
     */
    public boolean handleAction(String action, int chapterId) {
        // Dispatch order: the exact auto-buy values first, then the prefixes. Links are split on
        // "@@" and only the segment after the first one is used, e.g. "api_command@@u" gives "u".
        // Returns true when handled; an API_COMMAND link without a URL, or an unknown action,
        // returns false.
        if (!isViewAttached()) {
            return false;
        }

        // The auto-buy checkbox flips the cached order's switch and rebuilds the page; ON means
        // the page showed it checked, so a tap turns it off.
        if (action.equals(AUTO_BUY_CHECK_ON)) {
            String key = mView.getBookIdString() + chapterId;
            ReadOrder cacheOrder = feeOrders.get(key);
            if (cacheOrder != null && cacheOrder.mFeePreInfo != null) {
                cacheOrder.mFeePreInfo.mAutoBuySwitch = false;
                mView.reloadFeeHtml(chapterId);
            }
            return true;
        } else if (action.equals(AUTO_BUY_CHECK_OFF)) {
            String key = mView.getBookIdString() + chapterId;
            ReadOrder cacheOrder = feeOrders.get(key);
            if (cacheOrder != null && cacheOrder.mFeePreInfo != null) {
                cacheOrder.mFeePreInfo.mAutoBuySwitch = true;
                mView.reloadFeeHtml(chapterId);
            }

            return true;
        } else if (action.startsWith(API_COMMAND)) {
            String[] parts = action.split("@@");
            if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {

                // The buy request is sent first; the click report that follows needs a cached
                // order.
                requestApiCommand(parts[1], chapterId);

                String key = mView.getBookIdString() + chapterId;
                ReadOrder cacheOrder = feeOrders.get(key);
                if (cacheOrder != null && cacheOrder.mFeePreInfo != null) {
                    EventMapData map = new EventMapData();
                    map.page_type = "reading";
                    map.page_key = mView.getBookIdString();
                    map.page_name = mView.getBookName();
                    map.cli_res_type = "button";
                    map.cli_res_name = "单章";
                    ArrayMap<String, String> parames = new ArrayMap<String, String>();
                    parames.put("is_buy", cacheOrder.mFeePreInfo.mAutoBuySwitch ? "1" : "2");
                    parames.put("type", "inset_page");
                    parames.put("buy_type", "buy");
                    parames.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                    BookJumper.addVideoParams(parames, "video_book");
                    FeeButton button = findFeeButton(parts[1], chapterId);
                    if (button != null) {
                        parames.put("button_type", button.isLight ? "selected" : "unselected");
                    }
                    map.ext = parames;
                    Util.clickEvent(map);
                }
                return true;
            }
        } else if (action.startsWith(API_POP)) {
            // A popup link counts as handled even without a URL.
            String[] parts = action.split("@@");
            if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                requestDiscountPopup(parts[1], chapterId);
            }
            return true;
        } else if (action.startsWith(HALF_H5)) {
            String[] parts = action.split("@@");
            if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                Intent intent = new Intent(mView.getActivity(), ActivityFee.class);
                String key = mView.getBookIdString() + chapterId;
                ReadOrder cacheOrder = feeOrders.get(key);
                // The H5 fee URL gains nextChapterAutoBuy=1 or 0 from the cached switch, and the
                // fragment is flagged as having requested a fee page.
                String url = parts[1];
                if (cacheOrder != null && cacheOrder.mFeePreInfo != null) {
                    url += "&nextChapterAutoBuy=" + (cacheOrder.mFeePreInfo.mAutoBuySwitch ? 1 : 0);
                }
                intent.putExtra("feeUrl", url);
                intent.putExtra("start_from", 1);
                mView.startActivityForResult(intent, 4096);
                Util.overridePendingTransition(mView.getActivity(), R.anim.slide_in_bottom_500, 0);

                if (isViewAttached()) {
                    BookBrowserFragment view = getView();
                    if (view != null) {
                        BookBrowserFragment.setFeePageRequested(view, true);
                    }
                }

                if (cacheOrder != null && cacheOrder.mFeePreInfo != null) {
                    // Click reports depend on the matched button's name, compared with two fixed
                    // labels; a button with another name reports nothing.
                    FeeButton button = findFeeButton(parts[1], chapterId);
                    if (button != null && "批量购买".equals(button.mName)) {
                        EventMapData map = new EventMapData();
                        map.page_type = "reading";
                        map.page_key = mView.getBookIdString();
                        map.page_name = mView.getBookName();
                        map.cli_res_type = "button";
                        map.cli_res_name = "批量购买";
                        Map<String, String> parames = new ArrayMap<String, String>();
                        parames.put("type", "inset_page");
                        parames.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                        parames.put("button_type", button.isLight ? "selected" : "unselected");
                        map.ext = parames;
                        Util.clickEvent(map);
                    }
                    if (button != null && "充值购买本章".equals(button.mName)) {
                        EventMapData map = new EventMapData();
                        map.page_type = "reading";
                        map.page_key = mView.getBookIdString();
                        map.page_name = mView.getBookName();
                        map.cli_res_type = "button";
                        map.cli_res_name = "单章";
                        ArrayMap<String, String> parames = new ArrayMap<String, String>();
                        parames.put("is_buy", cacheOrder.mFeePreInfo.mAutoBuySwitch ? "1" : "2");
                        parames.put("type", "inset_page");
                        parames.put("buy_type", "recharge");
                        parames.put("see_video", APP.mIsSeeVideo ? "1" : "2");
                        BookJumper.addVideoParams(parames, "video_book");
                        parames.put("button_type", button.isLight ? "selected" : "unselected");
                        map.ext = parames;
                        Util.clickEvent(map);
                    }
                }
            }
            return true;
        } else if (action.startsWith(FULL_H5)) {
            String[] parts = action.split("@@");
            if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                // Full-page links open with request code -1; an ad click is reported only when the
                // link equals the decoded ad URL, and any error there is only logged.
                BookOpener.openUrl(true, mView.getActivity(), parts[1], null, -1, true);
                try {
                    String key = mView.getBookIdString() + chapterId;
                    ReadOrder cacheOrder = feeOrders.get(key);
                    if (cacheOrder != null && cacheOrder.mFeePreInfo != null) {
                        if (cacheOrder.mFeePreInfo.mAdInfo != null) {
                            String name = cacheOrder.mFeePreInfo.mAdInfo.mName;
                            if (!TextUtils.isEmpty(name)) {
                                if (parts[1].equals(URLDecoder.decode(cacheOrder.mFeePreInfo.mAdInfo.mUrl, "utf-8"))) {
                                    EventMapData map = new EventMapData();
                                    map.page_type = "reading";
                                    map.page_key = mView.getBookIdString();
                                    map.page_name = mView.getBookName();
                                    map.cli_res_type = "inset_page";
                                    map.cli_res_name = name;
                                    Map<String, String> parames = new ArrayMap<String, String>();
                                    parames.put("type", "inset_page");
                                    map.ext = parames;
                                    Util.clickEvent(map);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    LOG.E("log", e.getMessage());
                }
            }
            return true;
        } else if (action.startsWith(VIDEO_AD)) {
            // The reward video is requested for the current 1-based chapter; its reply marks a
            // video as seen, reloads the current chapter and refreshes the page after
            // DELAY_MILLIS. The click is reported even when no ad proxy exists.
            AdProxy adProxy = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
            if (adProxy != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("reward_video_action", 100);
                bundle.putString("reward_video_position", "video_book");
                bundle.putString("reward_video_book_id", getBookId3());
                bundle.putString("reward_video_book_name", getBookName());
                bundle.putString("reward_video_chapter_index", String.valueOf(getCurrentChapterIndex()));
                bundle.putBoolean("reward_video_is_read_page", true);
                adProxy.transact(bundle, new Callback() {
                    @Override
                    public void onReply(Bundle arg0, Object... arg1) {
                        if (!isViewAttached()) return;

                        BookBrowserFragment view = mView;
                        if (view.bookController != null) {
                            APP.mIsSeeVideo = true;
                            view.loadChapter(view.getBookId(), view.bookController.getCurrentChapterIndex() + 1, false, null);
                            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isViewAttached()) {
                                        try {
                                            mView.refreshPage();
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                            }, DELAY_MILLIS);
                        }
                    }
                });
            }

            EventMapData map = new EventMapData();
            map.page_type = "reading";
            map.page_key = mView.getBookIdString();
            map.page_name = mView.getBookName();
            map.cli_res_type = "video";
            map.cli_res_name = "激励视频";
            ArrayMap<String, String> parames = new ArrayMap<String, String>();
            parames.put("type", "inset_page");
            BookJumper.addVideoParams(parames, "video_book");
            map.ext = parames;
            Util.clickEvent(map);
            return true;
        }
        return false;
    }

    /**
     * Same flow as showFeePopup but with a title, and info.bookId is not set here.
     */
    public void showFeePopupWithName(final PendantData.FeeInfo info, final String name, final FeeCheckCallback callback) {
        if (getView() == null) return;
        if (info != null && IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardShowing) return;

                    rewardShowing = true;
                    BookshelfDialogs.showFeeDialogWithTitle(getView().getContext(), info, name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(info.feeUrl) && mView.getActivity() != null) {
                                Intent intent = new Intent(mView.getActivity(), ActivityFee.class);
                                intent.putExtra("feeUrl", info.feeUrl);
                                intent.putExtra("start_from", 1);
                                mView.startActivityForResult(intent, 4096);
                                Util.overridePendingTransition(mView.getActivity(), R.anim.slide_in_bottom_500, 0);
                            }
                        }

                    });
                    callback.onSuccess();
                }

            });
        } else {
            callback.onFail();
        }
    }

    /**
     * Sends the plugin show flag and makes the countdown wrapper visible; the reward view is left
     * as it is.
     */
    public void showTopLayout() {

        setPluginHidden(true);
        if (coinCountDownLayout != null) {
            coinCountDownLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadChapterData(String bookId) {
        if (chapterLoader == null)
            chapterLoader = new ChapterLoader();
        chapterLoader.load(bookId, new ChapterLoader.ChapterLoadCallback() {
            @Override
            public void onLoaded(final BookPlayInfo info) {
                // The attach check is repeated inside the post, since the view may detach before
                // it runs; a failed load does nothing.
                if (isViewAttached() && getView().getHandler() != null) {
                    getView().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().showPlayInfo(info);
                            }
                        }

                    });
                }
            }

            @Override
            public void onFail() {
            }

        });
    }

    /**
     * The SVIP block wins when its vBuy is 1; otherwise the normal flags show when vBuy is 1; a
     * null bean or any other case sets state 0.
     */
    public void applyVipState(VipBean bean) {
        if (getView() == null) return;
        if (bean == null) {
            getView().setVipState(0);
            return;
        }
        if (bean.svip != null && bean.svip.vBuy == 1) { //控制SVIP
            getView().showVipState(true, bean.svip.isVipUser, bean.svip.isVipBook);
            return;
        }
        if (bean.vBuy == 1) {
            getView().showVipState(false, bean.isVipUser, bean.isVipBook);
        } else {
            getView().setVipState(0);
        }
    }

    /**
     * A loaded bean is reused without a request. The loader and callback are made once, and both
     * success and failure apply the state on the UI thread; a failed load leaves vipBean null, so
     * the next call requests again.
     */
    public void loadVipInfo() {
        if (vipBean == null) {
            if (vipLoader == null) {
                vipLoadCallback = new VipLoader.VipLoadCallback() {
                    @Override
                    public void onLoaded(VipBean bean) {
                        vipBean = bean;
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyVipState(vipBean);
                            }

                        });
                    }

                    @Override
                    public void onLoadFail() {
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyVipState(null);
                            }

                        });
                    }

                };
                vipLoader = new VipLoader(vipLoadCallback);
            }
            vipLoader.load(getBookId3(), getCurrentChapterIdString());
        } else {
            applyVipState(vipBean);
        }
    }

    /**
     * The info is cached after the first load. The loader's callback captures the callback of the
     * first call, so results of later calls made before any load finished reach that first caller.
     */
    public void loadChapterInfo(String bookId, final ChapterInfoLoader.ChapterInfoCallback callback) {
        if (chapterInfo == null) {
            if (chapterInfoLoader == null) {
                chapterInfoCallback = new ChapterInfoLoader.ChapterInfoCallback() {
                    @Override
                    public void onLoaded(ChapterInfo info) {
                        chapterInfo = info;
                        callback.onLoaded(chapterInfo);
                    }

                    @Override
                    public void onLoadFail() {
                        callback.onLoadFail();
                    }

                };
                chapterInfoLoader = new ChapterInfoLoader(chapterInfoCallback);
            }
            chapterInfoLoader.load(bookId);
        } else {
            callback.onLoaded(chapterInfo);
        }
    }

    public void checkPendantDisplay() {
        if (!isViewAttached()) {
            return;
        }
        // Clears the pendant helper's listener and removes the message view while the helper is
        // showing.
        if (getView().getPendantHelper() == null) return;
        getView().getPendantHelper().setListener(null);
        if (getView().getPendantHelper().isShowing()) {
            removeMessageView();
        }
    }

    public PendantData.PendantHint getPendantHint() {
        return pendantHint;
    }

    public void loadChapterList() {
        if (chapterItems == null && mView != null && mView.bookController != null) {
            chapterItems = mView.bookController.getChapterList(false);
        }
    }

    /**
     * "0" when detached; the value prefixes feeOrders keys and fills event page keys.
     */
    public String getBookId3() {
        if (!isViewAttached()) return "0";
        return getView().getBookIdString();
    }

    public static class ExitRecommend {
        public int bookId;
        public String bookName;
        public String openInfo;
        public String title;
        public int imageRes;
    }

    public boolean topInfobarPending;
    public ExitRecommend exitRecommend;

    public ExitRecommend getExitRecommend() {
        return exitRecommend;
    }

    public boolean isFullScreen() {
        return !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar;
    }

    public void hideTopInfobar() {
        // Clears the pending flag and hides the shared container; getRightTopLayout creates the
        // container first if it does not exist yet.
        topInfobarPending = false;
        setRightTopVisible(false);
    }

    public void prepareTopInfobar() {
        setRightTopVisible(true);
    }

    public void setRightTopVisible(boolean visible) {
        if (!isViewAttached() || getView().getView() == null) {
            return;
        }
        ViewGroup rightTopLayout = getRightTopLayout();
        if (rightTopLayout != null) {
            rightTopLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onAutoScrollStart() {
        hideTopInfobar();
    }

    public void onAutoScrollStop(String bookId) {
        // The infobar comes back only when enabled in the read config and allowed by the view.
        if (isViewAttached() && ConfigMgr.getInstance().getReadConfig().mEnableShowTopInfobar
                && getView().canShowTopInfobar()) {
            prepareTopInfobar();
            showTopInfobar(bookId, getBookName());
        }
    }

    public void onReadStateChanged(boolean enable) {
        // enable true sends state 2, false sends state 3.
        sendCountDownState(enable ? 2 : 3, null);
    }

    public void onReadModeChanged(int readMode, int ttsMode) {
        notifyPageChange();
    }

    public void onChapterChanged(int chapterIndex) {
        // Each chapter change reloads pendants and restarts the refresh timer for the saved book
        // id.
        if (isViewAttached() && !TextUtils.isEmpty(pendingBookId)) {
            startPendantRefresh(pendingBookId);
        }
    }

    public void onBookUpdated() {
        clearFeeCache();
    }

    public void onViewReady() {
        // Book id 0 means no book; otherwise the stored record is loaded before the expiry check
        // reads it.
        if (!isViewAttached() || getView().getBookId() == 0) {
            return;
        }
        loadFreeBookRecord();
        checkFreeBookExpiry(getView().getBookId());
    }

    public void requestBottomAd(int bookId) {
        // Shows the top infobar for bookId when the view allows it.
        if (isViewAttached() && getView().canShowTopInfobar()) {
            showTopInfobar(String.valueOf(bookId), getBookName());
        }
    }

    public void onPageAdAbsent() {
        notifyPageChange();
    }

    public void reportOpen(String bookId, String chapterId) {
        EventMapData map = new EventMapData();
        map.page_type = "reading";
        map.page_name = getBookName();
        map.page_key = bookId;
        map.cli_res_type = "open";
        map.cli_res_id = chapterId;
        Util.showEvent(map);
    }

    public boolean isCatalogReady() {
        return isViewAttached() && getView().bookController != null && getView().bookController.hasCatalog();
    }

    public void showLoadFailed() {
        APP.showToast(R.string.chapter_accept_fail);
    }
}
