/*
 * Runnable that repeats a tws load for one chapter. Type 0 reloads the chapter's read data through
 * TWSManager.loadReadDataOf with the needPlay flag. Any other type reloads the current and next
 * chapter audio, and needPlay plays no part.
 */
package t8;

import com.torbedor.iReader.read.Tws.TWSManager;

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
