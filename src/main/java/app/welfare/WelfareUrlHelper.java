/*
 * Decides which web pages get the stored signed user value added as usr and ku query parameters,
 * and answers related checks for pages and installed apps. parseConfig reads a server config body:
 * it sets the two flags and the default welfare URL, and adds server URLs to thirdWelfareUrls.
 * When a user is logged in but no sign value is stored, it also requests one and stores it.
 * saveSignUser can store one directly from a body. appendSignUser, isSignUserAvailable and
 * isUserMismatch read that stored value, so appendSignUser leaves URLs unchanged until a value has
 * been saved.
 */
package app.welfare;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.CollectionUtil;
import com.torbedor.utils.ContextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareUrlHelper {

    /**
     * Stays true unless parseConfig finds a welfareSDK key, in which case it takes that value.
     */
    public static boolean welfareSdkEnabled = true;

    /**
     * While false, appendSignUser returns every URL unchanged and isSignUserAvailable reports
     * false; parseConfig replaces it from isThridWelfare.
     */
    public static boolean thirdWelfareEnabled = true; //是否 全部 使用 三方 福利中心

    /**
     * Entries are compared with the part of a URL before its first '?', so they must be exact
     * strings with no query; parseConfig adds new server entries and never removes any.
     */
    public static HashSet<String> thirdWelfareUrls = CollectionUtil.toHashSet( //默认支持 三方 模式的 URL
            URL.URL_BASE_H5_THIRD + "/sukanread/welfare-package/withdraw/index.html",
            URL.URL_BASE_H5_THIRD + "/sukanread/welfare-package/tb-ordes/index.html",
            "https://pages.example/sukanread/welfare-package/tb-ordes/index.html",
            "https://pages.example/sukanread/welfare-package/sudu/welfare.html",
            "https://pages.example/sukanread/welfare-package/withdraw/index.html",
            "https://pages.example/sukanread/welfare-package/accountDetails/index.html",
            URL.URL_BASE_H5_THIRD + "/sukanread/welfare-package/sudu/welfare.html",
            URL.URL_BASE_H5_THIRD + "/sukanread/welfare-package/accountDetails/index.html"

    );

    /**
     * Pages on these hosts are signed even when absent from thirdWelfareUrls; the parsed host must
     * equal an entry exactly.
     */
    private static List<String> signHosts = Arrays.asList(
            "sign-a.example","sign-b.example","sign-c.example"
    );

    /**
     * Used both as the preferences key for the stored value and as the JSON field that
     * saveSignUser reads.
     */
    public static final String signUserKey = "signUser";


    private static boolean isSignRequired(String url) { //判断是否需要 签名校验
        // A relative URL parses to a null host, which is not in the list, so it also yields false.
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri=Uri.parse(url);
        String host=uri.getHost();
        boolean needSign=signHosts.contains(host);
        LOG.E("APPInitConfig", " third_welfare isNeedSign() host = "+host+" , needSign = "+needSign);
        return needSign;
    }

    public static String appendSignUser(String url) {
        if (!thirdWelfareEnabled ||TextUtils.isEmpty(url)|| url.startsWith("javascript:") || !url.contains("?") ||!url.contains(".html")) {
            LOG.E("APPInitConfig", " third_welfare getOutUrl 不需要操作 url："+url);
            return url;
        }
        // Cutting at the first '?' gives the key used for both the host check and the list lookup.
        String baseUrl = url.substring(0,url.indexOf("?"));
        if ((!isSignRequired(baseUrl) && !thirdWelfareUrls.contains(baseUrl))) { //不需要附加签名参数,直接 返回
            LOG.E("APPInitConfig", " third_welfare getOutUrl local 未包含 url："+baseUrl);
            return url;
        }
        LOG.E("APPInitConfig", " third_welfare getOutUrl local 已包含 url："+baseUrl);

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return url;
        }
        String signUser = SPHelper.getInstance().getString(signUserKey,"");
        // Without a stored sign value nothing is appended, so the page keeps any usr or ku it
        // already had.
        if (TextUtils.isEmpty(signUser)) {
            return url;
        }
        LOG.E("APPInitConfig", " third_welfare getOutUrl signUser："+signUser);
        Uri.Builder builder = uri.buildUpon();
        if (builder == null) {
            return url;
        }
        // The query is rebuilt from scratch: each remaining name is re-added with only its first
        // value, so "a=1&a=2" collapses to "a=1", and old usr and ku are dropped so they appear
        // once.
        builder.clearQuery();
        for(String key : uri.getQueryParameterNames()){
            if (!TextUtils.isEmpty(key) && !"usr".equals(key) && !"ku".equals(key)) { //去掉 原有的 usr、ku 参数,其余 参数 保留
                builder.appendQueryParameter(key, uri.getQueryParameter(key));
            }
        }
        builder.appendQueryParameter("usr", signUser);
        builder.appendQueryParameter("ku", signUser);
        String newUrl = builder.toString();
        // A rebuilt URL that does not start with "http" is discarded and the original is returned.
        if (!TextUtils.isEmpty(newUrl) && newUrl.startsWith("http")) {
            LOG.E("APPInitConfig", " third_welfare getOutUrl newUrl："+newUrl);
            return newUrl;
        }
        return url;
    }

    /**
     * True only when the feature flag is on and a non-empty sign value has been saved.
     */
    public static boolean isSignUserAvailable() { //三方 福利中心,是否可用 ： 签名值 是否有效
        return thirdWelfareEnabled && !TextUtils.isEmpty(SPHelper.getInstance().getString(signUserKey,""));
    }


    /**
     * True only when an app user is logged in and the URL's usr matches neither that user name
     * nor, if stored, the sign value. Example: account "bob", stored "s1": usr=s1 gives false,
     * usr=alice gives true, and a missing usr is compared as "" and gives true.
     */
    public static boolean isUserMismatch(String url) { //url 用户信息 与 app内的 用户信息
        Uri uri=Uri.parse(url);
        if(uri==null) {
            return false;
        }
        String urlUserName=uri.getQueryParameter("usr");
        String accountUserName=Account.getInstance().getUserName(); //app 当前 账户
        String signUser= SPHelper.getInstance().getString(signUserKey, "");

        if(TextUtils.isEmpty(urlUserName)) {
            urlUserName = "";
        }

        if(TextUtils.isEmpty(signUser)) {
            return !TextUtils.isEmpty(accountUserName) && !urlUserName.equals(accountUserName);
        }

        return !TextUtils.isEmpty(accountUserName)
                && !urlUserName.equals(accountUserName)
                && !urlUserName.equals(signUser);
    }

    /**
     * True when at least one activity can handle ACTION_VIEW for the URL; any exception, such as
     * from a null URL, gives false.
     */
    public static Boolean isUrlSupported(String url) { //检查 外链, 是否能打开 对应外部应用
        try {
            LOG.I("urlcheck", "isSupport:" + url);
            Intent tmpIntent = null;
            tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            List<ResolveInfo> activities = ContextUtils.getContext().getPackageManager().queryIntentActivities(tmpIntent, 0);
            return !activities.isEmpty();
        } catch (Exception e) {
            LOG.I("urlcheck", "isSupport:" + url + "," + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Expects JSON like {"package":"name"} and returns {"installed":true|false}. Bad JSON or a
     * missing field leaves the name empty, the lookup throws NameNotFoundException, and the answer
     * is false.
     */
    public static String isPackageInstalled(String param) {
        String packageName = "";
        try {
            JSONObject params = new JSONObject(param);
            packageName = params.optString("package");
        } catch (JSONException e) {
        }
        Boolean isInstalled = false;
        try {
            PackageInfo packInfo = ContextUtils.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            isInstalled = packInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject res = new JSONObject();
        try {
            res.put("installed", isInstalled);
        } catch (JSONException e) {

        }
        return res.toString();
    }


    /**
     * A missing or empty field leaves any previously stored value in place instead of clearing it.
     */
    public static void saveSignUser(JSONObject body) { //保存 body 中的 签名值
        String signUser=null;
        try {
            signUser=body.getString(signUserKey);
        } catch (JSONException e) {
        }
        if(!TextUtils.isEmpty(signUser)) {
            SPHelper.getInstance().setString(signUserKey, signUser);
        }
    }

    public static void parseConfig(JSONObject body) { //解析 配置 数据
        // welfareSDK is applied before the third_welfare checks, so it takes effect even when that
        // section is absent or malformed.
        if (body.has("welfareSDK")) {
            welfareSdkEnabled = body.optBoolean("welfareSDK");
        }
        if (!body.has("third_welfare")) {
            return;
        }
        try {
            JSONObject thirdWelfare = body.optJSONObject("third_welfare");
            if (thirdWelfare == null) {
                LOG.I("APPInitConfig", " third_welfare 解析完成："+thirdWelfare);
                return;
            }
            // If the "url" field is missing, getString on the next line throws and the outer catch
            // skips everything below, including the flag, the URL list and the sign request.
            URL.URL_WELFARE_DEFAULT=thirdWelfare.optString("url", URL.URL_WELFARE_DEFAULT);
            if (!thirdWelfare.getString("url").contains("?")) {
                URL.URL_WELFARE_DEFAULT = URL.URL_WELFARE_DEFAULT + "?source=welfare";
            }
            LOG.I("APPInitConfig", " URL_WELFARE_DEFAULT 地址 " + URL.URL_WELFARE_DEFAULT);
            LOG.I("APPInitConfig", " URL_WELFARE_DEFAULT 测试 地址 " + URL.URL_WELFARE_DEFAULT);

            // A missing isThridWelfare throws into the outer catch, keeping the previous flag and
            // skipping the URL list and the sign request.
            thirdWelfareEnabled = thirdWelfare.getBoolean("isThridWelfare");
            try {
                // 解析第三方福利中心的地址
                JSONArray thirdUrls = thirdWelfare.getJSONArray("third_url");
                // The inner catch means a missing or malformed third_url list only skips adding
                // URLs; the sign request below still runs.
                for (int i = 0; i < thirdUrls.length(); i++) {
                    if (thirdWelfareUrls.contains(thirdUrls.optString(i))) {
                        LOG.I("APPInitConfig", " third_welfare thirdUrls local 已包含 url："+thirdUrls.optString(i));
                    } else {
                        LOG.I("APPInitConfig", " third_welfare thirdUrls local 未包含 url："+thirdUrls.optString(i));
                        thirdWelfareUrls.add(thirdUrls.optString(i));
                    }
                }
            } catch (Exception e) {
                LOG.I("APPInitConfig", " third_welfare 解析失败："+e);
            }
            // 用户已登陆,而本地没缓存签名值,则 请求最新签名值
            if (!TextUtils.isEmpty(Account.getInstance().getUserName()) && TextUtils.isEmpty(SPHelper.getInstance().getString(signUserKey,""))) {
                // On event 5 the message is parsed as JSON, and its body is stored as the sign
                // value when code is 0 and body is non-empty; event 0 only logs, and other events
                // are ignored.
                PluginRely.IPluginHttpListener mSettingHttpListener = new PluginRely.IPluginHttpListener() {

                    @Override
                    public void onHttpEvent(int what, Object msg, Object... msgObj) {
                        switch (what) {
                            case 5:
                                try {
                                    JSONObject object = new JSONObject(String.valueOf(msg));
                                    LOG.E("APPInitConfig", "userSign---" + msg);
                                    int code = object.getInt("code");
                                    if (code == 0) {
                                        String data = object.getString("body");
                                        if (!TextUtils.isEmpty(data)) {
                                            SPHelper.getInstance().setString(signUserKey, data);
                                        }
                                    }
                                } catch (JSONException e) {
                                }
                                break;
                            case 0: // 请求出错
                                LOG.E("APPInitConfig", "toLoadLatestSetting -- HTTP_EVENT_ON_ERROR");
                                break;
                        }
                    }
                };
                // The request is sent only for a logged-in user with no stored value, so an
                // existing sign value is never refreshed here.
                String url = PluginRely.appendURLParam(URL.URL_USER_SIGN);
                PluginRely.getUrlString(false, url, mSettingHttpListener, null);
            }
            LOG.I("APPInitConfig", " third_welfare 解析完成："+thirdWelfare);
        } catch (Exception e) {
            LOG.I("APPInitConfig", " third_welfare 解析失败："+e);
        }
    }

}
