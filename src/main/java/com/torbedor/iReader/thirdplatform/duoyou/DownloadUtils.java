/*
 * Downloads a file through the system DownloadManager and tracks it in memory and in
 * SharedPreferences. startDownload first refuses a URL whose recorded download is still running.
 * If the target path already holds a file that passes the APK check, it installs that file or
 * offers a re-download; otherwise it enqueues a new request. Each enqueue records the id in
 * URL_MAP and, when a Handler is given, attaches a DownloadChangeObserver. The preference helpers
 * keep a set of download ids and a set of JSON {url, downloadId} records under separate keys.
 */
package com.torbedor.iReader.thirdplatform.duoyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Description: 下载工具类
 */

public class DownloadUtils {
    /**
     * Package name to local file path; only non-empty package names are stored.
     */
    public static HashMap<String, String> PACKAGE_MAP = new HashMap<>();
    /**
     * URL to DownloadManager id, narrowed to int. startDownload adds entries on enqueue and
     * DownloadChangeObserver removes them on success, so the map holds only this process's
     * downloads.
     */
    public static HashMap<String, Integer> URL_MAP = new HashMap<>();
    /**
     * Only the latest observer is kept, because registering a new one unregisters the previous
     * one, so only the most recent download reports to a Handler.
     */
    public static WeakReference<DownloadChangeObserver> downloadChangeObserver;
    public static String PREFERENCES_NAME = "dy_ad_sdk_setting";
    public static String DOWNLOAD_ID = "download_id";
    public static String DOWNLOAD_URL_ID = "download_url_id";

