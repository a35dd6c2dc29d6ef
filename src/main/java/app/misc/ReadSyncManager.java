package app.misc;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 要在设备间同步阅读进度的书（按书的文件记在 SPHelper 里）和它们最新的进度
 */
public class ReadSyncManager {

    private static final ReadSyncManager INSTANCE = new ReadSyncManager();

    public static ReadSyncManager getInstance() {
        return INSTANCE;
    }

    public boolean contains(String file) {
        return file != null && SPHelper.getInstance().getBoolean("read_sync_" + file, false);
    }

    public void updateProgress(String file, String position, int chapter) {
        SPHelper.getInstance().setString("read_sync_position_" + file, position + ";" + chapter);
    }
}
