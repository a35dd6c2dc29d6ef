/*
 * Downloads one URL into a file on the AsyncTask pool: doInBackground fetches over HTTP, following
 * at most one 301 or 302 by hand, and streams the body into dir/fileName while publishing the byte
 * count. Progress and the final result are broadcast locally with action "download_status_update"
 * and a DownloadStatusJson payload. onPostExecute then hands the outcome to
 * DownloadManager2.onDownloadFinished. The background result is a code string: "success", "fail",
 * "http_fail", "file_len_error" or "file_error".
 */
package download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import util.Logger;

@SuppressLint("StaticFieldLeak")
public class DownloadTask extends AsyncTask<String, Integer, String> {

    /**
     * Set in onPostExecute and read through getResult for failed-task status.
     */
    public String result;
    /**
     * Body length from the response; stays 0 until the response arrives.
     */
    public int contentLength;
    public boolean paused;
    public int progress;
    /**
     * Byte count saved when a paused task is cancelled, and copied into progress after a failure.
     */
    public int downloadLength;
    public Context appContext;
    public String fileName;
    public File dir;
    public String packageName;
    public String url;


    public DownloadTask(Context context, String fileName, File dir, String packageName, String url) {
        System.currentTimeMillis();
        downloadLength = 0;
        new WeakReference<>(context);
        // Only the application context is kept, so the running task holds no activity.
        appContext = context.getApplicationContext();
        this.fileName = fileName;
        this.dir = dir;
        this.packageName = packageName;
        this.url = url;
    }


    public String getPackageName() {
        return packageName;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String doInBackground(String... params) {
        // The URL passed to execute replaces the constructor's value; DownloadManager2 passes the
        // same string.
        url = params[0];
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;
        HttpURLConnection conn_redirect = null;
        try {
            URL url2 = new URL(url);
            HttpURLConnection.setFollowRedirects(true);
            conn = (HttpURLConnection) url2.openConnection();

            conn.setRequestMethod("GET");

            conn.setConnectTimeout(8 * 1000);
            // Reading a header sends the request, so the Location value and response code both
            // come from this first response.
            String location = conn.getHeaderField("Location");
            int responseCode = conn.getResponseCode();

            if (Logger.isEnabled()) {
                Logger.log("AGS.DownloadTask", "responseCode=" + responseCode + "; location=" + location);
            }


            // follow a single redirect by hand
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String urlRedirect = location;
                conn_redirect = (HttpURLConnection) new URL(urlRedirect).openConnection();

                conn_redirect.setRequestMethod("GET");
                conn_redirect.setConnectTimeout(8 * 1000);
                conn = conn_redirect;
            }

            // On a redirect this sends the second request; another redirect or any non-200 code
            // ends in "http_fail".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                contentLength = conn.getContentLength();
                // getContentLength returns -1 when the length is unknown, so such bodies are
                // refused before any file is created.
                if (contentLength <= 0) {
                    return "file_len_error";
                }
                String filePath = dir + File.separator + getFileName();


                os = new FileOutputStream(filePath);
                is = conn.getInputStream();
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                int length = 0;
                while ((len = is.read(buffer)) != -1) {
                    // Checking per 4 KB chunk turns removal of the directory mid-download into
                    // "file_error".
                    if (!dir.exists()) {
                        return "file_error";
                    }
                    // After cancellation AsyncTask calls onCancelled instead of onPostExecute, so
                    // the "success" returned below is not delivered.
                    if (isCancelled()) {
                        is.close();
                        break;
                    }
                    length += len;
                    if (contentLength <= 0) {
                        continue;
                    }
                    os.write(buffer, 0, len);
                    // Publishes the running total, not the chunk size: 4096, 8192, 12288 and so
                    // on.
                    publishProgress(length);
                }

            } else {
                return "http_fail";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "success";
    }


    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        this.result = result;
        switch (result) {

            case "fail":
                if (this.progress == 0) {
                    this.progress = downloadLength;
                }
                String str = "下载失败更新进度：" + this.progress + "  downloadLength:" + downloadLength;


                Toast.makeText(appContext, ("下载错误,请重试！"), Toast.LENGTH_SHORT).show();
                break;
        }

        Intent intent = new Intent();
        intent.setAction("download_status_update");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("download_extra", DownloadStatusJson.statusResult(packageName, result).toString());
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);

        DownloadManager2.getInstance().onDownloadFinished(appContext, this, TextUtils.equals(result, "success"));
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progress = values[0];
        broadcastProgress();
    }

    private void broadcastProgress() {
        double progressFraction = this.getProgressFraction();
        Intent intent = new Intent();
        intent.setAction("download_status_update");
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("progress", progressFraction);
        JSONObject statusDownloading = DownloadStatusJson.statusDownloading(packageName, progressFraction);
        intent.putExtra("download_extra", statusDownloading.toString());
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Rounds progress/contentLength to two decimals: 1536 of 4096 bytes is 0.375, 37.5 rounds to
     * 38, giving 0.38. Before the length is known 0/0 is NaN, which Math.round turns into 0, so
     * 0.0 is returned.
     */
    public double getProgressFraction() {
        double progressFraction = ((double) progress) / ((double) contentLength);
        if (progressFraction < 0) {
            progressFraction = 0;
        }
        progressFraction = Math.round(progressFraction * 100);
        progressFraction = progressFraction / 100;
        return progressFraction;
    }

    public File getTargetFile() {
        return new File(getDirPath(), getFileName());
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dir.getAbsolutePath();
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * A paused task keeps its byte count without a toast. Waiting tasks are promoted only by
     * onDownloadFinished, which this path does not call.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        if (paused) {
            downloadLength = progress;
        } else {
            Toast.makeText(appContext, ("下载取消"), Toast.LENGTH_SHORT).show();
        }
        DownloadManager2.getInstance().removeRunningTask(this);
    }
}
