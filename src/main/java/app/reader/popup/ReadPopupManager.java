/*
 * Builds and shows the reader's popups: a new-user reading popup, a new-user red-packet popup, a
 * shelf recommendation dialog of up to three books, a read-time reminder and an exit-retention
 * dialog for one recommended book. The exit flow runs requestRecommendBooks, which fetches and
 * caches a book list, picks an entry by index, loads its first chapter in loadBookContent and
 * posts onRecommendLoaded to show or rebind the exit dialog. On network loss, error events, a bad
 * code or empty data, event 1 is posted to listener instead. setActivity and setListener must run
 * before the popups that rely on them.
 */
package app.reader.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.BookRecommendLayout;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.NewUserRedPacketView;
import com.torbedor.iReader.ui.window.WindowReadExitStay;
import com.torbedor.net.HttpChannel;

import e8.BookOpener;

import i9.ReadTaskInfo;
import pendant.PendantData;

import util.StringUtil;

import app.analytics.SensorsTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import s3.RequestSigner;

/**
 * 阅读器页各种弹窗
 */
public class ReadPopupManager {
    // 数据上报用
    public JSONObject trackInfo;
    // 阅读器页 弹窗
    public ZYDialog confirmDialog = null;
    // 书架推荐页 弹窗
    public ZYDialog recommendDialog = null;
    /**
     * Exit-retention dialog; while it is showing, showExitDialog rebinds exitWindow instead of
     * building a new dialog.
     */
    public ZYDialog exitDialog;
    /**
     * Content view of exitDialog, replaced whenever a new exit dialog is built and rebound for
     * each newly loaded book.
     */
    public WindowReadExitStay exitWindow;
    /**
     * Host for the new-user popups, the exit dialog and the recommendation request; each of these
     * returns without effect while it is null.
     */
    public Activity activity;
    /**
     * Red-packet popup; a second request is ignored while this one is showing.
     */
    public ZYDialog redPackageDialog;
    /**
     * New-user reading popup, rebuilt on every showNewUserReadPopup call that passes its guards.
     */
    public ZYDialog newUserDialog;
    /**
     * Last forceLoad passed to requestRecommendBooks; it is handed to WindowReadExitStay when a
     * new exit window is created.
     */
    public boolean forceLoad;
    /**
     * Receives event 1 when the exit flow ends: from the exit button, the back key, or
     * notifyListenerDone on failures. showExitDialog does nothing while it is null.
     */
    public IDefaultFooterListener listener;
    /**
     * Recommendation list cached after a successful request; while it is non-empty, later requests
     * skip the network and only pick another index.
     */
    public JSONArray recommendBooks = null;


    /**
     * Must be set before the new-user popups, the exit dialog or the recommendation request can
     * appear.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only acts when the exit dialog is on screen, which is the case showExitDialog reaches when a
     * new book arrives for an open dialog.
     */
    public void scrollExitWindow() {
        if (exitDialog != null && exitDialog.isShowing() && exitWindow != null) {
            exitWindow.setScrollToPosition();
        }
    }

