/*
 * Lazily created singleton that holds the sidebar configuration and related state. Construction
 * reads a remote configuration whose JSON "data" field holds sidebar XML and parses it with
 * SlideParser. If that parse succeeds, the bundled slide_config.xml asset is parsed too and used
 * to raise older remote entry versions. If it fails, the asset alone is used. Later XML passed to
 * applyConfig goes through the same parse and merge and is pushed to the listener. The class also
 * decides when to fetch a per-user experience ranking, stores it with the day it was fetched, and
 * keeps a flag recording whether the PDF plugin has a newer version.
 */
package app.mirevia;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Slide.SlideParser;
import com.torbedor.iReader.Slide.SlideRow;
import com.torbedor.iReader.Slide.SlideRowChildren;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import plugin.PluginLoader;

import http.HttpEvent;
import http.HttpEventListener2;

import util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

import session.SessionCallback;
import session.SessionRequest;

/**
 * 首页侧边栏辅助工具类
 * 
 * 1、从本地XML文件获取保底配置
 * 2、负责解析侧边栏配置并进行版本比对
 * 3、请求体验排名
 */
public class PluginHelper {

    /**
     * Asset name of the bundled sidebar XML, used as the fallback configuration and as the local
     * side of the version merge.
     */
    public static final String SLIDE_CONFIG_FILE = "slide_config.xml";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile PluginHelper instance = null;

    /**
     * 侧边栏Row分组组合
     */
    public ArrayList<SlideRowGroup> rowGroups;
    /**
     * Set through setListener. Called from update after a successful parse and from the ranking
     * HTTP callback, on whatever thread runs those.
     */
    public MireViaListener listener;
    public AtomicBoolean loaded = new AtomicBoolean(true);

    /**
     * 体验排名
     */
    public static final String EXPERIENCE_RANKING_KEY = "experience_ranking";

    /**
     * pdf插件是否有升级
     */
    public static final String PDF_UPDATE_KEY = "pdf_update";

    /**
     * url for banner
     */
    public String bannerUrl;

    /**
     * flag for whether plugin is enabled
     */
    public boolean pluginEnabled = false;

    /**
     * Does all loading work, including asset reads, plugin checks and PredictionStore.load, inside
     * the constructor, so the first getInstance call pays for it.
     */
    public PluginHelper() {
        loadConfig();
    }

    private void loadConfig() {
        InputStream is = null;
        InputStream loc_is = null;
        try {
            // The remote configuration is fetched by the key "8" and is expected to be JSON with
            // the XML under "data". If the config is missing or empty, slideXml stays null and the
            // asset path below is taken.
            String jsonData = ConfigManager.getInstance().getConfig(String.valueOf(8));
            String slideXml = null;
            if (StringUtil.isNullOrEmpty(jsonData) == false) {
                JSONObject obj = new JSONObject(jsonData);
                slideXml = obj.optString("data", "");
            }

            // A value of "ok" is treated like no XML. In both cases is stays null and the parse
            // below fails, which sends control to the asset branch.
            if (StringUtil.isNullOrEmpty(slideXml) == false && slideXml.equalsIgnoreCase("ok") == false) {
                is = new ByteArrayInputStream(slideXml.getBytes("UTF-8"));
            }

            /**
             * parse slide config
             */
            SlideParser p = new SlideParser();

            // Remote XML is parsed with flag false. The bundled asset is always parsed with flag
            // true.
            if (p.onParser(is, false)) {
                bannerUrl = p.getBannerURL();
                rowGroups = p.getArrayList();

                // merge versions
                loc_is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
                // Runs only after the remote groups were stored, because mergeVersions reparses
                // the same parser with the local file.
                mergeVersions(loc_is, p);
            } else {
                is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
                // Fallback when there is no remote XML or it did not parse. The asset stream is
                // assigned to is, so the finally block closes it.
                if (p.onParser(is, true)) {
                    bannerUrl = p.getBannerURL();
                    rowGroups = p.getArrayList();
                }
            }

            // check plugin
            PluginLoader.getInstance().checkPlugins();

            // load prediction info
            PredictionStore.getInstance().load();
        } catch (Exception e) {
            LOG.e(e);
            // The asset is retried only when no stream was opened before the failure, for example
            // when the config JSON is malformed. If a stream already existed, rowGroups and
            // bannerUrl keep whatever they held at the time of the error.
            if (is == null) {
                try {
                    is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
                    SlideParser p = new SlideParser();
                    if (p.onParser(is, true)) {
                        bannerUrl = p.getBannerURL();
                        rowGroups = p.getArrayList();
                    } }
                catch (IOException e1) {
                    e1.printStackTrace(); }
                catch (Exception e1) {
                    e1.printStackTrace();

                }
            }
        } finally {
            // FILE.close is called on both streams whether or not they were opened, so it has to
            // accept null.
            FILE.close(is);
            FILE.close(loc_is);
        }
    }

