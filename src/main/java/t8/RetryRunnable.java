package t8;

import com.torbedor.iReader.read.Tws.TWSManager;

/**
 * 重试同步朗读的一次数据请求：type 0 重取 chapterId 的对齐数据，1 重取它和下一章的音频段
 */
public class RetryRunnable implements Runnable {

    private final int chapterId;
    private final int type;
    private final boolean needPlay;
    private final TWSManager manager;

    public RetryRunnable(int chapterId, int type, boolean needPlay, TWSManager manager) {
        this.chapterId = chapterId;
        this.type = type;
        this.needPlay = needPlay;
        this.manager = manager;
    }

    @Override
    public void run() {
        if (type == 0) {
            TWSManager.loadReadDataOf(manager, chapterId, needPlay);
        } else {
            manager.loadCurAndNextCpAudioData(chapterId);
        }
    }
}
