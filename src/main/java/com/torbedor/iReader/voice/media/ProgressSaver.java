/*
 * Saves playback progress by writing the chapter as JSON to a per-book file and updating the
 * bookshelf entry and read history. Saves run on the caller's thread when a chapter finishes
 * loading. Other saves are queued on a dedicated HandlerThread: at most one per 30 seconds of
 * position changes, on entering state 3, and on moving from 3 to 0 or 4. Loading a different
 * chapter deletes the book's saved file, and MediaException errors are toasted.
 */
package com.torbedor.iReader.voice.media;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import readhistory.ReadHistoryDatabase;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.logic.DownloadManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.JsonUtil2;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.exception.MediaException;
import com.torbedor.iReader.voice.fee.FeeManager;

public class ProgressSaver implements PlayListener {
    /**
     * Starts at 0, so the first position change always saves.
     */
    private long lastSaveTime;
    /**
     * Holds the state from the previous non-null onPlayerStateChanged call, used to detect leaving
     * state 3.
     */
    private int lastState = 0;
    private HandlerThread saveThread;
    private Handler saveHandler;

    public ProgressSaver() {
        saveThread = new HandlerThread("进度保存线程");
        saveThread.start();
        // All queued saves run one at a time on this thread's looper.
        saveHandler = new Handler(saveThread.getLooper());
    }

    @Override
    public int getWeight() {
        return 0;
    }

    @Override
    public void setWeight(int weight) {

    }

    @Override
    public void loadFeeTasker(ChapterBean chapter) {

    }

    @Override
    public void loadFeeTaskerFinish(ChapterBean chapter) {

    }

    @Override
    public void loadPlayTasker(int bookId, int chapterId) {
        // If the book's current chapter differs from the requested one, the progress file is
        // deleted. For example, playing 12 and loading 13 deletes it. This is the same path
        // saveProgress writes.
        ChapterBean curChapter = MediaPlayerManager.getInstance().getChapter(bookId);
        if (curChapter != null && curChapter.mChapterId != chapterId) {
            String filePath = DownloadManager.getInstance().getPathProvider(curChapter.mType).getFilePath(bookId + "");
            FILE.delete(filePath);
        }
    }

    @Override
    public void loadPlayTaskerFinish(ChapterBean chapter, String audioid) {
        // FeeManager is told first, then progress is saved synchronously on the calling thread.
        FeeManager.getInstance().onChapterPlayed(chapter.mBookId, chapter.mChapterId);
        saveProgress(chapter);
    }

    public static void saveProgress(ChapterBean chapter) {
        if (chapter == null) {
            return;
        }
        final int curTime = chapter.mPosition;
        final int duration = chapter.mDuration;
        String json = JsonUtil2.toJson(chapter);

        // An empty serialization writes nothing and leaves the database untouched.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        String filePath = DownloadManager.getInstance().getPathProvider(chapter.mType).getFilePath(chapter.mBookId + "");
        BookItem bookItem = DBAdapter.getInstance().queryBookID(chapter.mBookId, 26);
        // With a bookshelf entry, its chapter name, index and percent are updated and history is
        // built from it. Without one, history is built from the chapter and the player's
        // mHistoryTag.
        if (bookItem != null) {
            bookItem.mCurChapName = chapter.mChapterName;
            bookItem.mCurChapIndex = chapter.mChapterId;
            // Chapter id 0 leaves mHasRead unchanged.
            if (chapter.mChapterId != 0) {
                bookItem.mHasRead = 1;
            }
            bookItem.mReadPercent = chapter.percent;

            ReadHistoryDatabase.getInstance().addRecord(ReadHistoryModel.create(bookItem, 26));

            DBAdapter.getInstance().updateBook(bookItem);
        } else {
            ReadHistoryDatabase.getInstance().addRecord(new ReadHistoryModel(chapter, MediaPlayerManager.getInstance().mHistoryTag));
        }


        // The file is written after the database updates, to the path loadPlayTasker deletes.
        FILE.writeFile(json.getBytes(), filePath);


    }

    @Override
    public void onPlayPositionChanged(final ChapterBean chapter, int position) {
        long now = System.currentTimeMillis();
        // Saves are throttled to one per 30,000 ms. The time is stamped when the save is queued,
        // not when it runs.
        if (now - lastSaveTime > 30 * 1000) {
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveProgress(chapter);
                }
            });
            lastSaveTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onMediaParepared(ChapterBean chapter, int position) {

    }

    @Override
    public void onPlayerStateChanged(final ChapterBean chapter, String audioId, int state) {
        if (chapter == null) return;
        // Save when playback starts, or when it leaves the playing state
        if (state == 3 ||
                (lastState == 3 &&
                (state == 0 || state == 4))) {
            saveHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveProgress(chapter);
                }
            });
        }
        // Updated on every non-null call. For example, 3 then 4 saves, but 4 then 0 does not.
        lastState = state;
    }

    @Override
    public void onCompletion(ChapterBean chapter) {

    }

    @Override
    public void onMediaError(int what, int extra, Exception exception) {
        boolean showToast = false;
        String errInfo = "";
        // Only MediaException messages are shown as a toast.
        if (exception instanceof MediaException) {
            showToast = true;
            errInfo = exception.getMessage();
        } else if (exception instanceof NetworkErrorException) {
            errInfo = APP.getString(R.string.reminder_update_fail);
        } else {
            errInfo = exception.getMessage();
        }

        if (showToast) {
               APP.showToast(errInfo);
        }

    }

    @Override
    public void onBufferingProgressChanged(ChapterBean chapter, int percent) {

    }

    @Override
    public void cancel(int bookId, int chapterId) {

    }
}
