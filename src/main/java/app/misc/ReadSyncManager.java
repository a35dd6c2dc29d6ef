/*
 * Singleton that reads a per-file sync flag and writes reading progress to shared preferences,
 * using keys built from the file string.
 */
package app.misc;

import com.torbedor.iReader.DB.SPHelper;

public class ReadSyncManager {

    private static final ReadSyncManager INSTANCE = new ReadSyncManager();

    public static ReadSyncManager getInstance() {
        return INSTANCE;
    }

    public boolean contains(String file) {
        return file != null && SPHelper.getInstance().getBoolean("read_sync_" + file, false);
    }

    public void updateProgress(String file, String position, int chapter) {
        // Progress is stored as "position;chapter", so position "12" with chapter 3 is saved as
        // "12;3".
        SPHelper.getInstance().setString("read_sync_position_" + file, position + ";" + chapter);
    }
}