    /**
     * 合并低版本到新版本
     */
    private void mergeVersions(InputStream is, SlideParser p) {
        /**
         * 本地配置
         */
        if (!p.onParser(is, true)) {
            /**
             * 无本地配置
             */
            return;
        }

        /**
         * 对比远端新的版本
         */
        ArrayList<SlideRowGroup> localGroups = p.getArrayList();
        // The remote side is the first group and the local side is the last group. In both, only
        // the children of the first row are compared.
        List<SlideRowChildren> daogou = getRows(rowGroups, 0);
        List<SlideRowChildren> daogou_local = getRows(localGroups, localGroups.size() - 1);

        if (daogou != null && daogou_local != null) {
            for (int i = 0; i < daogou.size(); i++) {
                SlideRowChildren cu = daogou.get(i);
                for (int j = 0; j < daogou_local.size(); j++) {
                    SlideRowChildren cu_local = daogou_local.get(j);
                    // Every remote child is checked against every local child. A match overwrites
                    // the remote URL and version with the local ones. For example, remote "2.0"
                    // and local "2.5" with the same name leave the remote child at "2.5" with the
                    // local URL.
                    if (isNewerVersion(cu, cu_local)) {
                        cu.mURL = cu_local.mURL;
                        cu.mVersion = cu_local.mVersion;
                    }
                }
            }
        }
    }

    /**
     * 是否是比远端较新的本地版本
     */
    private boolean isNewerVersion(SlideRowChildren cu, SlideRowChildren cu_local) {
        // True only when both names are non-empty and equal and the remote version is numerically
        // lower than the local one.
        return cu != null && cu_local != null && !TextUtils.isEmpty(cu.mName)
                && !TextUtils.isEmpty(cu_local.mName) && cu.mName.equals(cu_local.mName)
                && parseVersion(cu.mVersion) < parseVersion(cu_local.mVersion);
    }

    /**
     * Versions are compared as decimals, so "1.10" parses as 1.1 and sorts below "1.2". Null or
     * non-numeric text yields 0.
     */
    private double parseVersion(String version) {
        double v = 0;
        try {
            v = Double.parseDouble(version);
        } catch (Exception e) {

        }
        return v;
    }

    /**
     * Returns the children list of the first row of groups[index]. It returns null when the list
     * is empty, the group is null or the group has no rows. The callers pass 0 or size-1, which
     * are in range once isNotEmpty holds.
     */
    private List<SlideRowChildren> getRows(List<SlideRowGroup> groups,
            int index) {
        List<SlideRowChildren> res = null;
        if (isNotEmpty(groups)) {
            SlideRowGroup group = groups.get(index);
            if (group != null && isNotEmpty(group.rows)) {
                SlideRow row = group.rows.get(0);
                if (row != null) {
                    res = row.mArrayList;
                }
            }
        }
        return res;
    }

    public static PluginHelper getInstance() {
        if (instance == null) {
            synchronized (PluginHelper.class) {
                if (instance == null) {
                    instance = new PluginHelper();
                }
            }
        }
        return instance;
    }

    private boolean isNotEmpty(List list) {
        return list != null && list.size() > 0;
    }

    /**
     * 刷新侧边栏
     * 
     * @param response
     */
    public void applyConfig(String response) {
        // Null or empty responses are dropped before update, which also rejects "ok".
        if (TextUtils.isEmpty(response)) {
            return;
        }
        update(response);
    }

