package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.DB.SPHelper;

import org.json.JSONArray;

import java.util.List;

/**
 * Keeps what has to go to the cloud: the bookmark ids of a book (type 1) and its notes (type 2)
 * as they stand now, until the cloud sync sends them.
 */
public class CloudSyncManager {

    private static final CloudSyncManager INSTANCE = new CloudSyncManager();

    public static CloudSyncManager getInstance() {
        return INSTANCE;
    }

    public synchronized void syncMarks(int type, String bookKey, List<String> ids) {
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (String id : ids) {
                array.put(id);
            }
        }
        SPHelper.getInstance().setString(key(type, bookKey), array.toString());
    }

    /**
     * Notes (type 2) or bookmarks (type 1) deleted on this device: their keys are kept until the
     * cloud sync sends the deletion.
     */
    public synchronized void deleteNotes(int type, String bookKey, List<String> keys) {
        JSONArray array;
        try {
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

    public synchronized String getDeletedNotes(int type, String bookKey) {
        return SPHelper.getInstance().getString(deletedKey(type, bookKey), "[]");
    }

    /**
     * The book (its shelf row) was closed on this device: the time is noted so the next cloud sync
     * sends what changed since.
     */
    public synchronized void syncOnClose(long bookRowId, String device) {
        SPHelper.getInstance().setLong("cloud_sync_close_" + bookRowId, System.currentTimeMillis());
        SPHelper.getInstance().setString("cloud_sync_device", device == null ? "" : device);
    }

    private static String deletedKey(int type, String bookKey) {
        return "cloud_sync_deleted_" + type + "_" + bookKey;
    }

    private static String key(int type, String bookKey) {
        return "cloud_sync_" + type + "_" + bookKey;
    }
}
