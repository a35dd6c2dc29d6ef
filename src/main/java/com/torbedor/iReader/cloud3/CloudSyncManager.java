/*
 * Keeps per-book sync data in shared preferences through SPHelper. It stores the current mark id
 * list, a growing list of deleted note keys, and the time and device of the last close. A single
 * shared instance is used, and its methods are synchronized on it, so the read and rewrite in
 * deleteNotes cannot interleave with another call on that instance.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONArray;

import java.util.List;

public class CloudSyncManager {

    private static final CloudSyncManager INSTANCE = new CloudSyncManager();

    public static CloudSyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * Overwrites the stored list with exactly these ids; a null or empty list stores "[]".
     */
    public synchronized void syncMarks(int type, String bookKey, List<String> ids) {
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (String id : ids) {
                array.put(id);
            }
        }
        SPHelper.getInstance().setString(key(type, bookKey), array.toString());
    }

    public synchronized void deleteNotes(int type, String bookKey, List<String> keys) {
        JSONArray array;
        try {
            // A missing key reads as "[]", and unparseable text starts a fresh list so the new
            // keys are still saved. Keys are appended without any duplicate check.
            array = new JSONArray(SPHelper.getInstance().getString(deletedKey(type, bookKey), "[]"));
        } catch (Exception e) {
            array = new JSONArray();
        }
        if (keys != null) {
            for (String k : keys) {
                array.put(k);
            }
        }
        SPHelper.getInstance().setString(deletedKey(type, bookKey), array.toString());
    }

    public synchronized void syncOnClose(long bookRowId, String device) {
        SPHelper.getInstance().setLong("cloud_sync_close_" + bookRowId, System.currentTimeMillis());
        SPHelper.getInstance().setString("cloud_sync_device", device == null ? "" : device);
    }

    private static String deletedKey(int type, String bookKey) {
        // Type 2 and key "abc" give "cloud_sync_deleted_2_abc"; a null bookKey becomes the text
        // "null" inside the key.
        return "cloud_sync_deleted_" + type + "_" + bookKey;
    }

    private static String key(int type, String bookKey) {
        return "cloud_sync_" + type + "_" + bookKey;
    }
}
