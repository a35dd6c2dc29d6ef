package com.torbedor.iReader.DB;

import java.util.concurrent.ConcurrentHashMap;

public class ReadRecordManager {

    private static final ReadRecordManager sInstance = new ReadRecordManager();

    private final ConcurrentHashMap<String, String> mRecords = new ConcurrentHashMap<>();

    public static ReadRecordManager getInstance() {
        return sInstance;
    }

    public void deleteByBookId(String bookId) {
        if (bookId == null) {
            return;
        }
        mRecords.remove(bookId);
        SPHelper.getInstance().setString("read_record_" + bookId, null);
    }

    public static void flush() {
        for (java.util.Map.Entry<String, String> entry : sInstance.mRecords.entrySet()) {
            SPHelper.getInstance().setString("read_record_" + entry.getKey(), entry.getValue());
        }
    }
}