    /**
     * @return 是否弹出
     */
    public boolean showPendingPopup(PendantData param) {
        // Popups appear only for screen direction 0; any other value reports nothing shown.
        if (PluginRely.getReadConfigScreenDirection() != 0) {
            return false;
        }
        JavascriptAction script = new JavascriptAction();
        // The red packet wins over the reading popup, so one call shows at most one. Each is
        // suppressed when its stored value equals today's day of the month as text, e.g. "17" on
        // the 17th; any other stored value lets it through.
        if (param.redPacketInfo != null && param.redPacketInfo.amount > 0 && !script.GetData("new_user_redpackage_popup").equals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "")) {
            String  pageUrl = param.redPacketInfo.url;
            LOG.I("yf", "提现页面--->" + pageUrl);
            showNewUserRedPackage(pageUrl);
            return true;
        } else if (param.readAdListener != null && param.readAdListener.amount > 0 && !script.GetData("new_user_read_popup").equals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "")) {
            showNewUserReadPopup();
            return true;
        }
        return false;
    }

    public void show(ReadTaskInfo info) {
        // A null info or task, or a non-zero screen direction, shows nothing.
        if (info == null || info.task == null || PluginRely.getReadConfigScreenDirection() != 0) {
            return;
        }
        // Same day-of-month gate as showPendingPopup, keyed on new_user_read_popup.
        if (!new JavascriptAction().GetData("new_user_read_popup").equals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "")) {
            showNewUserReadPopup();
        }
    }

    /**
     * 新用户阅读弹窗任务
     */
    private void showNewUserReadPopup() {
        if (activity == null) {
            return;
        }
        // Avoids stacking a second popup over one already visible.
        if (newUserDialog != null && newUserDialog.isShowing()) {
            return;
        }
        NewUserRedPacketView view = new NewUserRedPacketView(activity, "newUserTask", new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object msg) {
                // Event 11 dismisses and, unless the host is Activity_BookBrowser_TXT, calls
                // jumpToMainPage with 1; event 12 only dismisses. Both track the choice as "0" or
                // "1".
                if (what == 11) { // 第一个按钮
                    if (newUserDialog != null && newUserDialog.isShowing()) {
                        newUserDialog.dismiss();
                    }
                    if (!(getActivity(ReadPopupManager.this) instanceof Activity_BookBrowser_TXT)) {
                        PluginRely.jumpToMainPage(getActivity(ReadPopupManager.this), 1);
                    }
                    SensorsTracker.trackButtonClick(null,"readMachineNovicePopupRead","0");
                } else if (what == 12) {
                    if (newUserDialog != null && newUserDialog.isShowing()) {
                        newUserDialog.dismiss();
                    }
                    SensorsTracker.trackButtonClick(null,"readMachineNovicePopupRead","1");
                }
            }
        });
        // Touches outside do not close this popup, unlike the red-packet and recommendation
        // dialogs.
        newUserDialog = ZYDialog.newDialog(activity).setWindowFormat(-3)
                .setCanceledOnTouchOutside(false).setGravity(Gravity.CENTER).setDimAmount(0.8f).setRootView(view).create();
        // 有效期当天展示一次
        JavascriptAction script = new JavascriptAction();
        // The day mark is written before the dialog shows, so calls arriving through
        // triggerNewUserReadPopup, which skip the day check, still refresh it.
        script.SetData("new_user_read_popup", Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "");
        if (newUserDialog != null && !newUserDialog.isShowing()) {
            newUserDialog.show();
        }

        //神策
        JSONObject jsonObject = new JSONObject() ;
        // A JSON failure here only skips the view event; the popup is already on screen.
        try {
            jsonObject.put("content","readMachineNovicePopupRead");
            SensorsTracker.trackEvent("view",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 阅读器页 推荐弹窗
     */
    public void bindRecommendBooks(ViewGroup recommendView, JSONArray array, final String pageKey, final String pageName, JSONObject jsonObject) {
        // Collects the shown book ids for logPopupResources at the end.
        final com.alibaba.fastjson.JSONArray bookIds = new com.alibaba.fastjson.JSONArray();
        // A null jsonObject keeps the previous trackInfo; if none was ever given, sendPopupEvent
        // stays silent.
        if (jsonObject != null) {
            trackInfo = jsonObject;
        }
        // Shared by every click listener below; by the time a click fires the loop has finished,
        // so each click reports all shown books, not just the clicked one.
        final JSONArray reportArray = new JSONArray();

        // Walks the existing children, not the array: children beyond the array length are hidden,
        // and array entries beyond the child count are ignored.
        for (int i = 0; i < recommendView.getChildCount(); i++) {

            // Each child must be a BookRecommendLayout or the cast fails.
            BookRecommendLayout cover = (BookRecommendLayout) recommendView.getChildAt(i);
            JSONObject report = new JSONObject();
            if (i >= array.length()) {
                cover.setVisibility(View.GONE);
            } else {
                cover.setVisibility(View.VISIBLE);
                JSONObject book = array.optJSONObject(i);

                final int bookId = book.optInt("bookId");
                bookIds.add(bookId);
                final String bookName = book.optString("bookName");
                int bookType = book.optInt("bookType");
                String completeState = book.optString("completeState");
                String desc = book.optString("desc");
                final JSONArray tagList = book.optJSONArray("tagList");
                String wordCount = book.optString("wordCount");
                final String url = book.optString("url");
                String picUrl = book.optString("picUrl");

                cover.titleText.setText(bookName);
                cover.descText.setText(desc);
                // Shows completion state and word count, e.g. "Y" with "12万" gives "完结 · 12万"; any
                // other state reads "连载中".
                cover.wordCountText
                        .setText(("Y".equals(completeState) ? "完结" : "连载中")
                                + " · " + wordCount);

                // Two or more tags fill both slots; one tag hides the second slot; none hides
                // both. INVISIBLE keeps the slots' space so the row does not shift.
                if (tagList.length() >= 2) {
                    cover.tagText1.setText(tagList.optString(0));
                    cover.tagText2.setText(tagList.optString(1));
                } else if (tagList.length() >= 1) {
                    cover.tagText1.setText(tagList.optString(0));
                    cover.tagText2.setVisibility(View.INVISIBLE);
                } else {
                    cover.tagText1.setVisibility(View.INVISIBLE);
                    cover.tagText2.setVisibility(View.INVISIBLE);
                }

                try {
                    // book_number is one-based, so the first cover reports "1".
                    report.put("book_number", String.valueOf(i + 1));
                    report.put("book_name", bookName);
                    report.put("book_id", bookId);
                    report.put("grade", "none");
                    // Only the first tag is reported.
                    if (tagList.length() > 0) {
                        report.put("tag", tagList.get(0));
                    }
                    report.put("state", "Y".equals(completeState) ? "完结" : "连载中");
                    report.put("writer", "none");

                    reportArray.put(report);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismisses the recommendation dialog first, then opens the book through the
                // read-detail route when Util.isGoToReadDetail accepts the url, otherwise through
                // BookOpener in the current activity.
                cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recommendDialog != null) {
                            recommendDialog.dismiss();
                        }

                        if (!Util.isGoToReadDetail(url, APP.getCurrActivity(), Util.getMoreJson("退出书架推书挽留弹窗"))) {
                            BookOpener.open(APP
                                    .getCurrActivity(), url, null, -1,
                                    true);
                        }

                        ReadStatLogger.logBookClick(pageKey, pageName, bookId + "");
                        reportEvent(ReadPopupManager.this, "click_Readpage_KeepBack_Window", reportArray, "去看看", pageKey);
                        Util.bookClick2SensorData(null, String.valueOf(bookId), bookName, null, null, null, null, null, "退出阅读器推书弹窗");
                    }
                });

                // With no cover url the view keeps whatever image it already had; otherwise the
                // default cover shows until the async load answers.
                if (!StringUtil.isEmpty(picUrl)) {
                    cover.coverView.setImageBitmap(VolleyLoader.getInstance().get(cover.getContext(),
                            R.drawable.cover_default_2), false);
                    ZyImageLoader.getInstance().get(picUrl, new ZyImageLoaderListener() {
                        @Override
                        public void onError(Exception e, String requestUrl, Drawable errDrawable) {
                            // On error the default cover is set again.
                            cover.coverView.setImageBitmap(VolleyLoader.getInstance().get(cover.getContext(),
                                    R.drawable.cover_default_2), false);
                        }

                        @Override
                        public void onResponse(final Bitmap bmp, String requestUrl, boolean immediate) {
                            // A null or recycled bitmap is ignored; the second argument is true
                            // only when the image did not arrive immediately.
                            if (bmp != null && !bmp.isRecycled()) {
                                cover.coverView.setImageBitmap(bmp, !immediate);
                            }
                        }
                    }, 0, 0);
                }
                // 上报
                Util.bookShow2SensorData(null, String.valueOf(bookId), bookName, null, null, null, null, null, "退出阅读器推书弹窗", null, null);
            }
        }

        // Exposure is reported once per bind with the full reportArray, after the loop has filled
        // it.
        sendPopupEvent("popup_Readpage_KeepBack_Window", reportArray, null, pageKey);
        ReadStatLogger.logPopupShow(pageKey, pageName);

        HashMap<String, Object> resources = new HashMap<>();
        resources.put("res_id", bookIds);
        ReadStatLogger.logPopupResources(pageKey, pageName, resources);

    }

    /**
     * 阅读器推荐弹窗
     */
    public void bindExitWindow(JSONObject book, String des) {
        // Fields are read with opt calls, so a missing string key yields an empty string rather
        // than failing.
        final String bookId = book.optString("id");
        final String author = book.optString("author");
        String bookRating = book.optString("bookRating");
        String category = book.optString("category");
        String completeState = book.optString("finishStatus");
        final String url = book.optString("url");
        String bookName = book.optString("name");
        String bookPic = book.optString("pic");
        String wordCount = book.optString("wordCount");
        JSONObject firstChapter = book.optJSONObject("firstChapter");
        String cptTitle = firstChapter.optString("firstTitle");

        exitWindow.setAuthor(author);
        exitWindow.setBookRating(bookRating);
        exitWindow.setBookDescInfo(category, completeState, wordCount);
        exitWindow.setBookName(bookName);
        exitWindow.setBookPic(bookPic);

        // With chapter text the window shows it under the first chapter title; with null or empty
        // text, as after a failed chapter load, it shows the empty state while keeping the book
        // details.
        if (!TextUtils.isEmpty(des)) {
            exitWindow.setChapterContent(des, cptTitle);
        } else {
            exitWindow.setEmptyContent();
        }

        // Listeners are set again on each bind, replacing those from the previous book so clicks
        // use the current url and id.
        if (exitWindow.getReadTextView() != null) {
            exitWindow.getReadTextView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offline, the click only shows a toast and the dialog stays open.
                    if (PluginRely.getNetType() == -1) {
                        PluginRely.showToast(R.string.tip_net_error);
                        return;
                    }
                    // The tracked button name depends on whether the host is the TXT reader
                    // activity.
                    if (activity instanceof Activity_BookBrowser_TXT) {
                        SensorsTracker.trackButtonClick(null,"readMachineExitRetentionReadRewardReceive",bookId);
                    } else {
                        SensorsTracker.trackButtonClick(null,"welfareCenterBookGiftRead",bookId);
                    }
                    openBook(url);

                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                }
            });
        }
        if (exitWindow.getExitTextView() != null) {
            exitWindow.getExitTextView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((TextView) v).setTextColor(0xFFFFFFFF); // 选中状态
                    // Without a listener the click only recolors the text and the dialog stays
                    // open.
                    if (listener != null) {
                        listener.onEvent(1, null);
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                    }
                }
            });
        }
        // The change image and change text both fetch the next book through showNextRecommend; the
        // result comes back through onRecommendLoaded and rebinds this open dialog.
        exitWindow.getChangeImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    return;
                }
                if (activity instanceof Activity_BookBrowser_TXT) {
                    SensorsTracker.trackButtonClick(null,"readCenterBookGiftExchange", null);
                } else {
                    SensorsTracker.trackButtonClick(null,"welfareCenterBookGiftExchange",null);
                }
                showNextRecommend();
            }
        });

        // Same behaviour as the change image, for the text control.
        exitWindow.getChangeTV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    return;
                }
                if (activity instanceof Activity_BookBrowser_TXT) {
                    SensorsTracker.trackButtonClick(null,"readCenterBookGiftExchange", null);
                } else {
                    SensorsTracker.trackButtonClick(null,"welfareCenterBookGiftExchange",null);
                }
                showNextRecommend();
            }
        });

        //神策埋点上报
        try {
            // A tracking failure is swallowed so binding is not interrupted; an empty bookId
            // leaves out the value key.
            JSONObject object = new JSONObject();
            if (activity instanceof Activity_BookBrowser_TXT) {
                object.put("content","readMachineExitRetentionReadReward");
            } else {
                object.put("content","welfareCenterBookGift");
            }
            if (!TextUtils.isEmpty(bookId)){
                object.put("value", bookId);
            }
            SensorsTracker.trackEvent("view", object);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns silently without an activity, a book or a listener; the listener is needed because
     * the back key and exit button report through it.
     */
    public void showExitDialog(JSONObject book, String des) {
        if (activity == null) {
            return;
        }
        if (book == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        // An open dialog is reused: it gets the new book and scrolls, and the stored counters are
        // left unchanged.
        if (exitDialog != null && exitDialog.isShowing()) { // 已经显示了
            bindExitWindow(book, des);
            scrollExitWindow();
            return;
        }
        exitWindow = new WindowReadExitStay(activity, forceLoad);
        exitDialog = Util.getZyDialog(activity, exitWindow);
        // Back key down closes the dialog and sends event 1 like the exit button; returning true
        // consumes the key press.
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    exitDialog.dismiss();
                    if (getListener(ReadPopupManager.this) != null) {
                        getListener(ReadPopupManager.this).onEvent(1, null);
                    }

                    return true;
                }
                return false;
            }
        });
        bindExitWindow(book, des);

        // 显示一次就保存一次
        int dialogCount = SPHelperTemp.getInstance().getInt("bookbrowser_recommend_dialog_count", 0) + 1;
        // Both counters rise by one each time a new exit dialog is built. The book counter is what
        // showNextRecommend reads, e.g. stored 3 becomes 4 here, and the next change then requests
        // index 4 % 5 = 4.
        SPHelperTemp.getInstance().setInt("bookbrowser_recommend_dialog_count", dialogCount);
        int recommendCount = SPHelperTemp.getInstance().getInt("bookbrowser_recommend_book_count", 0) + 1;
        SPHelperTemp.getInstance().setInt("bookbrowser_recommend_book_count", recommendCount);

    }

    /**
     * 新用户红包弹窗
     */
    public void showNewUserRedPackage(final String url) {
        if (activity == null) {
            return;
        }
        // Avoids stacking a second red-packet popup over one already visible.
        if (redPackageDialog != null && redPackageDialog.isShowing()) {
            return;
        }
        NewUserRedPacketView view = new NewUserRedPacketView(activity, "newUserRedPackageTask", new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object msg) {
                if (what == 11) { // 第一个按钮
                    if (redPackageDialog != null && redPackageDialog.isShowing()) {
                        redPackageDialog.dismiss();
                    }
                    SensorsTracker.trackButtonClick(null,"readMachineNovicePopupGift","0");
                } else if (what == 12) {
                    if (redPackageDialog != null && redPackageDialog.isShowing()) {
                        redPackageDialog.dismiss();
                    }
                    SensorsTracker.trackButtonClick(null,"readMachineNovicePopupGift","1");
                }
            }
        });
        // Unlike the reading popup, this one closes on an outside touch, and that dismissal also
        // runs the listener below.
        redPackageDialog = ZYDialog.newDialog(activity).setWindowFormat(-3)
                .setDimAmount(0.8f).setGravity(Gravity.CENTER).setCanceledOnTouchOutside(true).setRootView(view).create();
        if (!redPackageDialog.isShowing()) {
            redPackageDialog.show();
        }
        // The dismiss listener covers every way out: both buttons and outside touches.
        if (redPackageDialog != null && redPackageDialog.isShowing()) {
            redPackageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // With a url, closing chains into the new-user reading popup, which skips its
                    // day check on this path, and then opens the url page.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    triggerNewUserReadPopup(ReadPopupManager.this);
                    PluginRely.startActivityOrFragmentForResult(getActivity(ReadPopupManager.this), url, null, -1, true);
                }
            });
        }
        JavascriptAction script = new JavascriptAction();
        // Marks the popup as seen today for showPendingPopup's check.
        script.SetData("new_user_redpackage_popup", Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "");

        // 神策埋点上报
        try {
            JSONObject object = new JSONObject();
            object.put("content","readMachineNovicePopupGift");
            SensorsTracker.trackEvent("view", object);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 构建阅读器书架推荐弹窗view
    public ViewGroup createRecommendView(Context context, JSONArray data, final String pageKey, final String pageName, IDefaultFooterListener lis, final JSONObject jsonObject) {
        // A null context returns null and builds nothing.
        if (context == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.alert_read_recommend, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        View closeView = dialogView.findViewById(R.id.iv_close);
        final LinearLayout coverLayout = (LinearLayout) dialogView.findViewById(R.id.ll_content);
        TextView btnText = (TextView) dialogView.findViewById(R.id.tv_btn);
        View mask = dialogView.findViewById(R.id.mask);

        // Event 11 asks the caller for another batch; event 12 reports closing. Both only act when
        // lis is non-null, and reportEvent there passes no book info, so any bookInfo already in
        // trackInfo is sent again.
        btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lis != null) {
                    // 换一换
                    lis.onEvent(11, null);
                    reportEvent(ReadPopupManager.this, "click_Readpage_KeepBack_Window", null, "换一换", pageKey);
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lis != null) {
                    // 关闭
                    lis.onEvent(12, null);
                    reportEvent(ReadPopupManager.this, "click_Readpage_KeepBack_Window", null, "退出阅读", pageKey);
                }
            }
        });

        // The mask overlays the dialog in night mode.
        if (PluginRely.getEnableNight()) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }

        // Null or empty data sends event 12 as if closed and returns null; no dialog is created,
        // though the views above were already inflated.
        if (data == null || data.length() < 1) {
            if (lis != null) {
                lis.onEvent(12, null);
            }
            return null;
        }

        // At most three covers, e.g. five books give three children, which bindRecommendBooks
        // fills from the first three entries.
        int recommendCount = data.length();
        if (data.length() > 3) {
            recommendCount = 3;
        }

        for (int i = 0; i < recommendCount; i++) {
            coverLayout.addView(new BookRecommendLayout(coverLayout.getContext()));
        }

        this.bindRecommendBooks(coverLayout, data, pageKey, pageName, jsonObject);

        // The new dialog replaces the field's reference; an earlier recommendation dialog is not
        // dismissed here.
        recommendDialog = ZYDialog.newDialog(context).setWindowFormat(-3)
                .setDimAmount(0.8f).setCancelable(true).setCanceledOnTouchOutside(true).setRootView(dialogView).create();
        if (!recommendDialog.isShowing()) {
            recommendDialog.show();
        }

        // Returns the cover container, not the dialog root.
        return coverLayout;
    }

    /**
     * The point where loaded book data reaches the exit dialog; loadBookContent posts here through
     * the application handler.
     */
    public void onRecommendLoaded(JSONObject book, String des) {
        showExitDialog(book, des);
    }

    public void showReadTimeDialog(Context context, int readToComit, int readCoinRewards, IDefaultFooterListener lis) {

        if (context == null) {
            return;
        }
        // Minutes are clamped to at least 1, so 0 or a negative value shows 1.
        if (readToComit < 1) {
            readToComit = 1;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.alert_read_time, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.tv_negative);
        TextView okBtn = (TextView) dialogView.findViewById(R.id.tv_positive);
        View mask = dialogView.findViewById(R.id.mask);

        String part1 = "再阅读" + readToComit + "分钟，即可获得";
        String part2 = readCoinRewards + "金币";
        String part3 = "\n真的要放弃吗？";

        String title = part1 + part2 + part3;
        SpannableStringBuilder style = new SpannableStringBuilder(title);
        // Colors only the coin part: e.g. 5 minutes and 100 coins give part1 of 11 characters and
        // part2 "100金币" of 5, so indices 11 through 15 get the theme color.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color_font)), part1.length(), part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //set text
        titleText.setText(style);
        titleText.setLineSpacing(0, 1.3f);
        cancelBtn.setText("退出阅读");
        okBtn.setText("继续阅读");

        // Cancel sends 12 and OK sends 11, each after dismissing; closing with back or an outside
        // touch sends nothing.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                if (lis != null) {
                    lis.onEvent(12, null);
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                if (lis != null) {
                    lis.onEvent(11, null);
                }
            }
        });

        if (PluginRely.getEnableNight()) {
            mask.setVisibility(View.VISIBLE);
        } else {
            mask.setVisibility(View.GONE);
        }

        // confirmDialog is replaced on each call; an earlier one is not dismissed first.
        confirmDialog = ZYDialog.newDialog(context).setWindowFormat(-3)
                .setDimAmount(0.8f).setCancelable(true).setCanceledOnTouchOutside(true).setRootView(dialogView).create();
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    public void showNextRecommend() {
        // Requests the book at the stored count modulo 5, then stores count plus one, so
        // successive taps cycle through 0 to 4; e.g. stored 7 requests index 2 and leaves 8. With
        // fewer than five cached books some indexes find no entry and send event 1.
        int recommendCount = SPHelperTemp.getInstance().getInt("bookbrowser_recommend_book_count", 0);
        requestRecommendBooks(recommendCount % 5, true);
        SPHelperTemp.getInstance().setInt("bookbrowser_recommend_book_count", recommendCount + 1);
    }

    public void dismissRecommendDialog() {
        if (recommendDialog != null && recommendDialog.isShowing()) {
            recommendDialog.dismiss();
        }
    }

    public void loadBookContent(String url, final JSONObject book) {
        // Offline, only a toast shows and the listener gets no event.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // 无阅读章节时也需要显示书本信息
            IreaderApplication
                    .getInstance()
                    .getHandler()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            onRecommendLoaded(book, null);
                        }
                    });
        }
        // Error events -1 and 0 still show the book without text, a String result shows it with
        // that text, and any other result shows nothing. Each outcome is posted to the application
        // handler so the dialog is built on that handler's thread rather than the callback's.
        PluginRely.getUrlString(false, url,
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int what, Object msg,
                            Object... obj) {
                        if (what == -1 || what == 0) {
                            IreaderApplication
                                    .getInstance()
                                    .getHandler()
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onRecommendLoaded(book, null);
                                        }
                                    });
                        } else if (what == 5) { // 成功
                            if (msg == null || !(msg instanceof String)) {
                                return;
                            }
                            final String des = (String) msg;
                            IreaderApplication
                                    .getInstance()
                                    .getHandler()
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onRecommendLoaded(book, des);
                                        }
                                    });

                        }
                    }
                }, null);
    }

    /**
     * Posts event 1 through the application handler so the listener runs on that handler's thread
     * even when called from a network callback.
     */
    private void notifyListenerDone() {
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEvent(1, null);
                }
            }
        });
    }

    /**
     * position indexes the cached list; forceLoad is stored for the next exit window.
     */
    public void requestRecommendBooks(final int position, boolean forceLoad) {
        if (activity == null) {
            return;
        }

        // Offline, event 1 is sent at once so the caller is not left waiting.
        if (Device.getNetType() == -1) {
            notifyListenerDone();
            return;
        }

        this.forceLoad = forceLoad;

        // A cached non-empty list is reused; a null or empty body left in the field triggers a
        // fresh request next time.
        if (recommendBooks != null && recommendBooks.length() != 0) { // 如果已经从网络请求的数据不为空的话
            showRecommendBook(recommendBooks, position);
            return;
        }

        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener((task, eventId, msg) -> {
            // Error events -1 and 0, a non-String result, a non-zero code and an empty body each
            // send event 1.
            if (eventId == -1 || eventId == 0) {
                notifyListenerDone();
            } else if (eventId == 5) { // 成功
                if (msg == null || !(msg instanceof String)) {
                    notifyListenerDone();
                    return;
                }
                try {

                    JSONObject json = new JSONObject((String) msg);
                    int code = json.optInt("code");
                    if (code != 0) {
                        notifyListenerDone();
                        return;
                    }
                    // The body is cached before its emptiness is checked.
                    recommendBooks = json.optJSONArray("body");
                    if (recommendBooks == null || recommendBooks.length() == 0) {
                        notifyListenerDone();
                        LOG.E("yf", "书籍红包弹窗数据为null");
                        return;
                    }
                    showRecommendBook(recommendBooks, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The single usr parameter is signed by RequestSigner.sign, turned into a query string and
        // appended to the recommendation url, which is then passed through URL.appendURLParam.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("usr", Account.getInstance().getUserName());
        RequestSigner.sign(paramsMap);
        String param = Util.getUrledParamStr(paramsMap, "usr");
        String securityUrl = URL.URL_READ_RECOMMEND_REDPACKET + param;
        String recommendUrl = URL.appendURLParam(securityUrl);
        ch.getUrlString(recommendUrl);
    }

    /**
     * Needs a book at index with a firstChapter object; either one missing sends event 1. firstUrl
     * is passed on as is, even when empty.
     */
    private void showRecommendBook(final JSONArray param, int index) {
        try {
            JSONObject book = param.optJSONObject(index);
            if (book == null) {
                notifyListenerDone();
                return;
            }
            JSONObject firstChapter = book.optJSONObject("firstChapter");
            if (firstChapter == null) {
                notifyListenerDone();
                return;
            }
            String firstUrl = firstChapter.optString("firstUrl");
            loadBookContent(firstUrl, book);
        } catch (Exception e) {
            // Any other failure is only logged, and the listener gets no event.
            LOG.E("yf", "书籍红包弹窗数据为null");
        }


    }

    private void openBook(String url) {
        // A null url shows the open-error toast; offline shows the network toast; otherwise the
        // read-detail route is tried before BookOpener.
        if (url == null) {
            PluginRely.showToast(R.string.book_open_error);
            return;
        }
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.tip_net_error);
            return;
        }
        if (!Util.isGoToReadDetail(url, activity, Util.getMoreJson("书籍红包推荐弹窗"))) {
            BookOpener.open(APP
                    .getCurrActivity(), url, null, -1, true);
        }
    }

    private void sendPopupEvent(String eventName, JSONArray bookInfo, String button, String pageKey) {
        // Does nothing unless tracking is enabled and trackInfo exists. Keys are written into the
        // shared trackInfo, so a bookInfo or button from an earlier call stays for later calls
        // that pass null.
        if (SensorsTracker.ENABLED && trackInfo != null) {
            try {
                trackInfo.put("page", "阅读器");
                trackInfo.put("page_type", "reading");
                trackInfo.put("page_key", pageKey);
                trackInfo.put("block", "弹窗");
                trackInfo.put("position", "none");
                if (bookInfo != null) {
                    trackInfo.put("bookInfo", bookInfo.toString());
                }
                if (button != null) {
                    trackInfo.put("button", button);
                }

                SensorsTracker.track2(eventName, trackInfo);
            } catch (JSONException e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Static accessors let the anonymous listeners read the manager's current fields at event time
     * rather than at creation.
     */
    public static IDefaultFooterListener getListener(ReadPopupManager manager) {
        return manager.listener;
    }

    public static Activity getActivity(ReadPopupManager manager) {
        return manager.activity;
    }

    /**
     * Shows the reading popup without the day check that show and showPendingPopup apply.
     */
    public static void triggerNewUserReadPopup(ReadPopupManager manager) {
        manager.showNewUserReadPopup();
    }

    // 当天是否还未确认过退出
    public static boolean isNotConfirmedToday() {
        // True when the stored day differs from today's yyyyMMdd string, including when the key
        // was never saved and the default is returned.
        return !new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())).equals(SPHelperTemp.getInstance().getString("KEY_LAST_BACK_CONFIRM_DAY", ""));

    }

    public static void saveConfirmDay() {
        // Stores today in the same yyyyMMdd form, so isNotConfirmedToday stays false until the
        // local date changes.
        SPHelperTemp.getInstance().setString("KEY_LAST_BACK_CONFIRM_DAY", new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
    }

    public void setListener(IDefaultFooterListener listener) {
        this.listener = listener;
    }

    public static void reportExitExpose(String pageKey, String pageName, String blockId, String blockName) {
        // Builds an exposure record with a fixed station id and sends it through Util.showEvent.
        EventMapData mapData = new EventMapData();
        mapData.station_uid = "19-201-304-401-500-e";
        mapData.page_type = "reading";
        mapData.page_key = pageKey;
        mapData.page_name = pageName;
        mapData.cli_res_type = "expose";
        mapData.block_type = "res_widget";
        mapData.block_id = blockId;
        mapData.block_name = blockName;

        Util.showEvent(mapData);
    }

    public static void reportExitClick(boolean exit, String pageKey, String pageName, String cliResId, String cliResName, String type) {
        // exit picks the station id and resource type; type is attached as ext only for the
        // confirm case and is ignored when exit is true.
        EventMapData data = new EventMapData();
        data.station_uid = exit ? "19-201-304-401-501-c" : "19-201-304-401-502-c";
        data.page_type = "reading";
        data.page_key = pageKey;
        data.page_name = pageName;
        data.cli_res_type = exit ? "res_widget_exit" : "res_widget_confirm";
        data.cli_res_id = cliResId;
        data.cli_res_name = cliResName;
        if (!exit) {
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("type", type);
            data.ext = arrayMap;
        }
        Util.clickEvent(data);
    }


    /**
     * Static bridge used from anonymous listeners to reach sendPopupEvent.
     */
    public static void reportEvent(ReadPopupManager manager, String eventName, JSONArray bookInfo, String button, String pageKey) {
        manager.sendPopupEvent(eventName, bookInfo, button, pageKey);
    }


}
