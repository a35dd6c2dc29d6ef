/*
 * Clears a book's saved read record by writing null under the key "read_record_" plus its id; a
 * null id is ignored.
 */
package com.torbedor.iReader.DB;

public class ReadRecordManager {

    private static final ReadRecordManager sInstance = new ReadRecordManager();

    public static ReadRecordManager getInstance() {
        return sInstance;
    }

    public void deleteByBookId(String bookId) {
        if (bookId == null) {
            return;
        }
        SPHelper.getInstance().setString("read_record_" + bookId, null);
    }

    public static void flush() {
    }
}
