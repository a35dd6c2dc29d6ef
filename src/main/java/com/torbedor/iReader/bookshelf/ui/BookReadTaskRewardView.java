/*
 * Shows the bookshelf reading-reward card: a decorative image at the top right and, below it, a
 * rounded panel. The panel holds a title stating the coin cap, the total coins already exchanged,
 * today's reading time with the coins now available, and one action button. The values live in
 * public fields that start at zero: initView renders them once, and bindData later copies them
 * from a JSON object, re-renders every text and sends an exposure event. The button either
 * forwards receiveUrl to a ReceiveListener when coins are available or points the user to reading,
 * and each branch sends a click event through SensorsTracker.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.CustomTypefaceSpan;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.RoundRelativeLayout;

import app.analytics.SensorsTracker;

import app.misc.BookShelf;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookReadTaskRewardView extends RelativeLayout {

    /**
     * Computed once at class load and shared by every instance; sideMargin and topSpacing space
     * the title row and the today label inside the panel.
     */
    public static final int sideMargin = Util.dipToPixel2(16);
    public static final int topSpacing = Util.dipToPixel2(12);
    public static final int cornerRadius = Util.dipToPixel2(8);

    public TextView titleView;
    public TextView exchangeView;
    public TextView todayLabel;
    public TextView timeView;
    public TextView actionButton;

    public Context context;
    public String receiveUrl;
    /**
     * Coins claimable now; a value of zero or less switches the button's label, its click action
     * and both tracking labels to the go-read mode.
     */
    public int canDrawCoin = 0;

    public int drawedCoin = 0;
    public int limitCoin = 0;
    public int readSeconds = 0;
    /**
     * Set through setIsCloseClickListener; while it is null, a tap does nothing past the network
     * check.
     */
    public ReceiveListener clickListener;

    public BookReadTaskRewardView(Context context) {
        super(context);
        // Stored before initView runs, because updateTimeText needs context for sp2px while the
        // views are first built.
        this.context = context;
        initView(context);
    }

    /**
     * @param isGetCoin 是否是去获取金币,而不是跳转到小说
     */
    private void reportClick(boolean isGetCoin){
        // Builds one click event with fixed block, position and bookInfo keys and a contents field
        // holding a one-element JSON array serialized to a string. The content label is 收下金币 for a
        // claim and 去读小说 otherwise. The tracker call sits inside the try, so if any put throws,
        // the event is only printed and never sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("block","none");
            jsonObject.put("position","书架阅读任务");
            jsonObject.put("bookInfo","none");
            JSONArray jsonArray = new JSONArray();
            JSONObject contentObj = new JSONObject();
            if(isGetCoin) {
                contentObj.put("content", "收下金币");
            }
            else{
                contentObj.put("content","去读小说");
            }
            contentObj.put("content_number","none");
            contentObj.put("content_id","none");
            contentObj.put("content_type","资讯");
            jsonArray.put(contentObj);
            jsonObject.put("contents",jsonArray.toString());
            SensorsTracker.trackClickBookshelfContent(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(Context context) {
        // With no context nothing is built, and every view field stays null.
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView backgroundImg = new ImageView(context);
        backgroundImg.setBackgroundResource(R.drawable.bookshelf_head_new_bg);
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_RIGHT);
        backgroundImg.setLayoutParams(backParams);
        addView(backgroundImg);

        // Rounded panel with a transparent paint color and all four corners at cornerRadius; every
        // text, the reward image and the button are laid out inside it.
        RoundRelativeLayout layout_bg = new RoundRelativeLayout(context);
        layout_bg.setPaintColor(Color.TRANSPARENT);
        layout_bg.setRadius(cornerRadius,cornerRadius,cornerRadius,cornerRadius);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 85-unit top margin leaves the upper part of this view to the background image, and
        // the panel starts below that point.
        bgParams.topMargin = Util.dipToPixel2(85);
        bgParams.leftMargin = Util.dipToPixel2(16);
        bgParams.rightMargin = Util.dipToPixel2(16);
        layout_bg.setLayoutParams(bgParams);


        RelativeLayout titleLayout = new RelativeLayout(context);
        // The ids on the title row and the today label let the next views stack under them with
        // BELOW rules.
        titleLayout.setId(R.id.book_read_reward_title);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleParams.topMargin = topSpacing;
        titleParams.leftMargin = titleParams.rightMargin = sideMargin;
        titleLayout.setLayoutParams(titleParams);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(resources.getColor(R.color.color_59222222));
        // Called only after titleView exists, because the update methods write straight into their
        // views; limitCoin is still 0 here, so the title first shows a cap of 0.
        updateTitleText(limitCoin);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(CENTER_VERTICAL);
        titleViewParams.addRule(ALIGN_PARENT_LEFT);
        titleView.setLayoutParams(titleViewParams);


        exchangeView = new TextView(context);
        updateExchangeText(drawedCoin);
        exchangeView.setTextColor(resources.getColor(R.color.color_59222222));
        exchangeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        exchangeView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams exchangeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        exchangeParams.addRule(CENTER_VERTICAL);
        exchangeParams.addRule(ALIGN_PARENT_RIGHT);
        exchangeView.setLayoutParams(exchangeParams);

        titleLayout.addView(titleView);
        titleLayout.addView(exchangeView);
        layout_bg.addView(titleLayout);

        todayLabel = new TextView(context);
        todayLabel.setText("今日累计阅读");
        todayLabel.setGravity(Gravity.CENTER);
        todayLabel.setTextColor(resources.getColor(R.color.color_A6222222));
        RelativeLayout.LayoutParams timeTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        todayLabel.setId(R.id.book_read_reward_time_title);
        timeTitleParams.addRule(BELOW, titleLayout.getId());
        timeTitleParams.topMargin = topSpacing;
        timeTitleParams.leftMargin = sideMargin;
        todayLabel.setLayoutParams(timeTitleParams);
        layout_bg.addView(todayLabel);

        timeView = new TextView(context);
        timeView.setTextColor(resources.getColor(R.color.color_A6222222));
        timeView.setId(R.id.book_read_reward_time);
        // A bare setTextSize is in sp; the larger digits in this text come from the spans set in
        // updateTimeText.
        timeView.setTextSize(12);
        updateTimeText(canDrawCoin, readSeconds);
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.leftMargin = Util.dipToPixel2(16);
        timeParams.topMargin = Util.dipToPixel2(6);
        timeParams.addRule(BELOW, todayLabel.getId());
        timeView.setLayoutParams(timeParams);
        layout_bg.addView(timeView);

        ImageView rewardImg = new ImageView(context);
        rewardImg.setImageResource(R.drawable.bookshelf_reward_bg);
        RelativeLayout.LayoutParams rewardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rewardParams.addRule(ALIGN_PARENT_RIGHT);
        rewardParams.addRule(ALIGN_PARENT_TOP);
        // The reward image and the button are both right-aligned at fixed top offsets, 53 and 63,
        // and the button is added later, so it draws over the image.
        rewardParams.topMargin = Util.dipToPixel2(53);
        rewardImg.setLayoutParams(rewardParams);
        layout_bg.addView(rewardImg);

        actionButton = new TextView(context);
        actionButton.setBackgroundResource(R.drawable.bookshelf_get_coin);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(13);
        updateButtonText(canDrawCoin);
        actionButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams coinParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(30));
        coinParams.addRule(ALIGN_PARENT_RIGHT);
        coinParams.topMargin = Util.dipToPixel2(63);
        coinParams.rightMargin = Util.dipToPixel2(12);
        actionButton.setLayoutParams(coinParams);
        actionButton.setOnClickListener(v -> {
            // Checks run in order: rapid repeat taps are dropped, then a getNetType() of -1 shows
            // the network-error toast, and only with a listener attached does anything more
            // happen.
            if (PluginRely.inQuickClick()) {
                return;
            }
            if (PluginRely.getNetType() == -1) {
                PluginRely.showToast(R.string.tip_net_error);
                return;
            }
            if (clickListener != null) {
                // With nothing to claim, a shelf holding more than one book gets a toast telling
                // the user to read. Otherwise, when the view is hosted by ActivityBookShelf, it
                // jumps to the main page with index 1, and the instanceof check guards the
                // Activity cast. Either way the go-read click is reported.
                if (canDrawCoin <= 0) {
                    if (BookShelf.getInstance().getBookCount() > 1) {
                        PluginRely.showToast(this.context.getString(R.string.bookshelf_read_book_get_coin));
                    } else if (this.context != null && this.context instanceof ActivityBookShelf) {
                        PluginRely.jumpToMainPage((Activity) this.context, 1);
                    }
                    reportClick(false);
                    return;
                }
                // A claim needs a non-empty receiveUrl: the URL goes to the listener and the claim
                // click is reported, while an empty URL leaves the tap silent.
                if (!TextUtils.isEmpty(receiveUrl)) {
                    clickListener.onReceiveUrl(receiveUrl);
                    reportClick(true);
                }
            }
        });
        layout_bg.addView(actionButton);
        addView(layout_bg);

    }

    /**
     * Length of the fixed title prefix 看小说赚金币, which is six characters; updateTitleText styles
     * exactly that range.
     */
    private static final int strEndIndex = 6;

    /**
     * Example: readSeconds 30 and canDrawCoin 50 give 30分钟，可领50金币. firstIndex 2 covers the digits
     * 30, shown at 20sp in the number typeface, and the range 7 to 9 covers 50, shown in orange at
     * 28sp. The second range starts at str1.length(), so the five-character suffix 分钟，可领 must stay
     * in str1 for the indices to line up.
     */
    private void updateTimeText(int canDrawCoin, int readSeconds) {
        String str1 = readSeconds + "分钟，可领";
        String str2 = String.valueOf(canDrawCoin);
        String str3 = str2 + "金币";
        int firstIndex = String.valueOf(readSeconds).length();
        int secondStartIndex = str1.length();
        int secondEndIndex = str1.length() + str2.length();
        String text = str1 + str3;
        SpannableString string = new SpannableString(text);
        // AbsoluteSizeSpan with dip set to false takes pixels, hence the sp2px conversion here,
        // unlike the dip-flagged sizes in updateTitleText.
        string.setSpan(new AbsoluteSizeSpan(Util.sp2px(context, 20), false), 0, firstIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(new CustomTypefaceSpan("", Util.getNumberTypeFace()), 0, firstIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        string.setSpan(new ForegroundColorSpan(Color.parseColor("#F97A29")), secondStartIndex, secondEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(new AbsoluteSizeSpan(Util.sp2px(context, 28), false), secondStartIndex, secondEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(new CustomTypefaceSpan("", Util.getNumberTypeFace()), secondStartIndex, secondEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        timeView.setText(string);
    }

    private void updateExchangeText(int drawedCoin) {
        String exchangeText = "累计兑换" + drawedCoin + "金币";
        exchangeView.setText(exchangeText);
    }

    /**
     * The label uses the same canDrawCoin <= 0 test as the click handler and reportExposure, so
     * the label, the action and the tracking label agree.
     */
    private void updateButtonText(int canDrawCoin) {
        if (actionButton != null) {
            if (canDrawCoin <= 0) {
                actionButton.setText(R.string.bookshelf_go_read_book);
            } else {
                actionButton.setText(R.string.bookshelf_receiver_coin);
            }

        }
    }

    /**
     * Example: limitCoin 300 gives 看小说赚金币(最高300金币). The first strEndIndex characters get 16dip
     * bold dark text and the rest 12dip; the sizes are in dip because the span's second argument
     * is true.
     */
    private void updateTitleText(int limitCoin) {
        String headStrEnd = "(最高" + limitCoin + "金币)";
        String headStr = "看小说赚金币";
        headStr += headStrEnd;

        SpannableString string = new SpannableString(headStr);

        string.setSpan(new AbsoluteSizeSpan(16, true), 0, strEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(new ForegroundColorSpan(Color.parseColor("#FF181A22")), 0, strEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(new StyleSpan(Typeface.BOLD), 0, strEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(new AbsoluteSizeSpan(12, true), strEndIndex, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        titleView.setText(string);
    }

    /**
     * Sends an exposure event shaped like reportClick's, but without bookInfo and labelled from
     * the current canDrawCoin. The tracker call is outside the try, so a failed put still sends
     * whatever fields were already added.
     */
    public void reportExposure() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("block", "none");
            jsonObject.put("position", "书架阅读任务");
            JSONArray jsonArray = new JSONArray();
            JSONObject contentObj = new JSONObject();
            if (canDrawCoin <= 0) {
                contentObj.put("content", "去读小说");
            } else {
                contentObj.put("content", "收下金币");
            }
            contentObj.put("content_number", "none");
            contentObj.put("content_id", "none");
            contentObj.put("content_type", "资讯");
            jsonArray.put(contentObj);
            jsonObject.put("contents", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsTracker.trackGetBookshelfContent(jsonObject);
    }

    /**
     * Missing keys fall back to 0 through optInt and to an empty string through optString, so a
     * missing receiveUrl makes the claim tap do nothing. A null data keeps the previous values but
     * still re-renders and reports exposure. The catch also swallows exceptions thrown by the
     * update calls and the tracker, logging them under the parse-error message.
     */
    public void bindData(JSONObject data) {
        try {
            if (data != null) {
                canDrawCoin = data.optInt("canDrawCoin");
                drawedCoin = data.optInt("drawedTotalCoin");
                limitCoin = data.optInt("limitTotalCoin");
                readSeconds = data.optInt("readTime");
                receiveUrl = data.optString("receiveUrl");
            }
            updateTitleText(limitCoin);
            updateExchangeText(drawedCoin);
            updateTimeText(canDrawCoin, readSeconds);
            updateButtonText(canDrawCoin);
            reportExposure();
        } catch (Exception e) {
            LOG.e("解析错误");
        }

    }

    /**
     * Stores the listener that receives receiveUrl on a claim tap; with null, a tap does nothing
     * past the quick-click and network checks.
     */
    public void setIsCloseClickListener(ReceiveListener listener) {
        clickListener = listener;
    }


    /**
     * Single callback, invoked with the non-empty receiveUrl when the user claims coins.
     */
    public interface ReceiveListener {
        void onReceiveUrl(String url);
    }


}
