/*
 * Stores one download record per package as a JSON string in a private SharedPreferences file,
 * keyed by package name. Each writer reads the current record, merges in its fields and writes the
 * record back with apply. All public methods are synchronized on the singleton, so these
 * read-modify-write steps do not interleave. getDownloadList parses every stored value into one
 * array.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class DownloadStorage {

    private static final String SP_NAME = "ags_download";
    private static final DownloadStorage INSTANCE = new DownloadStorage();

    public static DownloadStorage getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing or unparseable record yields a fresh empty object, so the next save replaces the
     * broken text.
     */
    private JSONObject record(Context context, String packageName) {
        String text = preferences(context).getString(packageName, null);
        if (text != null) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // a broken record is replaced
            }
        }
        return new JSONObject();
    }

    private void save(Context context, String packageName, JSONObject record) {
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // read already sees the new record.
        preferences(context).edit().putString(packageName, record.toString()).apply();
    }

    public synchronized void savePath(Context context, String packageName, String path) {
        JSONObject record = record(context, packageName);
        try {
            record.put("package_name", packageName);
            record.put("path", path);
        } catch (JSONException e) {
            return;
        }
        save(context, packageName, record);
    }

    public synchronized String getPath(Context context, String packageName) {
        // Returns "" when there is no record or the record has no path.
        return record(context, packageName).optString("path", "");
    }

    public synchronized void updateRecord(Context context, String packageName) {
        JSONObject record = record(context, packageName);
        try {
            record.put("package_name", packageName);
            // Stores epoch milliseconds alongside any path already saved for the package.
            record.put("update_time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        save(context, packageName, record);
    }

    public synchronized void removeRecord(Context context, String packageName) {
        preferences(context).edit().remove(packageName).apply();
    }

    /**
     * Order follows the getAll map rather than insertion order, and values that do not parse as
     * JSON objects are left out.
     */
    public synchronized JSONArray getDownloadList(Context context) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            try {
                list.put(new JSONObject(String.valueOf(entry.getValue())));
            } catch (JSONException e) {
                // skipped
            }
        }
        return list;
    }
}
