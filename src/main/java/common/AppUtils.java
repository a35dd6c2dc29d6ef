/*
 * Static helpers that read the status bar height from system resources, queue a download into the
 * public Downloads folder, and hash text to a lowercase hex MD5 string. Two further helpers copy
 * the keys of a JSON object string into URI query parameters or into a header map. Empty or
 * malformed JSON acts as an empty object, so those copies then add nothing.
 */
package common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

public class AppUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework dimen by name; a missing resource gives id 0, and the method then
        // returns 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void startDownload(Context context, String url, String contentDisposition, String mimetype) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // The system notification is shown while the download runs and stays visible after it
        // completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file name is guessed from the URL, the Content-Disposition value and the MIME type.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDisposition, mimetype));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    public static String digest(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns each signed byte into 0..255, so a byte of -1 prints as
                // ff rather than ffffffff; the result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Java platforms are required to provide MD5 and UTF-8, so this is not expected to
            // happen; it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static void appendQueryParams(Uri.Builder builder, String paramsStr) {
        JSONObject params = parseObject(paramsStr);
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives non-string values in text form, for example 3 becomes "3";
            // parameters are appended in the JSONObject's key order.
            builder.appendQueryParameter(key, params.optString(key));
        }
    }

    public static void putHeaders(String headerJSONStr, Map<String, String> headers) {
        JSONObject json = parseObject(headerJSONStr);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // An existing header with the same key is overwritten.
            headers.put(key, json.optString(key));
        }
    }

    /**
     * Never throws and never returns null: null, empty or unparseable text yields a new empty
     * object.
     */
    private static JSONObject parseObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
