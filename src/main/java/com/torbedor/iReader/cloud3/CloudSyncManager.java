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

    private static String key(int type, String bookKey) {
        return "cloud_sync_" + type + "_" + bookKey;
    }
}
