/*
 * Builds the status objects used in broadcasts and status queries: each carries an integer code, a
 * status word and the package name, and some add an extra object holding progress, a failure
 * reason or a file path. The codes are 1 installed, 2 downloading, 3 download_success, 4 waiting,
 * -1 uninstalled and -2 download_fail. A JSONException is printed, and the object is returned with
 * whatever was put before it.
 */
package download;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadStatusJson {

    public static JSONObject statusInstalled(String packageName) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 1);
            json.put("status", "installed");
            json.put("package", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * progress is the two-decimal fraction from DownloadTask.getProgressFraction, nested as
     * extra.progress.
     */
    public static JSONObject statusDownloading(String packageName, double progress) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 2);
            json.put("status", "downloading");
            json.put("package", packageName);
            JSONObject extra = new JSONObject();
            extra.put("progress", progress);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * reason is a DownloadTask result code such as "http_fail" or "file_len_error", nested as
     * extra.reason.
     */
    public static JSONObject statusDownloadFail(String packageName, String reason) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", -2);
            json.put("status", "download_fail");
            json.put("package", packageName);
            JSONObject extra = new JSONObject();
            extra.put("reason", reason);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject statusWaiting(String packageName) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 4);
            json.put("status", "waiting");
            json.put("package", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * path is the stored absolute file path read from DownloadStorage.
     */
    public static JSONObject statusDownloadSuccess(String packageName, String path) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 3);
            json.put("status", "download_success");
            json.put("package", packageName);
            JSONObject extra = new JSONObject();
            extra.put("path", path);
            json.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject statusUninstalled(String packageName) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", -1);
            json.put("status", "uninstalled");
            json.put("package", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Maps a DownloadTask result code to a final status: exactly "success" gives code 3 with no
     * extra, and any other value, null included, gives code -2 with that value as extra.reason, so
     * "fail" yields download_fail with reason "fail".
     */
    public static JSONObject statusResult(String packageName, String result) {
        JSONObject json = new JSONObject();
        try {
            boolean equals = TextUtils.equals(result, "success");
            json.put("code", equals ? 3 : -2);
            json.put("status", equals ? "download_success" : "download_fail");
            json.put("package", packageName);
            if (!equals) {
                JSONObject extra = new JSONObject();
                extra.put("reason", result);
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
