/*
 * Times reading spans and hands each one to ReadTimeDataSource. start records a start time, record
 * reports the span from that time to now and clears it, and stop ends the panel for good. pause,
 * update and stop all go through record, so each span is reported at most once.
 */
package app.readtime;

public class ReaderPanel {

    private final int mChapterIndex;
    private long mStartTime;
    private boolean mClosed;

    public ReaderPanel(int type, int bookId, int chapterIndex, int pageIndex, float startPercent, float endPercent) {
        mChapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return mChapterIndex;
    }

    public synchronized void start() {
        // Does nothing after stop, and does not reset a span that is already running.
        if (!mClosed && mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
    }

    public synchronized void resume() {
        start();
    }

    public synchronized void pause() {
        record(false);
    }

    public synchronized void update(boolean newPage, boolean updateMap) {
        record(updateMap);
        // Ends the current span and starts a new one straight away, so consecutive pages are timed
        // back to back without overlap.
        start();
    }

    public synchronized void stop(boolean save, boolean updateMap) {
        if (save) {
            record(updateMap);
        }
        mStartTime = 0;
        mClosed = true;
    }

    public void close(boolean save, boolean updateMap) {
        stop(save, updateMap);
    }

    private void record(boolean updateMap) {
        // A start time of 0 means nothing is running, so a second pause in a row reports nothing.
        if (mStartTime > 0) {
            long now = System.currentTimeMillis();
            ReadTimeDataSource.getInstance().recordReadRange(mStartTime, now, updateMap);
            mStartTime = 0;
        }
    }
}
