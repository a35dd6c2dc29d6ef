/*
 * Shows an ad wall screen whose ad view comes from the ad proxy for the AD_WALL slot, choosing its
 * layout and analytics labels from the integer passed as param_position. onCreate builds the view,
 * wires a command callback so the ad can close the screen, sends an enter or pop-up event, and
 * then records startTime. onDestroy uses that time to send a leave event with the stay duration.
 * onPause and onResume forward lifecycle commands to the ad view by name through transact.
 */
package com.torbedor.iReader.ad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.AdWallUtil;
import com.torbedor.iReader.module.idriver.ad.IAdPosManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.analytics.SensorsTracker;

import util.WindowUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AdWall extends ActivityBase {

    /**
     * Value of the param_position extra, 0 when absent. Position 3 selects the framed pop-up
     * layout, and every position picks its labels in buildPageInfo.
     */
    private int position;
    private AdProxy adProxy;
    private View adView;
    private IAdView iAdView;
    private IAdPosManager adPosManager;
    /**
     * Stays 0 until onCreate runs to its end, which onDestroy relies on.
     */
    private long startTime;
    /**
     * Builds the page-info fields shared by every analytics event from position. 1 and 2 label the
     * reading page, while 3 and 4 keep the bookshelf labels with their own source. Any other
     * value, including the default 0, leaves source, from_page and from_page_type empty. A fresh
     * object is returned on each call, so callers can add their own keys without affecting other
     * events.
     */
    private JSONObject buildPageInfo() {
        String source = "";
        String key = "bookshelf";
        String value = "书架";
        switch (position) {
            case 1:
                source = "阅读页文字链";
                key = "reading";
                value = "阅读器";
                break;
            case 2:
                source = "阅读页全屏";
                key = "reading";
                value = "阅读器";
                break;
            case 3:
                source = "首屏弹窗";
                break;
            case 4:
                source = "首屏广告墙悬浮入口";
                break;
            default:
                key = "";
                value = "";
                break;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("source", source);
            jsonObject.put("from_page", value);
            jsonObject.put("from_page_type", key);
            jsonObject.put("from_page_key", "none");
            jsonObject.put("keepPageInfo", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        WindowUtil.setStatusBarTransparent(getWindow());
        setGuestureEnable(false);
        super.onCreate(savedInstanceState);
        position = getIntent().getIntExtra("param_position", 0);
        adProxy = ProxyFactory.createProxy(AdProxy.class);
        adPosManager = AdUtil.getAdPosManager(adProxy, this, "AD_WALL", getHandler());
        adView = AdWallUtil.getAdView(adPosManager, this, position);

        // Finishing here leaves startTime at 0, so onDestroy sends no leave event.
        if (adView == null) {
            finish();
            return;
        }
        // Position 3 shows the ad as a framed pop-up with its own window animation. The ad sits
        // inside a full-screen FrameLayout with 16dp side padding and 100dp top and bottom
        // padding, converted to pixels. Other positions fill the screen with the ad view.
        if (position == 3) {
            getWindow().setWindowAnimations(R.style.adWallActivityDialogAnim);
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackgroundColor(0x88000000);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = Util.dipToPixel2(16);
            int vertiPadding=Util.dipToPixel2(100);
            frameLayout.setPadding(padding, vertiPadding, padding, vertiPadding);
            // 将广告视图添加到中间区域
            frameLayout.addView(adView);
            setContentView(frameLayout);
        } else {
            setContentView(adView);
        }
        iAdView = (IAdView) adView;
        if (iAdView != null) {
            Bundle bundle = new Bundle();
            // This callback lets the ad send commands back. Only close_ad is acted on, while other
            // commands and a missing or empty command are ignored.
            bundle.putString("transact_command", "command_add_custom_callback");
            iAdView.transact(bundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... param) {
                    if (null == bundle || TextUtils.isEmpty(bundle.getString("transact_command"))) {
                        return;
                    }
                    switch (bundle.getString("transact_command")) {
                        case "close_ad":
                            // 关闭广告,埋点
                            finish();
                            try {
                                JSONObject jsonObject = buildPageInfo();
                                jsonObject.put("page", "广告墙");
                                jsonObject.put("window_name", "首屏广告墙弹窗");
                                jsonObject.put("block", "none");
                                jsonObject.put("position", "none");
                                jsonObject.put("page_type", "freq");
                                jsonObject.put("page_key", "none");
                                // stay_time is whole seconds since startTime, truncated, so 65,400
                                // ms gives 65. The click is tracked after finish is called, which
                                // only schedules the close, so the event is still sent.
                                jsonObject.put("stay_time", (int) ((System.currentTimeMillis() - startTime) / 1000));
                                JSONArray jsonArray = new JSONArray();
                                JSONObject object = new JSONObject();
                                object.put("content", "继续阅读");
                                object.put("content_number", "none");
                                object.put("content_id", "none");
                                object.put("content_type", "button");
                                jsonArray.put(object);
                                jsonObject.put("contents", jsonArray);
                                SensorsTracker.trackEvent("click_window", jsonObject);
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                            break;
                        default:
                            break;

                    }
                }
            });
        }
        // Position 3 is reported as a pop-up window event with the freq page type, and other
        // positions as entering the ad wall page. If a put throws, the error is logged and no
        // event is sent.
        try {
            JSONObject jsonObject = buildPageInfo();
            if (position == 3) {
                jsonObject.put("window_name", "首屏广告墙弹窗");
                jsonObject.put("block", "none");
                jsonObject.put("position", "none");
                jsonObject.put("page", "广告墙");
                jsonObject.put("page_type", "freq");
                jsonObject.put("page_key", "none");
                SensorsTracker.trackEvent("pop_window", jsonObject);
            } else {
                jsonObject.put("page", "广告墙");
                jsonObject.put("block", "none");
                jsonObject.put("position", "none");
                jsonObject.put("page_type", "ad_wall");
                jsonObject.put("page_key", "none");
                SensorsTracker.trackEvent("enter_adwall_page", jsonObject);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        // Set last so stay times are measured from when the enter event was sent, and so an early
        // return keeps it at 0.
        startTime = System.currentTimeMillis();
    }


    @Override
    public void onDestroy() {
        // Runs even when onCreate finished early. The leave event is then skipped, since no
        // matching enter event was sent.
        super.onDestroy();
        // The ad view is destroyed before the startTime check, so it is released even when no
        // leave event follows.
        if (iAdView != null) {
            iAdView.onDestroy();
        }
        if (startTime == 0) {
            return;
        }
        try {
            JSONObject jsonObject = buildPageInfo();
            jsonObject.put("page", "广告墙");
            jsonObject.put("block", "none");
            jsonObject.put("position", "none");
            jsonObject.put("page_type", "ad_wall");
            jsonObject.put("page_key", "none");
            // Uses the same whole-second truncation as the close event.
            jsonObject.put("stay_time", (int) ((System.currentTimeMillis() - startTime) / 1000));
            SensorsTracker.trackEvent("leave_adwall_page", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null callback sends on_pause as a one-way command, and onResume does the same with
        // on_resume.
        if (iAdView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "on_pause");
            iAdView.transact(bundle, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (iAdView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "on_resume");
            iAdView.transact(bundle, null);
        }
    }
}
