/*
 * Holds one native ad's server fields and turns them into display data and tracking requests. A
 * material is either parsed from JSON, rebuilt from a bundle's "bottoming_data" map by
 * fromBottomingUnion, or taken from the fixed getInternalBottoming instance; toICliBundle converts
 * it back into an ICliBundle for the UI. The show, click, deep-link, delayed and video-progress
 * report methods all send their URL lists through NetworkConfig.send or AdxReporter, mostly via
 * rcvMonitor. Show and click lists are swapped for an empty list after sending, so each fires
 * once. Video and delayed steps are removed from their lists as they fire.
 */
package com.telrono.advlib.__remote__.core.proto.response;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.telrono.advlib.__remote__.core.common.GlobalParams;
import com.telrono.advlib.__remote__.core.proto.universe.MaterialImpl;
import com.telrono.advlib.core.AppInformation;
import com.telrono.advlib.__remote__.core.support.util.AppChecker;
import com.telrono.advlib.__remote__.core.support.util.CollectionUtils;
import com.telrono.advlib.__remote__.core.support.util.ContextHolder;
import com.telrono.advlib.__remote__.core.support.util.HostChecker;
import com.telrono.advlib.__remote__.core.support.util.MacroUtils;
import com.telrono.advlib.__remote__.core.support.util.MapBuilder;
import com.telrono.advlib.__remote__.core.support.util.Scheduler;
import com.telrono.advlib.__remote__.core.support.util.TypeConverter;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.DownloadEntity;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.manager.DownloadManagerHolder;
import com.telrono.advlib.__remote__.ui.banner.base.report.click.BannerTracker;
import com.telrono.advlib.__remote__.ui.incite.TraceRcvBean;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;
import com.telrono.advlib.__remote__.utils.JsonUtils;
import util.Logger;
import com.telrono.advlib.__remote__.utils.ParamBuilder;
import com.telrono.advlib.__remote__.utils.network.NetworkConfig;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;
import com.telrono.advlib.core.ICliBundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import mma.AdxReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMaterial extends MaterialImpl {
    /**
     * Lazily built by getInternalBottoming and shared by every caller; it stays null if parsing
     * the fixed JSON fails.
     */
    private static NativeMaterial internalBottoming;
    public String addon_ids;
    public String app_id;
    public AppInformation app_information;
    public int app_player_num;
    @JSONBeanFrm.JsonField(fieldname = "clip_content")
    public String clipContent;
    public int do_referer;
    @JSONBeanFrm.JsonField(fieldname = "dsp_media_id")
    public String dspMediaId;
    public ChituOrJingYuFormExp form_video_exp;
    @JSONBeanFrm.JsonField(fieldname = "group_id")
    public int groupId;
    public List<Integer> img_clip_points;
    public int page_index;
    @JSONBeanFrm.JsonField(fieldname = "plan_id")
    public int planId;
    public int put_type;
    public int site_id;
    public String ua;
    public WXExt weixin_ext;
    /**
     * The show and click locks guard against two threads sending at once. They are released at the
     * end of each call, so what stops a second report is the list being cleared, not the lock.
     */
    private final Lock onShowedLock = new ReentrantLock();
    private final Lock onClickedLock = new ReentrantLock();
    /**
     * Shared by onShowedExposeReport and onVideoExposeReport, which pick their case by whether
     * type equals 4.
     */
    private final Lock viewAbilityLock = new ReentrantLock();
    /**
     * Monitors for the video-step and delayed-step lists, which are read and then trimmed under
     * them.
     */
    private final Object ScaledLock = new Object();
    private final Object delayLock = new Object();
    public int type = 0;
    public int interaction_type = 0;
    public String title = "";
    public String desc = "";
    public String url = "";
    public String h5_url = "";
    public String c_url = "";
    /**
     * The list fields default to the immutable Collections.emptyList(). Code that adds to one
     * first swaps in an ArrayList, as replaceMonitorImp does for video_imp.
     */
    public List<String> ext_urls = Collections.emptyList();
    public String logo_url = "";
    public String video_logo = "";
    public int duration = 0;
    public List<StepImp> video_imp = Collections.emptyList();
    public int width = 0;
    public int height = 0;
    public List<String> imp = Collections.emptyList();
    /**
     * Click URLs, reset to an empty list once onClickedReport or onClickedReportWithPosition has
     * sent them.
     */
    public List<String> clk = Collections.emptyList();
    public List<String> post_clk = Collections.emptyList();
    public String dp_url = "";
    public String market_url = "";
    public List<String> dp_clk = Collections.emptyList();
    public List<String> dp_uninstalled = Collections.emptyList();
    public List<String> dp_installed = Collections.emptyList();
    public List<String> dp_fail_monitor = Collections.emptyList();
    public List<StepImp> activation_url = Collections.emptyList();
    public String app_name = "";
    public String app_package = "";
    public String app_md5 = "";
    public String app_logo = "";
    public int coin = 0;
    public int idea_id = 0;
    public String idea_id_str = "";
    public String btn_text = "";
    public int sub_category = 0;
    public String ext_video_tag_title = "";
    public int app_comment_num = 0;
    public double app_score = 0.0d;
    public String ext_video_icon_title = "";
    public List<String> download_begin_monitor = Collections.emptyList();
    public List<String> download_end_monitor = Collections.emptyList();
    public List<String> installation_begin_monitor = Collections.emptyList();
    public List<String> installation_end_monitor = Collections.emptyList();
    public List<String> view_ability = Collections.emptyList();
    /**
     * Each StepImp here is scheduled once by onShowedDelayReportURL, time seconds after that call.
     */
    public List<StepImp> delay_imp = Collections.emptyList();
    public String card_url = "";
    public String source_mark = "";
    public int ad_src = 0;
    public int tbtj_coin = 0;
    public String dspslotid = "";
    @Deprecated
    public int mediaSource = 0;
    public int dsp_first_click = 0;
    public String common_body = "";
    public List<MonitorBodyImp> video_trace = Collections.emptyList();
    public List<MonitorBodyImp> activation_trace = Collections.emptyList();
    public int site_target_type = 1;
    public int user_id = 0;
    public int class_id = 0;
    public String class_name = "";
    public String title_sign = "";
    public List<String> material_sign = Collections.emptyList();
    private int __styleId = 0;
    /**
     * Read only by getRealPutTypeValue when it checks for a feature match; setFeatureId ignores
     * empty input.
     */
    private String __featureId = "";

    public NativeMaterial() {
    }

    /**
     * Returns null when "bottoming_data" is missing or is not a Map. toICliBundle writes such a
     * map holding only "image_url_list", so other keys then fall back to their defaults.
     */
    public static NativeMaterial fromBottomingUnion(@NonNull ICliBundle item) {
        Serializable bottomingData = item.tbundle.getSerializable("bottoming_data");
        if (bottomingData instanceof Map) {
            Map vender = (Map)bottomingData;
            NativeMaterial material = new NativeMaterial();
            material.title = TypeConverter.convert(vender.get("title"), String.class, "");
            material.desc = TypeConverter.convert(vender.get("desc"), String.class, "");
            material.height = TypeConverter.convert(vender.get("height"), Integer.class, 0);
            material.width = TypeConverter.convert(vender.get("width"), Integer.class, 0);
            // The first image becomes url and any others become ext_urls as a subList view. For
            // example, [a, b, c] gives url a and ext_urls [b, c].
            List urls = TypeConverter.convert(vender.get("image_url_list"), List.class);
            if (!CollectionUtils.isEmpty(urls)) {
                material.url = (String)urls.get(0);
                if (urls.size() > 1) {
                    material.ext_urls = urls.subList(1, urls.size());
                }
            }

            // A title shorter than 12 characters is replaced by a non-empty desc. For example,
            // title "Hi" with desc "Download now for rewards" ends up with the desc as its title.
            if (!TextUtils.isEmpty(material.desc) && !TextUtils.isEmpty(material.title) && material.title.length() < 12) {
                material.title = material.desc;
            }

            // Only non-empty appInfo values override the field defaults. app_information is
            // created before its four optional fields are set.
            Bundle appIno = item.tbundle.getBundle("appInfo");
            if (appIno != null) {
                if (!TextUtils.isEmpty(appIno.getString("applogo"))) {
                    material.app_logo = appIno.getString("applogo");
                }

                if (!TextUtils.isEmpty(appIno.getString("appname"))) {
                    material.app_name = appIno.getString("appname");
                }

                if (!TextUtils.isEmpty(appIno.getString("apppackage"))) {
                    material.app_package = appIno.getString("apppackage");
                }

                if (null == material.app_information) {
                    material.app_information = new AppInformation();
                }

                if (!TextUtils.isEmpty(appIno.getString("privacy_protocol_url"))) {
                    material.app_information.privacy_protocol_url = appIno.getString("privacy_protocol_url");
                }

                if (!TextUtils.isEmpty(appIno.getString("permission_protocol_url"))) {
                    material.app_information.permission_protocol_url = appIno.getString("permission_protocol_url");
                }

                if (!TextUtils.isEmpty(appIno.getString("developers"))) {
                    material.app_information.developers = appIno.getString("developers");
                }

                if (!TextUtils.isEmpty(appIno.getString("app_version"))) {
                    material.app_information.app_version = appIno.getString("app_version");
                }
            }

            // The bundle's "interaction_type" value is stored in type, not in interaction_type.
            material.type = TypeConverter.convert(vender.get("interaction_type"), Integer.class, 0);
            return material;
        } else {
            return null;
        }
    }

    /**
     * Extra arguments passed with show and click reports: the numeric idea_id and the search ID,
     * both as strings.
     */
    private Map<String, String> getExtraMap() {
        return (new MapBuilder.Builder<String, String>()).put("idea_id", "" + this.idea_id).put("iclicashsid", "" + this.getSearchID()).build();
    }

    /**
     * Not synchronized, so two threads arriving at the same time may each parse the JSON. If
     * parsing throws, null is returned and the next call tries again.
     */
    public static NativeMaterial getInternalBottoming() {
        if (internalBottoming == null) {
            try {
                internalBottoming = JsonUtils.fromJson(new JSONObject("{\"interaction_type\":1,\"type\":3,\"url\":\"https://static.adserver.example/nsdk/res/imgstatic/hdl.png\",\"ext_urls\":[\"https://static.adserver.example/nsdk/res/imgstatic/hdm.png\",\"https://static.adserver.example/nsdk/res/imgstatic/hdr.png\"],\"c_url\":\"https://config.adserver.example/hdjump?iclicashid=7656602\",\"title\":\"恭喜您获得可提现红包！\"}"), NativeMaterial.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return internalBottoming;
    }

    /**
     * Wraps getRealPutTypeValue as the JSON {"put_type":n} and encodes it with Base64 flags 10
     * (URL_SAFE | NO_WRAP). Returns an empty string if anything throws, and callers then skip the
     * ".06" suffix.
     */
    private String getRealPutType() {
        String realPutType = "";

        try {
            int putTypeValue = this.getRealPutTypeValue();
            JSONObject jo = new JSONObject();
            jo.put("put_type", putTypeValue);
            realPutType = Base64.encodeToString(jo.toString().getBytes(), 10);
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onClickedReportWithPosition", e.getMessage(), e);
        }

        return realPutType;
    }

    /**
     * Maps each step's time to its URLs as an array. If two steps share a time, the later one
     * replaces the earlier. A null list gives an empty map.
     */
    public static HashMap<Integer, String[]> timeTickFetch(List<? extends StepImp> hookedImps) {
        HashMap dst = new HashMap();
        if (hookedImps != null) {
            for(int i = 0; i < hookedImps.size(); ++i) {
                StepImp step = (StepImp)hookedImps.get(i);
                dst.put(step.time, step.imp_url.toArray(new String[step.imp_url.size()]));
            }
        }

        return dst;
    }

    /**
     * Does nothing unless there are click URLs and a package name. Otherwise it stores the kept
     * click URLs, trace bean and headers in the global cache under app_package.
     */
    public void cacheClkInfo() {
        if (!this.clk.isEmpty() && !TextUtils.isEmpty(this.app_package)) {
            List clkTemp = new ArrayList();
            Iterator iterator = this.clk.iterator();

            // The outer loop body runs once: the inner loop drains the iterator and the return
            // follows.
            while(true) {
                while(iterator.hasNext()) {
                    String url = (String)iterator.next();
                    // A URL is kept only when the host check returns false.
                    if (HostChecker.isRcvHost("track.adserver.example")) {
                        continue;
                    } else {
                        clkTemp.add(url);
                    }
                }

                RcvInfo rcvInfo = new RcvInfo();
                rcvInfo.setUrls(clkTemp);
                rcvInfo.setTraceBean(this.getTraceRcvBean());
                rcvInfo.setHeaders(this.getFilterHeader());
                GlobalParams.clkInfoCache.put(this.app_package, rcvInfo);
                return;
            }
        }

    }

    @Override
    public void doClick(View attached) {
    }

    @Override
    public void doClick(View attached, Handler handler, Bundle tbundle) {
    }

    /**
     * Order is logo first, then the main image and the extra images. The last two are left out
     * when type is 4, so a type-4 material with a logo yields just [logo_url].
     */
    @Override
    public List<String> getBmpUrlList() {
        ArrayList list = new ArrayList();
        if (!TextUtils.isEmpty(this.logo_url)) {
            list.add(this.logo_url);
        }

        if (!TextUtils.isEmpty(this.url) && this.type != 4) {
            list.add(this.url);
        }

        if (!CollectionUtils.isEmpty(this.ext_urls) && this.type != 4) {
            list.addAll(this.ext_urls);
        }

        return list;
    }

    @Override
    public String getClickUrl() {
        return this.c_url;
    }

    /**
     * The shared Collections.EMPTY_MAP is replaced by a new HashMap before the put calls below,
     * which would otherwise throw UnsupportedOperationException.
     */
    public Map<String, String> getFilterHeader() {
        Map filterHeader = this.getGlobalRcvHeader();
        if (filterHeader == Collections.EMPTY_MAP) {
            filterHeader = new HashMap();
        }

        if (!TextUtils.isEmpty(this.ua)) {
            ((Map)filterHeader).put("User-Agent", this.ua);
        }

        // With do_referer equal to 1 an empty Referer header is sent.
        if (this.do_referer == 1) {
            ((Map)filterHeader).put("Referer", "");
        }

        return  (Map) filterHeader;
    }

    public int getInteractionType() {
        return this.interaction_type;
    }

    @Override
    public String getLogoUrl() {
        return this.logo_url;
    }

    @Override
    public String getMajorImageUrl() {
        return this.url;
    }

    /**
     * Starts from the step's header value and adds common_body, show_time and event_type as
     * parameters.
     */
    public String getMonitorBodyUrl(MonitorBodyImp imp) {
        return (new ParamBuilder(imp.header)).add("common_body", this.common_body).add("show_time", imp.show_time).add("event_type", imp.event_type).toString();
    }

    /**
     * Picks the value from the app state. An installed app_package gives 2; a package not
     * installed gives 1 if c_url is set or a download entity has a URL, else 0. With no package,
     * an empty dp_url gives 0. Any exception gives 0.
     */
    public int getRealPutTypeValue() {
        try {
            if (TextUtils.isEmpty(this.app_package)) {
                if (TextUtils.isEmpty(this.dp_url)) {
                    return 0;
                } else if (!this.dp_url.startsWith("market://") || MacroUtils.matchesFeature(this.__featureId, "100091")) {
                    return AppChecker.canOpen(ContextHolder.get(), this.dp_url) ? 2 : (AppChecker.canOpen(ContextHolder.get(), this.market_url) ? 1 : 0);
                } else {
                    return 1;
                }
            } else if (AppChecker.isInstalled(ContextHolder.get(), this.app_package)) {
                return 2;
            } else {
                if (!TextUtils.isEmpty(this.c_url)) {
                    return 1;
                } else {
                    try {
                        DownloadEntity e = DownloadManagerHolder.getInstance(ContextHolder.get()).getDownloadEntity(this.app_package);
                        if (e == null) {
                            return 0;
                        } else {
                            return TextUtils.isEmpty(e.downloadUrl) ? 0 : 1;
                        }
                    } catch (Throwable ignored) {
                        return 0;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public TraceRcvBean getTraceRcvBean() {
        return new TraceRcvBean(this.getSearchID(), this.idea_id);
    }

    /**
     * True only when the image, click URL, show list and click list are all empty.
     */
    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.url) && TextUtils.isEmpty(this.c_url) && CollectionUtils.isEmpty(this.imp) && CollectionUtils.isEmpty(this.clk);
    }

    @Override
    public void onClickedReport() {
        try {
            // If the list is empty, tryLock is never reached; the unlock in finally then throws
            // IllegalMonitorStateException, which is swallowed. The same happens when another
            // thread holds the lock.
            if (this.clk != null && this.clk != Collections.EMPTY_LIST && this.clk.size() > 0 && this.onClickedLock.tryLock()) {
                String realPutType = this.getRealPutType();
                ArrayList clkTemp = new ArrayList();
                Iterator iterator = this.clk.iterator();

                while(true) {
                    while(iterator.hasNext()) {
                        String url = (String)iterator.next();
                        // When the host check passes, the encoded put type is appended after
                        // ".06". For example, "u" becomes "u.06" followed by the Base64 text.
                        if (HostChecker.isRcvHost("track.adserver.example")) {
                            if (!TextUtils.isEmpty(realPutType)) {
                                url = url + ".06" + realPutType;
                            }

                            clkTemp.add(url);
                        } else {
                            clkTemp.add(url);
                        }
                    }

                    this.rcvMonitor(MonitorType.onClick, clkTemp, this.getExtraMap());
                    // Clearing the list makes later click calls skip reporting.
                    this.clk = Collections.emptyList();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onClickedReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                this.onClickedLock.unlock();
            } catch (IllegalMonitorStateException ignored) {
                ;
            }
        }

    }

    @Override
    public void onClickedReportWithPosition(Map<String, Integer> moniterData) {
        try {
            // Same guard and unlock pattern as onClickedReport, with the touch position added to
            // the URLs.
            if (this.clk != null && this.clk != Collections.EMPTY_LIST && this.clk.size() > 0 && this.onClickedLock.tryLock()) {
                String realPutType = this.getRealPutType();
                String tdownPonit = "";

                try {
                    // down_x and down_y take the "up_x" and "up_y" entries. A missing key yields
                    // the string "null" through String.valueOf. Failures here leave the point
                    // empty and the report still goes out.
                    if (moniterData != null && moniterData.size() > 0) {
                        JSONObject json = new JSONObject();
                        json.put("down_x", String.valueOf(moniterData.get("up_x")));
                        json.put("down_y", String.valueOf(moniterData.get("up_y")));
                        json.put("slot_h", String.valueOf(moniterData.get("slot_h")));
                        json.put("slot_w", String.valueOf(moniterData.get("slot_w")));
                        tdownPonit = Base64.encodeToString(json.toString().getBytes(), 10);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    ErrorReporter.report(this, "exp_NativeMaterial_onClickedReportWithPosition", e.getMessage(), e);
                }

                ArrayList clkList = new ArrayList();
                Iterator iterator = this.clk.iterator();

                while(iterator.hasNext()) {
                    String clkTemp = (String)iterator.next();
                    // When the host check passes, the point goes after ".05" and then the put type
                    // after ".06". For example, "u" becomes "u.05<point>.06<putType>", and an
                    // empty part is left out.
                    if (HostChecker.isRcvHost("track.adserver.example")) {
                        if (!TextUtils.isEmpty(tdownPonit)) {
                            clkTemp = clkTemp + ".05" + tdownPonit;
                        }

                        if (!TextUtils.isEmpty(realPutType)) {
                            clkTemp = clkTemp + ".06" + realPutType;
                        }
                    }

                    clkList.add(clkTemp);
                }

                ArrayList reportList = clkList;
                // Any non-null map, even an empty one, triggers macro replacement over the built
                // list.
                if (moniterData != null) {
                    reportList = new ArrayList(MacroUtils.replace(moniterData, clkList));
                }

                this.rcvMonitor(MonitorType.onClick, reportList, this.getExtraMap());
                this.clk = Collections.emptyList();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onClickedReportWithPosition2", e.getMessage(), e);
        } finally {
            try {
                this.onClickedLock.unlock();
            } catch (IllegalMonitorStateException ignored) {
                ;
            }

        }

    }

    /**
     * No lock and no clearing, so each call sends every deep-link click URL again. Headers are the
     * global ones when the host check passes, otherwise getFilterHeader.
     */
    @Override
    public void onDpClickedReport() {
        try {
            if (this.dp_clk != null && this.dp_clk != Collections.EMPTY_LIST && this.dp_clk.size() > 0) {
                Iterator iterator = this.dp_clk.iterator();

                while(iterator.hasNext()) {
                    String url = (String)iterator.next();
                    if (HostChecker.isRcvHost("track.adserver.example")) {
                        NetworkConfig.send(url, this.getGlobalRcvHeader(), (Map)null);
                    } else {
                        NetworkConfig.send(url, this.getFilterHeader(), (Map)null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onDpClickedReport", String.valueOf(e.getMessage()), e);
        }

    }

    /**
     * Sends the URLs of every step whose time equals the given second, with timestamp macros
     * replaced. It then removes those steps so the same second does not report twice. Steps with
     * no URLs are still removed.
     */
    @Override
    public void onScaleShowedReportURL(int time) {
        synchronized(this.ScaledLock) {
            ArrayList tempDelete = new ArrayList();
            Iterator iterator = this.video_imp.iterator();

            while(iterator.hasNext()) {
                StepImp stepImp = (StepImp)iterator.next();
                if (stepImp.time == time) {
                    Logger.log("VideoImps", "第%d秒触发监控上报", new Object[]{Integer.valueOf(time)});
                    if (stepImp.imp_url != null && stepImp.imp_url != Collections.EMPTY_LIST && stepImp.imp_url.size() > 0) {
                        Iterator urlIterator = stepImp.imp_url.iterator();

                        while(urlIterator.hasNext()) {
                            String url = (String)urlIterator.next();
                            url = this.replaceTimestamp(url);
                            if (HostChecker.isRcvHost("track.adserver.example")) {
                                NetworkConfig.send(url, this.getGlobalRcvHeader(), (Map)null);
                            } else {
                                NetworkConfig.send(url, this.getFilterHeader(), (Map)null);
                            }
                        }
                    }

                    tempDelete.add(stepImp);
                }
            }

            if (tempDelete.size() > 0) {
                // removeAll runs only when something matched, so an immutable empty list is never
                // modified.
                this.video_imp.removeAll(tempDelete);
            }
        }

    }

    /**
     * Schedules each step that has URLs to send them after time × 1000 ms; for example, time 3
     * waits 3000 ms. The steps are removed at once, so a second call schedules nothing again.
     * Steps without URLs stay in the list.
     */
    @Override
    public void onShowedDelayReportURL() {
        synchronized(this.delayLock) {
            ArrayList tempDelete = new ArrayList();
            Iterator iterator = this.delay_imp.iterator();

            while(iterator.hasNext()) {
                final StepImp imp = (StepImp)iterator.next();
                if (imp.imp_url != null && imp.imp_url != Collections.EMPTY_LIST && imp.imp_url.size() > 0) {
                    tempDelete.add(imp);
                    int delayTime = imp.time * 1000;
                    this.post(new Scheduler.Task() {
                        @Override
                        public void Run() {
                            Iterator urlIterator = imp.imp_url.iterator();

                            while(urlIterator.hasNext()) {
                                String url = (String)urlIterator.next();
                                if (HostChecker.isRcvHost("track.adserver.example")) {
                                    NetworkConfig.send(url, NativeMaterial.this.getGlobalRcvHeader(), (Map)null);
                                } else {
                                    NetworkConfig.send(url, NativeMaterial.this.getFilterHeader(), (Map)null);
                                }
                            }

                        }
                    }, delayTime);
                }
            }

            if (tempDelete.size() > 0) {
                this.delay_imp.removeAll(tempDelete);
            }
        }
    }

    @Override
    public void onShowedExposeReport(View container) {
        try {
            // tryLock comes first here, so the lock is taken before the other checks and the
            // finally unlock normally succeeds. Only non-video materials (type not 4) report
            // viewability here.
            if (this.viewAbilityLock.tryLock() && 4 != this.type && this.view_ability != null && this.view_ability.size() > 0) {
                this.mmaMonitor(this.view_ability, container);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onShowedExposeReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                this.viewAbilityLock.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onShowedReport() {
        try {
            // The page-index header is added only when page_index is non-zero, and before sending,
            // so it applies to these requests. imp is then emptied and the first-click value is
            // recorded.
            if (this.imp != null && this.imp != Collections.EMPTY_LIST && this.imp.size() > 0 && this.onShowedLock.tryLock()) {
                if (this.page_index != 0) {
                    this.addHeader("page-index", "" + this.page_index);
                }

                this.rcvMonitor(MonitorType.onShow, this.imp, this.getExtraMap());
                this.imp = Collections.emptyList();
                BannerTracker.record(this.dsp_first_click);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onShowedReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                this.onShowedLock.unlock();
            } catch (IllegalMonitorStateException ignored) {
                ;
            }

        }

    }

    @Override
    public void onVideoExposeReport(View container, int percent) {
        try {
            // The video counterpart of onShowedExposeReport: only type 4, with the visible percent
            // passed on.
            if (this.viewAbilityLock.tryLock() && 4 == this.type && this.view_ability != null && this.view_ability.size() > 0) {
                this.mmaMonitor(this.view_ability, container, percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_NativeMaterial_onVideoExposeReport", String.valueOf(e.getMessage()), e);
        } finally {
            try {
                this.viewAbilityLock.unlock();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sends each URL through the single-URL overload; a null or empty list sends nothing.
     */
    public void rcvMonitor(MonitorType type, List<String> urls, Map<String, String> extraArgs) {
        if (!CollectionUtils.isEmpty(urls)) {
            Iterator iterator = urls.iterator();

            while(iterator.hasNext()) {
                String url = (String)iterator.next();
                this.rcvMonitor(type, url, extraArgs);
            }
        }

    }

    /**
     * Adds each monitor body's URL to every step with the same time, or creates a new step when
     * none matches. For example, steps at 3 and 5 with bodies at 5 and 10 give the step at 5 one
     * more URL and a new step at 10. standardImps and the imp_url lists it touches must accept
     * adds.
     */
    public void replaceMonitorBody(List<MonitorBodyImp> monitorBodys, List<StepImp> standardImps) {
        if (monitorBodys != null && !monitorBodys.isEmpty() && standardImps != null) {
            if (standardImps.size() > 0) {
                Iterator iterator = monitorBodys.iterator();

                bodyLoop:
                while(true) {
                    while(true) {
                        if (!iterator.hasNext()) {
                            break bodyLoop;
                        }

                        MonitorBodyImp monitorBody = (MonitorBodyImp)iterator.next();
                        int monitorTimePoint = monitorBody.show_time;
                        boolean exits = false;
                        Iterator i = standardImps.iterator();

                        while(i.hasNext()) {
                            StepImp standardImp = (StepImp)i.next();
                            if (standardImp.time == monitorTimePoint) {
                                exits = true;
                                standardImp.imp_url.add(this.getMonitorBodyUrl(monitorBody));
                            }
                        }

                        // The new step is added only after the inner iterator over standardImps
                        // has finished, so that iteration is not disturbed.
                        if (!exits) {
                            ArrayList urls = new ArrayList();
                            urls.add(this.getMonitorBodyUrl(monitorBody));
                            standardImps.add(new StepImp(monitorBody.show_time, urls));
                        }
                    }
                }
            } else {
                Iterator iterator = monitorBodys.iterator();

                while(iterator.hasNext()) {
                    MonitorBodyImp monitorBody = (MonitorBodyImp)iterator.next();
                    List urls = new ArrayList();
                    urls.add(this.getMonitorBodyUrl(monitorBody));
                    standardImps.add(new StepImp(monitorBody.show_time, urls));
                }
            }
        }

    }

    /**
     * Swaps an empty video_imp for an ArrayList when there are traces to merge, because
     * replaceMonitorBody adds to it.
     */
    public void replaceMonitorImp() {
        if (!this.video_trace.isEmpty() && this.video_imp.isEmpty()) {
            this.video_imp = new ArrayList();
        }

        this.replaceMonitorBody(this.video_trace, this.video_imp);
    }

    /**
     * Replaces __TS__ with epoch seconds and __TSMS__ with milliseconds, and sets a
     * client-timestamp header in seconds. For example, 12345678 ms gives 12345 and 12345678. Empty
     * or null URLs come back unchanged.
     */
    public String replaceTimestamp(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            long currentTimeSeconds = currentTimeMillis / 1000L;
            this.addHeader("client-timestamp", "" + currentTimeSeconds);
            return url.replace("__TS__", "" + currentTimeSeconds).replace("__TSMS__", "" + currentTimeMillis);
        }
    }

    public void setFeatureId(String featureId) {
        if (!TextUtils.isEmpty(featureId)) {
            this.__featureId = featureId;
        }

    }

    public void setStyleId(int __styleId) {
        this.__styleId = __styleId;
    }

    @Override
    public ICliBundle toICliBundle() {
        ICliBundle nativeBundle = new ICliBundle();
        nativeBundle.DataType = 1;
        nativeBundle.DataContent = this.type;
        nativeBundle.img_extra_title = nativeBundle.title = this.title;
        nativeBundle.img_extra_desc = nativeBundle.content = this.desc;
        // The image array is url plus ext_urls. If url is empty, it falls back to just logo_url,
        // and if that is empty too, bmpurlarr is not set.
        if (!TextUtils.isEmpty(this.url)) {
            ArrayList bmpurls = new ArrayList();
            bmpurls.add(this.url);
            if (this.ext_urls.size() > 0) {
                bmpurls.addAll(this.ext_urls);
            }

            nativeBundle.bmpurlarr = (String[])bmpurls.toArray(new String[bmpurls.size()]);
        } else if (!TextUtils.isEmpty(this.logo_url)) {
            nativeBundle.bmpurlarr = new String[]{this.logo_url};
        }

        nativeBundle.video_duration = this.duration;
        nativeBundle.onClickURL = this.c_url;
        nativeBundle.img_width = this.width;
        nativeBundle.img_height = this.height;
        nativeBundle.tbundle.putString("dp_url", this.dp_url);
        nativeBundle.tbundle.putString("market_url", this.market_url);
        HashMap hash = new HashMap();
        hash.put("image_url_list", this.getBmpUrlList());
        // fromBottomingUnion reads this map back; it carries only the image list from
        // getBmpUrlList, which puts the logo first.
        nativeBundle.tbundle.putSerializable("bottoming_data", new HashMap(hash));
        nativeBundle.tbundle.putSerializable("activation_url", timeTickFetch(this.activation_url));
        nativeBundle.tbundle.putInt("interaction_type", this.interaction_type);
        nativeBundle.tbundle.putInt("sub_category", this.sub_category);
        nativeBundle.tbundle.putStringArray("download_begin_monitor", (String[])this.download_begin_monitor.toArray(new String[this.download_begin_monitor.size()]));
        nativeBundle.tbundle.putStringArray("download_end_monitor", (String[])this.download_end_monitor.toArray(new String[this.download_end_monitor.size()]));
        nativeBundle.tbundle.putStringArray("installation_begin_monitor", (String[])this.installation_begin_monitor.toArray(new String[this.installation_begin_monitor.size()]));
        nativeBundle.tbundle.putStringArray("installation_end_monitor", (String[])this.installation_end_monitor.toArray(new String[this.installation_end_monitor.size()]));
        Bundle appInfo = new Bundle();
        appInfo.putString("apppackage", this.app_package);
        appInfo.putString("appmd5", this.app_md5);
        appInfo.putString("appname", this.app_name);
        // The icon falls back from app_logo to video_logo and then to a fixed default image.
        String applogo = this.app_logo;
        if (TextUtils.isEmpty(applogo)) {
            applogo = this.video_logo;
        }

        if (TextUtils.isEmpty(applogo)) {
            applogo = "https://static.adserver.example/nsdk/res/imgstatic/ic_default_small_video.png";
        }

        appInfo.putString("applogo", applogo);
        nativeBundle.tbundle.putBundle("appInfo", appInfo);
        // A non-zero numeric idea_id wins; otherwise the string form is used.
        nativeBundle.tbundle.putString("idea_id", this.idea_id != 0 ? "" + this.idea_id : this.idea_id_str);
        return nativeBundle;
    }

    @Override
    public String getClickUrl(Map<String, Integer> moniterData) {
        // Macros in c_url are replaced only for a non-empty map; otherwise the plain click URL is
        // returned.
        return !CollectionUtils.isEmpty(moniterData) ? MacroUtils.replace(moniterData, this.c_url) : this.getClickUrl();
    }

    public void rcvMonitor(MonitorType type, String url, Map<String, String> extraArgs) {
        if (!TextUtils.isEmpty(url)) {
            HashMap dspHeaders = null;
            // Only clicks are special-cased. ad_src 7 copies extraArgs, which must then be
            // non-null, into a new map with a DSP flag added. ad_src 1 or 28 fills in the
            // timestamp macros.
            if (type.equals(MonitorType.onClick)) {
                if (this.ad_src == 7) {
                    dspHeaders = new HashMap(extraArgs);
                    dspHeaders.put("CLICK_DSP_FLAG", "true");
                } else if (this.ad_src == 1 || this.ad_src == 28) {
                    url = this.replaceTimestamp(url);
                }
            }

            // URLs handled by AdxReporter are reported there for show and click only, and other
            // types send nothing. All remaining URLs go through NetworkConfig.send with the DSP
            // map if one was built, otherwise extraArgs.
            if (AdxReporter.isEnabled() && AdxReporter.isAdxUrl(url)) {
                Logger.log("AdxNode", "mma report：%s", new Object[]{url});
                switch(type) {
                    case onClick:
                        AdxReporter.reportClick(url);
                        break;
                    case onShow:
                        AdxReporter.reportShow(url);
                }

            } else {
                if (HostChecker.isRcvHost("track.adserver.example")) {
                    NetworkConfig.send(url, this.getGlobalRcvHeader(), dspHeaders != null ? dspHeaders : extraArgs);
                } else {
                    NetworkConfig.send(url, this.getFilterHeader(), dspHeaders != null ? dspHeaders : extraArgs);
                }

            }
        }
    }
}