    /**
     * Any exception in this flow falls back to CommonUtils.openBrowser with the same URL.
     */
    public static void startDownload(final Activity context, final String url, final String packageName, final Handler handler) {
        try {
            // Only a RUNNING status blocks the request; pending, paused, failed or unknown (-1)
            // ids fall through and a new download is made.
            if (URL_MAP.containsKey(url)) {
                int downloadId = URL_MAP.get(url);
                int downloadStatus = getDownloadStatus(context, downloadId);
                if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                    PluginRely.showToast("当前任务正在下载，请在通知栏查看");
                    return;
                }
            }
            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (VERSION.SDK_INT >= VERSION_CODES.N) {
                request.setRequiresDeviceIdle(false);
                request.setRequiresCharging(false);
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The timestamp is only a fallback; the text after the last '/' normally replaces it,
            // so a URL ending in /files/app.apk gives app.apk. A URL with no '/' keeps the whole
            // URL, because lastIndexOf returns -1.
            String fileName = System.currentTimeMillis() + "";
            try {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // The path depends only on the file name, so two URLs with the same last segment share
            // one destination.
            final String filePath = PathUtils.getDownloadFilePath(context) + fileName;
            // A valid existing package is installed instead of downloaded again, and the dialog
            // appears only when installApk returns false.
            if (CommonUtils.isApkOk(context, filePath)) {
                boolean isInstalled = CommonUtils.installApk(context, filePath);
                if (!TextUtils.isEmpty(packageName)) {
                    PACKAGE_MAP.put(packageName, filePath);
                }
                if (!isInstalled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("温馨提示");
                    builder.setMessage("当前文件已经存在，是否重新下载？");
                    builder.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The callback reuses the request built above, so the re-download
                            // targets the same path the check just looked at.
                            request.setDestinationUri(Uri.fromFile(new File(filePath)));
                            if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
                                request.allowScanningByMediaScanner();//表示允许MediaScanner扫描到这个文件，默认不允许。
                            }
                            long downloadId = downloadManager.enqueue(request);
                            URL_MAP.put(url, (int) downloadId);
                            if (null != handler) {
                                registerDownloadObserver(context, handler, (int) downloadId);
                            }
                            PluginRely.showToast("当前任务正在下载中，可在通知栏查看");
                        }
                    });
                    builder.setNegativeButton("打开该文件", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Opens the system downloads list rather than the file itself.
                                Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.show();
                }
            } else {
                request.setDestinationUri(Uri.fromFile(new File(filePath)));
                if (VERSION.SDK_INT >= VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();//表示允许MediaScanner扫描到这个文件，默认不允许。
                }
                // The long id is cast to int for URL_MAP and the observer; it is not passed to
                // saveDownloadId here.
                long downloadId = downloadManager.enqueue(request);
                if (!TextUtils.isEmpty(packageName)) {
                    PACKAGE_MAP.put(packageName, filePath);
                }
                URL_MAP.put(url, (int) downloadId);
                if (null != handler) {
                    registerDownloadObserver(context, handler, (int) downloadId);
                }
                PluginRely.showToast("当前任务正在下载中，可在通知栏查看");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.openBrowser(context, url);
        }
    }

    /**
     * Returns the COLUMN_STATUS value for the id, or -1 when no row matches or the query throws;
     * the cursor is closed in every case.
     */
    public static int getDownloadStatus(Context context, int downloadId) {
        int status = -1;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public static void launchDownloadManagerActivity(Context context) {
        try {
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerDownloadObserver(Context context, Handler handler, int downloadId) {
        try {
            if (null != downloadChangeObserver) {
                context.getContentResolver().unregisterContentObserver(downloadChangeObserver.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            downloadChangeObserver = new WeakReference<>(new DownloadChangeObserver(context, handler));
            downloadChangeObserver.get().setDownloadId(downloadId);
            context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                    true, downloadChangeObserver.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored set before adding, because the set returned by getStringSet must not be
     * modified; commit writes synchronously.
     */
    public static void saveDownloadId(Context context, long downloadId) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            Set<String> downloadIds = new HashSet<String>(preferences.getStringSet(DOWNLOAD_ID, new HashSet<String>()));
            downloadIds.add(downloadId + "");
            preferences.edit().putStringSet(DOWNLOAD_ID, downloadIds).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the id from both stored sets. The first commit runs outside any try, so an exception
     * there reaches the caller, while JSON errors in the second part are only logged.
     */
    public static void removeDownloadById(Context context, int downloadId) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Set<String> downloadIds = new HashSet<String>(preferences.getStringSet(DOWNLOAD_ID, new HashSet<String>()));
        if (downloadIds.contains(String.valueOf(downloadId))) {
            downloadIds.remove(String.valueOf(downloadId));
        }
        preferences.edit().putStringSet(DOWNLOAD_ID, downloadIds).commit();
        try {
            HashSet<String> urlDownloadIds = new HashSet<String>(preferences.getStringSet(DOWNLOAD_URL_ID, new HashSet<String>()));
            String originStr = null;
            // Only the first matching record is removed; a record without the field reads as 0
            // through optInt.
            for (String str : urlDownloadIds) {
                JSONObject jsonObject = new JSONObject(str);
                int result = jsonObject.optInt("downloadId");
                if (result == downloadId) {
                    originStr = str;
                    break;
                }
            }
            if (!TextUtils.isEmpty(originStr)) {
                urlDownloadIds.remove(originStr);
            }
            preferences.edit().putStringSet(DOWNLOAD_URL_ID, urlDownloadIds).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A record with the same URL but a different id is kept alongside the old one, because set
     * entries differ by their full JSON string.
     */
    public static void saveDownloadUrlId(Context context, String downloadUrl, int downloadId) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            HashSet<String> urlDownloadIds = new HashSet<String>(preferences.getStringSet(DOWNLOAD_URL_ID, new HashSet<String>()));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", downloadUrl);
            jsonObject.put("downloadId", downloadId);
            urlDownloadIds.add(jsonObject.toString());
            preferences.edit().putStringSet(DOWNLOAD_URL_ID, urlDownloadIds).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the id is stored or the set is empty, as before any saveDownloadId call.
     * Returns false otherwise, or when reading the preferences throws.
     */
    public static boolean isDownloadExists(Context context, long downloadId) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            Set<String> downloadIds = preferences.getStringSet(DOWNLOAD_ID, new HashSet<String>());
            if (downloadIds.isEmpty() || downloadIds.contains("" + downloadId)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the id from the first record, in set order, whose url field equals url. Returns -1
     * when none matches or parsing throws; a null url also throws and yields -1.
     */
    public static int getDownloadIdByUrl(Context context, String url) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            HashSet<String> urlDownloadIds = (HashSet<String>) preferences.getStringSet(DOWNLOAD_URL_ID, new HashSet<String>());
            for (String temp : urlDownloadIds) {
                JSONObject jsonObject = new JSONObject(temp);
                // stored JSON escapes '/', so compare the parsed url field
                if (url.equals(jsonObject.optString("url"))) {
                    return jsonObject.optInt("downloadId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
