/*
 * Gives JavaScript in a WebView access to app and device information, downloads, installs, HTTP
 * requests and article sharing. Subclasses supply reload, finish, back and invokeJs, which calls a
 * JS function. Pages name their callbacks: register, startDownload and installApp store function
 * names in jsMethodMap under a key, and the two broadcast receivers later look that key up through
 * callJsMethod. Token and network calls go through BackgroundTask, whose then callback passes the
 * result to a JS function named in the request. No callback from a receiver can fire until
 * registerReceivers has run, and unregisterReceivers must then get the same context.
 */
package webbridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quadalio.tasklibrary.main.AggregateTask;

import download.DownloadManager2;
import download.DownloadStatusJson;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import common.AppUtils;
import common.BackgroundRunner;
import util.BackgroundTask;
import util.CommonParams;
import app.util.DeviceInfo;
import com.torbedor.iReader.app.DeviceInfor;
import util.FileHelper;
import util.HttpClient;
import util.Logger;
import util.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsApiBridge {
    /**
     * Always the application context, so the bridge can outlive an Activity without keeping it
     * alive.
     */
    public Context appContext;

    /**
     * Set only when the constructor is given an Activity, and held weakly so the bridge doesn't
     * keep that Activity from being collected.
     */
    public WeakReference<Activity> activityRef;

    /**
     * An opaque string the page stores with saveArg and reads back with getArg; nothing else in
     * this class reads it.
     */
    public String arg;

    /**
     * Maps a callback key to a JS function name. register uses the key "update_credit_status",
     * startDownload uses a package name, and installApp uses "install_" plus a package name.
     */
    public Map<String, String> jsMethodMap = new HashMap<>();

    public JsApiBridge(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        if (appContext instanceof Activity) {
            activityRef = new WeakReference<>((Activity) appContext);
        }
    }

    public Activity getActivity() {
        // Null when no Activity was given or it has been collected, so callers need a fallback
        // such as appContext.
        return activityRef == null ? null : activityRef.get();
    }

    @JavascriptInterface
    public abstract void reload();

    @JavascriptInterface
    public abstract void finish();

    @JavascriptInterface
    public abstract void back();

    /**
     * Calls the named JS function with the given arguments. Its boolean is whatever the subclass
     * reports, and the BackgroundTask result callbacks return it as well.
     */
    public abstract boolean invokeJs(String method, Object... params);

    @JavascriptInterface
    public long getSdkVersion() {
        return 7;
    }

    @JavascriptInterface
    public String getPackageName() {
        return DeviceInfo.getPackageName(appContext);
    }

    @JavascriptInterface
    public String getOAID() {
        return DeviceInfor.getOaid();
    }

    @JavascriptInterface
    public String getVAID() {
        return DeviceInfo.getVaid(appContext);
    }


    @JavascriptInterface
    public String getUid() {
        return AggregateTask.sUid;
    }

    @JavascriptInterface
    public String getAndroidId() {
        return DeviceInfo.getAndroidId(appContext);
    }

    @JavascriptInterface
    public String getPid() {
        return AggregateTask.sPid;
    }

    @JavascriptInterface
    public String getMD5Imei() {
        return DeviceInfo.getMd5Imei(appContext);
    }

    @JavascriptInterface
    public String getBrand() {
        return Build.BRAND;
    }

    @JavascriptInterface
    public String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Expects a JSON object and keeps only its "update_credit_status" entry. Unparseable input is
     * printed or logged and otherwise ignored.
     */
    @JavascriptInterface
    public void register(String registJSON) {
        Logger.d("AGS.JSApi", "register " + registJSON);
        try {
            if (!TextUtils.isEmpty(registJSON)) {
                try {
                    JSONObject json = new JSONObject(registJSON);
                    String updateCreditStatusMethod = "update_credit_status";
                    storeJsonValue(json, updateCreditStatusMethod);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (RuntimeException castException){
            Logger.e("AGS.JSApi", "register: " + castException.toString());
        }
    }

    /**
     * optString yields an empty string for a missing key, so a missing or empty value leaves any
     * earlier mapping for that key in place.
     */
    public void storeJsonValue(JSONObject registResultJson,
                                  String key) {
        String value = registResultJson.optString(key);
        if (!TextUtils.isEmpty(value)) {
            jsMethodMap.put(key, value);
        }
    }

    @JavascriptInterface
    public void saveArg(String json) {
        this.arg = json;
    }

    @JavascriptInterface
    public String getArg() {
        return arg;
    }


    @JavascriptInterface
    public boolean openApp(String packageName) {
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi", "openApp: packageName=" + packageName);
        }
        return FileHelper.openApp(appContext, packageName);
    }

    /**
     * Hands the token refresh to BackgroundTask, and the then callback passes the refreshed token
     * to jsMethod.
     */
    @JavascriptInterface
    public void forceUpdateJWT(final String jsMethod) {
        BackgroundTask.execute(
                new BackgroundTask.Supplier<String>() {
                    @Override
                    public String get() {
                        return CommonParams.refreshJwt(appContext);
                    }
                }
        ).then(
                new ResultCallback<String>() {
                    @Override
                    public boolean onResult(String jwt) {
                        return invokeJs(jsMethod, jwt);
                    }
                }
        );
    }

    @JavascriptInterface
    public String getJWT() {
        return CommonParams.getJwt();
    }

    /**
     * Handles the local broadcasts set up by registerReceivers. A download status update goes to
     * the callback that startDownload stored under its package name, and a share result goes to
     * notifyShareResult.
     */
    public class DownloadShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, "download_status_update")) {
                String packageName = intent.getStringExtra("extra_package_name");
                String downloadExtra = intent.getStringExtra("download_extra");
                // The package name is the lookup key, so a download started without a jsMethod
                // produces no call.
                callJsMethod(packageName, downloadExtra);
            } else if (TextUtils.equals("task_wall_action_share_article_result", action)) {
            	// A missing extra counts as success.
            	boolean success = intent.getBooleanExtra("task_wall_share_article_result", true);
            	notifyShareResult(success);
            }
        }
    }

    public class PackageAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PACKAGE_ADDED intents carry a package: URI whose scheme-specific part is the bare
            // package name, for example "com.example.app" from "package:com.example.app".
            if (intent != null && TextUtils.equals(
                    "android.intent.action.PACKAGE_ADDED", intent.getAction())
                    && intent.getData() != null) {
                String packageName = intent.getData().getSchemeSpecificPart();
                // The install callback fires only when deleteDownload returns true for the
                // package. After installApp("com.example.app", "onInstalled"), this calls
                // invokeJs("onInstalled", "com.example.app").
                if (DownloadManager2.getInstance().deleteDownload(appContext, packageName)) {
                    callJsMethod(getInstallKeyFor(JsApiBridge.this, packageName), packageName);
                }
            }
        }

    }

    /**
     * A static entry to the private key builder, which installApp also uses, so the receiver and
     * installApp agree on the "install_" key.
     */
    public static String getInstallKeyFor(JsApiBridge context, String packageName) {
        return context.buildInstallKey(packageName);
    }

    private String buildInstallKey(String packageName) {
        return "install_" + packageName;
    }

    public void callJsMethod(String key, Object... params) {
        // Nothing happens when no callback is stored for the key or the stored name is empty.
        String jsCallback = getJsMethod(key);
        if (!TextUtils.isEmpty(jsCallback)) {
            invokeJs(jsCallback, params);
        }
    }

    public String getJsMethod(String jsMethodKey) {
        return jsMethodMap.get(jsMethodKey);
    }

    /**
     * Uses the fixed JS function shareArticleComplete rather than a registered callback, passing
     * the string {"code": 1} on success and {"code": 0} otherwise.
     */
    public void notifyShareResult(final boolean success) {
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi","executeShareArticleJsMethod: success=" + success);
        }
        String codeJson;
        if (success) {
            codeJson = "{\"code\": 1}";
        } else {
            codeJson = "{\"code\": 0}";
        }
        invokeJs("shareArticleComplete", codeJson);
    }

    public DownloadShareReceiver downloadReceiver;
    public PackageAddedReceiver packageReceiver;

    /**
     * Each receiver is created once and reused on later calls.
     */
    public void registerReceivers(Context context) {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadShareReceiver();
        }
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("download_status_update");
        downloadFilter.addAction("task_wall_action_share_article_result");
        // Download and share updates arrive as in-process broadcasts, so this receiver is
        // registered through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(downloadReceiver, downloadFilter);

        if (packageReceiver == null) {
            packageReceiver = new PackageAddedReceiver();
        }
        IntentFilter installFilter = new IntentFilter();
        installFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // Without the "package" data scheme the filter wouldn't match PACKAGE_ADDED intents, which
        // carry package: URIs.
        installFilter.addDataScheme("package");
        // Registered on the given context, so unregisterReceivers must receive that same context.
        context.registerReceiver(packageReceiver, installFilter);

    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that isn't
     * registered there, so this call must follow registerReceivers and run once per registration.
     */
    public void unregisterReceivers(Context context) {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        }
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
        }
    }

    @JavascriptInterface
    public void startDownload(String url, String packageName, String jsMethod) {
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi","startDownloadApp: packageName=" + packageName
                    + "; downloadUrl=" + url + "; jsMethod=" + jsMethod);
        }
        // Both url and packageName are required; otherwise the call does nothing.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(packageName)) {
            // The callback is optional. The download starts either way, but without a callback its
            // status updates reach no JS function.
            if (!TextUtils.isEmpty(jsMethod)) {
                jsMethodMap.put(packageName, jsMethod);
            }

            DownloadManager2.getInstance().startDownload(appContext, url, packageName);
        }
    }

    @JavascriptInterface
    public void installApp(String packageName, String jsMethod) {
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi","installApp: packageName=" + packageName);
        }
        String key = buildInstallKey(packageName);
        // Stored even when jsMethod is empty, because callJsMethod skips empty names when the
        // package is added.
        jsMethodMap.put(key, jsMethod);
        DownloadManager2.getInstance().deleteFile(appContext, packageName);
    }

    @JavascriptInterface
    public String getInstalledApps() {
        // Returns whatever DownloadManager2.getDownloadList reports, serialized as a JSON array
        // string.
        JSONArray jsonArray = DownloadManager2.getInstance().getDownloadList(appContext);
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi","getInstalledApps: array=" + jsonArray.toString());
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    public String getParams(){
        String json = DeviceInfo.getParams(appContext).toString();
        return json;
    }

    @JavascriptInterface
    public void toast(String content, int duration) {
        if (Logger.isDebug()) {
            Logger.i("AGS.JSApi","show toast; text=" + content + "; duration=" + duration);
        }
        try {
        // duration goes straight to Toast, where Toast.LENGTH_SHORT is 0 and Toast.LENGTH_LONG is
        // 1. Any RuntimeException from showing the toast is swallowed so it never reaches the
        // page.
        Toast.makeText(appContext, content, duration).show();
        } catch (RuntimeException e){
            //ignore
        }
    }

    @JavascriptInterface
    public String getAppStatus(String packageName) {
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi","getAppStatus: packageName=" + packageName);
        }
       try{
           // An installed app takes precedence over any download record. Only apps that aren't
           // installed consult DownloadManager2, and when there is no record the result is an
           // uninstalled-status JSON.
           if    (FileHelper.isAppInstalled(appContext, packageName)) {
               return DownloadStatusJson.statusInstalled(packageName).toString();
           } else {
               JSONObject json = DownloadManager2.getInstance().getDownloadStatus(appContext, packageName);
               if (json != null) {
                   return json.toString();
               } else {
                   return DownloadStatusJson.statusUninstalled(packageName).toString();
               }
           }
        } catch (Exception castException){
           castException.printStackTrace();
           // Any exception leaves the page with null.
           return null;
        }
    }

    /**
     * A static entry to the private request method, called from the anonymous Supplier in
     * getServerData.
     */
    public static String fetchServerDataFor(JsApiBridge context, String serverUrl, String paramsStr) {
        return context.requestServerData(serverUrl, paramsStr);
    }

    private String requestServerData(String serverUrl, String paramsStr) {
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi", "getDataFromServer，serverUrl =" + serverUrl + "; params =" + paramsStr);
        }
        // Uri.parse doesn't validate, so a bad serverUrl surfaces only in the URL constructor
        // below, where it is caught as MalformedURLException and returned as null.
        Uri.Builder uriBuilder = Uri.parse(serverUrl).buildUpon();
        AppUtils.appendQueryParams(uriBuilder, paramsStr);
        Uri uri = uriBuilder.build();
        try {
            final String checkUpdateUrl = uri.toString();
            if (Logger.isDebug()) {
                Logger.d("AGS.JSApi", "check update uri=" + checkUpdateUrl);
            }
            String ret = HttpClient.get(appContext, new URL(checkUpdateUrl));
            if (Logger.isDebug()) {
                Logger.d("AGS.JSApi", "get ret " + ret);
            }
            return ret;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The fetched string is passed to jsMethod by the then callback.
     */
    @JavascriptInterface
    public void getServerData(final String serverUrl, final String paramsStr, final String jsMethod) {
        BackgroundTask.execute(
                new BackgroundTask.Supplier<String>() {
                    @Override
                    public String get() {
                        return fetchServerDataFor(JsApiBridge.this, serverUrl, paramsStr);
                    }
                }
        ).then(
                new ResultCallback<String>() {
                    @Override
                    public boolean onResult(String s) {
                        return invokeJs(jsMethod, s);
                    }
                }
        );
    }

    /**
     * Follows the same pattern as getServerData, except that the whole request is one JSON string
     * read by fetchHttpData.
     */
    @JavascriptInterface
    public void getHttpData(final String json, final String jsMethod) {
        BackgroundTask.execute(
                new BackgroundTask.Supplier<String>() {
                    @Override
                    public String get() {
                        return fetchHttpDataFor(JsApiBridge.this, json);
                    }
                }
        ).then(
                new ResultCallback<String>() {
                    @Override
                    public boolean onResult(String s) {
                        return invokeJs(jsMethod, s);
                    }
                }
        );
    }

    public static String fetchHttpDataFor(JsApiBridge context, String json) {
        return context.fetchHttpData(json);
    }

    /**
     * Reads a JSON request with these fields: "url"; optional "params", appended as query
     * parameters; "http_auth" for the base headers; "header" for extra headers; and
     * "content_type", which defaults to "application/json".
     */
    private String fetchHttpData(String json){
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi", "getHttpData，json =" + json);
        }
        try {
            JSONObject dataJSON = new JSONObject(json);
            String url = dataJSON.optString("url");
            // A url that fails the host check returns null before any request is made.
            if (!com.torbedor.iReader.app.URL.isIreaderHost(url)) {
                return null;
            }
            String auth = dataJSON.optString("http_auth");
            String params = dataJSON.optString("params");
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            AppUtils.appendQueryParams(uriBuilder, params);
            Uri uri = uriBuilder.build();
            Map<String,String> headers = CommonParams.buildHeaders(appContext, auth);
            String headerJSONStr = dataJSON.optString("header");
            if(!TextUtils.isEmpty(headerJSONStr)) {
                // The extra headers go into the map after CommonParams.buildHeaders has filled it.
                AppUtils.putHeaders(headerJSONStr,headers);
            }
            String contentType = dataJSON.optString("content_type", "application/json");
            String ret = HttpClient.getWithHeaders(appContext, new URL(uri.toString()), headers, contentType);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException caught) {
            caught.printStackTrace();
        }
        // Parse and URL errors are printed and end here as null.
        return null;
    }

    /**
     * Follows the same pattern as getHttpData, sending a POST through sendPostData.
     */
    @JavascriptInterface
    public void postHttpData(final String json, final String jsMethod) {
        BackgroundTask.execute(
                new BackgroundTask.Supplier<String>() {
                    @Override
                    public String get() {
                        return sendPostDataFor(JsApiBridge.this, json);
                    }
                }
        ).then(
                new ResultCallback<String>() {
                    @Override
                    public boolean onResult(String s) {
                        return invokeJs(jsMethod, s);
                    }
                }
        );
    }

    public static String sendPostDataFor(JsApiBridge context, String json) {
        return context.sendPostData(json);
    }

    /**
     * Works like fetchHttpData, but the url is used as given with no query parameters, and "data"
     * is sent as the request body.
     */
    private String sendPostData(String json) {
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi", "postHttpData，json =" + json);
        }

        try {
            JSONObject dataJSON = new JSONObject(json);
            String url = dataJSON.optString("url");
            if (!com.torbedor.iReader.app.URL.isIreaderHost(url)) {
                return null;
            }
            String data = dataJSON.optString("data");
            String auth = dataJSON.optString("http_auth");
            String contentType = dataJSON.optString("content_type", "application/json");
            Map<String, String> headers = CommonParams.buildHeaders(appContext, auth);
            String headerJSONStr = dataJSON.optString("header");
            if(!TextUtils.isEmpty(headerJSONStr)) {
                AppUtils.putHeaders(headerJSONStr,headers);
            }
            String ret = HttpClient.post(appContext, new URL(url), headers,
                    data, contentType);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException caught) {
            caught.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public void shareArticle(final String imageUrl, final String target, final String title, final String url, final String content) {
        if (Logger.isDebug()) {
            Logger.d("AGS.JSApi","shareArticle: shareImageUrl=" + imageUrl
                    + "; shareTarget=" + target
                    + "; shareTitle=" + title
                    + "; shareUrl=" + url
                    + "; shareContent=" + content);
        }
        // BackgroundRunner runs the share. When no task API is set, nothing happens and the page
        // gets no result from here.
        BackgroundRunner.run(new Runnable() {
            @Override
            public void run() {
                AggregateTask awt = AggregateTask.getInstance();
                if (awt.getAggregateTaskApi() != null) {
                    // Uses the Activity while it is still available and falls back to the
                    // application context.
                    awt.getAggregateTaskApi().shareArticle(
                            getActivity() == null ? appContext : getActivity(),
                            imageUrl, target, title, url, content);
                }
            }
        });
    }

}