    /**
     * ！更新侧边栏配置
     * 
     * @param xmlContent
     */
    private synchronized void update(String xmlContent) {
        InputStream is = null;
        InputStream loc_is = null;
        try {
            if (StringUtil.isNullOrEmpty(xmlContent) == false && xmlContent.equalsIgnoreCase("ok") == false) {
                is = new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
            } else {
                return;
            }
            /**
             * parse slide config
             */
            SlideParser p = new SlideParser();
            if (p.onParser(is, false)) {
                bannerUrl = p.getBannerURL();
                rowGroups = p.getArrayList();
                loc_is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);

                // merge versions
                mergeVersions(loc_is, p);

                // The listener is notified only after a successful parse and merge, with the
                // merged groups.
                if (listener != null) {
                    listener.onRowsUpdated(rowGroups);
                }
            }
        } catch (Exception e) {

        } finally {
            FILE.close(is);
            FILE.close(loc_is);
        }
    }

    /**
     * 体验排名
     * 
     * @param response
     */
    public void onRankingResponse(String response) {
        if (StringUtil.isNullOrEmpty(response))
            return;
        refreshRanking(response);
    }

    /**
     * 刷新并请求体验排名
     * 
     * @param response
     */
    private void refreshRanking(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // "time" is an hour of the day. Once today's ranking is stored, another request is
            // made only when the current hour is later than it.
            String time = obj.optString("time", "0"); // 请求时间，默认为0点
            String request_url = obj.optString("url", ""); // 请求url

            String username = Account.getInstance().getUserName();
            // The stored value has the form "rank.ymd" and is kept per user name. With no stored
            // value a request is made at once. A non-empty value without a dot triggers nothing.
            String val = SPHelper.getInstance().getString(EXPERIENCE_RANKING_KEY + "_" + username, "");
            if (StringUtil.isNullOrEmpty(val)) {
                requestRanking(request_url);
            } else if (val.contains(".")) { // rank.ymd
                String time_rec = val.split("\\.")[1];
                // A stored day other than today always triggers a request. For example, with time
                // "9" on the stored day, a request is made at hour 10 but not at hour 9.
                if (DATE.compareYMD(DATE.getDateYMD(), time_rec) != 0) {
                    requestRanking(request_url);
                } else {
                    // 今日已经请求
                    // 比较小时
                    int current_hour = Integer.decode(DATE.getDateH());
                    int hour = Integer.decode(time);
                    if (current_hour > hour) {
                        requestRanking(request_url);
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 请求体验排名 url
     * 
     * @param request_url
     */
    public void requestRanking(String request_url) {
        if (StringUtil.isNullOrEmpty(request_url))
            return;
        HttpChannel c = new HttpChannel();
        c.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgType, Object arg) {
                // Only events of type 5 carry a String response here. Every other event type is
                // ignored.
                if (msgType == 5) {
                    String response = (String) arg;
                    if (!StringUtil.isNullOrEmpty(response)) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing "rankingTW" gives 0, which is still stored and reported.
                            long rankingTW = obj.optLong("rankingTW");
                            String username = Account.getInstance().getUserName();
                            // save
                            SPHelper.getInstance().setString(EXPERIENCE_RANKING_KEY + "_" + username,
                                    rankingTW + "." + DATE.getDateYMD());
                            // refresh side list
                            if (PluginHelper.this.listener != null) {
                                PluginHelper.this.listener.onRankingUpdated("" + rankingTW);
                            }
                        } catch (JSONException e) {
                            LOG.e(e);
                        }
                    }
                }
            }
        });
        // The URL gets extra parameters from URL.appendURLParamNoSign before the request is sent.
        c.requestUrl(URL.appendURLParamNoSign(request_url));
    }

    public synchronized void setRowGroups(ArrayList<SlideRowGroup> rowGroups) {
        // Writes from any thread other than the main looper are silently ignored.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.rowGroups = rowGroups;
        }
    }

    public synchronized ArrayList<SlideRowGroup> getRowGroups() {
        // Returns null when called off the main thread, even if groups are loaded.
        if (Looper.getMainLooper() == Looper.myLooper())
            return rowGroups;
        return null;
    }

    public void checkPdfPlugin() {
        try {
            // The PDF entry is searched for by name within the plugin row. If that row or its
            // children are missing, the stored flag is left unchanged.
            SlideRow row = getInstance().findPluginRow();
            if (row == null || row.mArrayList == null) {
                return;
            }
            for (SlideRowChildren children : row.mArrayList) {
                if ("pluginwebdiff_pdf".equalsIgnoreCase(children.mName)) {
                    float lasetVer = SPHelperTemp.getInstance().getFloat(
                            "pdf_new_plug_version", 0);
                    // A version that does not parse throws, which is caught below and leaves the
                    // flag unchanged. For example, a stored 1.0 and a new "1.5" set the flag to
                    // true.
                    float newVer = Float.parseFloat(children.mVersion);
                    if (newVer > lasetVer) {
                        getInstance().setPdfUpdate(true);
                    } else {
                        getInstance().setPdfUpdate(false);
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }

    }

    /**
     * Returns the first row whose isPlugin() is true, walking groups and rows in order, or null
     * when none matches.
     */
    public SlideRow findPluginRow() {
        int count = rowGroups == null ? 0 : rowGroups.size();
        for (int i = 0; i < count; i++) {
            SlideRowGroup g = rowGroups.get(i);
            int rowCount = g == null ? 0 : g.rows.size();
            for (int j = 0; j < rowCount; j++) {
                SlideRow row = g.rows.get(j);
                if (row.isPlugin())
                    return row;
            }
        }
        return null;
    }

    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    /**
     * Kept only in memory, unlike the PDF flag, which is persisted in SPHelper.
     */
    public void setPluginEnabled(boolean pluginEnabled) {
        this.pluginEnabled = pluginEnabled;
    }

    public boolean isPdfUpdated() {
        return SPHelper.getInstance().getBoolean(PDF_UPDATE_KEY, false);
    }

    public void setPdfUpdate(boolean update) {
        SPHelper.getInstance().setBoolean(PDF_UPDATE_KEY, update);
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public synchronized void setListener(MireViaListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新SESSION
     */
    public void refreshSession() {
        // A refresh is started only for a logged-in account that already has a session.
        if (Account.getInstance().isLoggedIn() && Account.getInstance().hasSession()) {
            SessionRequest r = new SessionRequest();
            r.setCallback(new SessionCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish(boolean refreshed, Bundle bundle) {
                    try {
                        if (!refreshed) {
                            // After a failed refresh, the session is cleared only when the error
                            // number is 6. A null bundle throws and is logged.
                            if (bundle.getInt("errno", -1) == 6) {
                                Account.getInstance().clearSession();
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
            });
            r.start();
        }
    }
}
