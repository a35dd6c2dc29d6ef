/*
 * Starts an APK download through the system DownloadManager, first asking the user to confirm when
 * on a non-Wi-Fi connection. downApk routes through showDialog when Configs.NETWORK_TYPE is 1 and
 * Wi-Fi is absent, and the dialog's confirm button then calls downApkInner; otherwise downApk
 * calls downApkInner directly. downApkInner stops on a running duplicate, removes paused or failed
 * duplicates, installs a file already at the target path, or enqueues a new request and stores its
 * id in KleinManager under the file name. The most recent confirmation dialog is kept in a static
 * field.
 */
package com.tencent.klevin.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.klevin.KleinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.base.config.Configs;

import java.io.File;
import java.util.List;

public class DownloadUtil {
    public static final String TAG = "KLEINSDK_DownloadUtil";

    /**
     * Holds the most recently built confirmation dialog; each showDialog call replaces it.
     */
    public static AlertDialog mNetworkDialog;

    public static void downApk(final Activity context, final String apkUrl, List<String> viewUrls) {
        if (Configs.NETWORK_TYPE == 1 && !NetworkUtils.isWifiConnection(context)) {
            showDialog(context, apkUrl, viewUrls);
        } else {
            downApkInner(context, apkUrl, viewUrls);
        }
    }

    /**
     * 启动应用内的下载apk方式
     *
     * @param context 上下文
     * @param apkUrl  apk下载地址
     */
    public static void downApkInner(final Activity context, final String apkUrl, List<String> viewUrls) {
        try {
            if (TextUtils.isEmpty(apkUrl)) {
                return;
            }
            // Records the activity as current in KleinManager before any of the later checks can
            // return early.
            KleinManager.getInstance().setCurrentActivity(context);
            // The file name is the last path segment without its query, e.g. .../app.apk?x=1 gives
            // app.apk. Because the test is > 1, a question mark at index 0 or 1 is kept.
            String tempFileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
            if (tempFileName.indexOf("?") > 1) {
                tempFileName = tempFileName.substring(0, tempFileName.indexOf("?"));
            }

            final String fileName = tempFileName;
            // 启动应用内下载功能
            final DownloadManager manager = (DownloadManager)
                    context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            // First pass: a pending or running download whose local URI contains the file name
            // minus its extension stops the call with a toast. If fileName has no dot, substring
            // throws; the catch logs it and processing moves on.
            query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);

            //如果下载管理器存在同名下载信息
            Cursor cursor = null;
            try {
                cursor = manager.query(query);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String downloadFileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String name = fileName.substring(0, fileName.lastIndexOf("."));

                        if (downloadFileName != null && downloadFileName.contains(name)) {
                            Toast.makeText(context, "已存在相同下载任务，可在通知栏查看", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "STATUS_PENDING|DownloadManager.STATUS_RUNNING:" + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // 暂停或失败的同名任务移除后重新下载
            Cursor cursorSucceed = null;
            // The same query is reused with a new filter. Paused or failed entries whose URI
            // contains the full file name are removed by the id that putDownloadMap stored
            // earlier, so the request below replaces them.
            query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_FAILED);
            try {
                cursorSucceed = manager.query(query);
                if (cursorSucceed != null) {
                    while (cursorSucceed.moveToNext()) {
                        String downloadedFileName = cursorSucceed.
                                getString(cursorSucceed.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (downloadedFileName != null) {
                            if (downloadedFileName.contains(fileName)) {
                                manager.remove(KleinManager.getInstance().getDownloadId(fileName));
                            }
                        }
                    }
                }
            } catch (Exception eTemp) {
                Log.e(TAG, "STATUS_PENDING|DownloadMnanager.STATUS_RUNNING:" + eTemp.getMessage());
            } finally {
                if (cursorSucceed != null) {
                    cursorSucceed.close();
                }
            }

            boolean useInternalStorage = false;
            String filePath;
            // With WRITE_EXTERNAL_STORAGE the file goes to the public Downloads folder. Without
            // it, the file goes to the app-specific external files directory. The same path is
            // used for the existing-file check.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                filePath = Environment.getExternalStorageDirectory().toString() + File.separator
                        + Environment.DIRECTORY_DOWNLOADS + File.separator + fileName;
            } else {
                useInternalStorage = true;
                filePath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + fileName;
            }

            // A file already at the target path goes to installAPK instead of being downloaded
            // again.
            if (FileUtils.isFileExist(filePath)) {
                KleinManager.getInstance().installAPK(filePath);
                return;
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setMimeType("application/vnd.android.package-archive");

            // App-specific storage takes an explicit file URI. The public path uses
            // setDestinationInExternalPublicDir after creating the Downloads directory if needed.
            if (useInternalStorage) {
                request.setDestinationUri(Uri.fromFile(new File(filePath)));
                request.setDescription(fileName);
            } else {
                File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!(f.exists() && f.isDirectory())) {
                    f.mkdirs();
                }
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            }

            long downloadId = manager.enqueue(request);
            // The id is keyed by file name, so a later call's paused/failed cleanup can find this
            // download; a start event is then reported against viewUrls.
            KleinManager.getInstance().putDownloadMap(fileName, downloadId);
            ReportManager.getInstance().report(viewUrls,
                    "ad_apk_download_start", "{DOWNLOAD_EVENT_TYPE}");
            Toast.makeText(context, "已开始下载，可在通知栏查看", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "异常：" + e.toString());
        }
    }

    public static void showDialog(final Activity ctx, final String apkUrl, final List<String> viewUrls) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View dialog = LayoutInflater.from(ctx).inflate(R.layout.klein_close_dialog, null);
        TextView title = dialog.findViewById(R.id.klein_close_title);
        title.setText("");
        TextView message = dialog.findViewById(R.id.klein_close_message);
        message.setText("当前处于非WIFI环境, 是否继续下载?\n");

        // The one-slot array lets the listeners, created before the dialog exists, reach it once
        // it is assigned below. Clicks can only come after show(), by which time the slot is
        // filled.
        final AlertDialog[] dialogHolder = new AlertDialog[1];
        Button btnCancel = dialog.findViewById(R.id.klein_close_negativeButton);
        btnCancel.setText("取消下载");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHolder[0].dismiss();
            }
        });

        Button btnOK = dialog.findViewById(R.id.klein_close_positiveButton);
        btnOK.setText("继续下载");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm starts the download and then dismisses the dialog; cancel only dismisses
                // it.
                downApkInner(ctx, apkUrl, viewUrls);
                dialogHolder[0].dismiss();
            }
        });
        builder.setView(dialog);
        mNetworkDialog = builder.create();
        dialogHolder[0] = mNetworkDialog;
        mNetworkDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Because the dialog is not cancelable, back presses and outside taps don't close it; one
        // of the two buttons must be used.
        mNetworkDialog.setCancelable(false);
        mNetworkDialog.show();
    }

}
