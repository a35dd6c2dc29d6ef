/*
 * Measures reading time for a book like a stopwatch and turns each measured span into a JSON task
 * queued in TaskMgr. Builder-style setters fill the book fields. start and pause add
 * elapsedRealtime deltas to both a per-event counter and a lifetime counter. event, also reached
 * through stop and finish, pauses, copies the fields and the chapters seen into a task, and then
 * resets the per-event counter and the chapter set. Only the lifetime counter survives events, so
 * getFinalReadDuration gives all time read since creation.
 */
package com.torbedor.iReader.task;

import android.os.SystemClock;

import com.torbedor.iReader.tools.LOG;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadDuration {

    private String mReadType = "read";
    private String mBookId = "";
    private String mBookType = "";
    private String mBookSrc = "";
    private String mSourceType = "";
    private String mChapterSource = "";
    private String mBookHash = "";
    private String mMoreJson = "";
    /**
     * Keeps insertion order and drops duplicates, so a chapter read twice in one span is reported
     * once, in first-seen order; it is cleared after each event.
     */
    private final LinkedHashSet<String> mChapters = new LinkedHashSet<>();

    /**
     * Zero means not running; any other value is the elapsedRealtime at which the current span
     * began.
     */
    private long mStartTime;
    /**
     * mDuration counts milliseconds since the last event; mTotalDuration counts milliseconds since
     * creation.
     */
    private long mDuration;
    private long mTotalDuration;

    private ReadDuration() {
    }

    public static ReadDuration create() {
        return new ReadDuration();
    }

    public ReadDuration setReadType(String readType) {
        mReadType = readType;
        return this;
    }

    public ReadDuration setBookId(String bookId) {
        mBookId = bookId == null ? "" : bookId;
        return this;
    }

    public ReadDuration setBookId(int bookId) {
        return setBookId(String.valueOf(bookId));
    }

    public ReadDuration setBookType(String bookType) {
        mBookType = bookType;
        return this;
    }

    public ReadDuration setBookSrc(String bookSrc) {
        mBookSrc = bookSrc;
        return this;
    }

    public ReadDuration setSourceType(String sourceType) {
        mSourceType = sourceType;
        return this;
    }

    public ReadDuration setMoreJson(String moreJson) {
        mMoreJson = moreJson == null ? "" : moreJson;
        return this;
    }

    public ReadDuration setBookHash(String bookId, String bookPath) {
        // Only the String hash of bookId|bookPath is kept; for id 12 and path /a.txt, the string
        // 12|/a.txt is hashed. Different pairs can give the same hash.
        mBookHash = String.valueOf((bookId + "|" + bookPath).hashCode());
        return this;
    }

    public ReadDuration setChapter(String chapterSource, String chapterId) {
        mChapterSource = chapterSource;
        return appendChapter(chapterId);
    }

    public synchronized ReadDuration appendChapter(String chapterId) {
        if (chapterId != null) {
            mChapters.add(chapterId);
        }
        return this;
    }

    public synchronized boolean isRunning() {
        return mStartTime != 0;
    }

    public synchronized void start() {
        // A second start while running is ignored, so the span start is not moved forward and time
        // already read is kept.
        if (mStartTime == 0) {
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void pause() {
        if (mStartTime != 0) {
            // A span started at 10000 ms and paused at 70000 ms adds 60000 ms to both counters.
            long delta = SystemClock.elapsedRealtime() - mStartTime;
            mDuration += delta;
            mTotalDuration += delta;
            mStartTime = 0;
        }
    }

    public void stop() {
        finish(false);
    }

    public void finish(boolean upload) {
        event(upload);
    }

    /**
     * The JSON is built under this object's lock but handed to TaskMgr outside it, so this lock is
     * not held while TaskMgr takes its own.
     */
    public void event(boolean upload) {
        JSONObject task = null;
        synchronized (this) {
            pause();
            // A span with no measured time produces no task, but the reset below still runs and
            // drops any chapters that were appended.
            if (mDuration > 0) {
                try {
                    task = new JSONObject();
                    task.put("type", mReadType);
                    task.put("book_id", mBookId);
                    task.put("book_type", mBookType);
                    task.put("book_src", mBookSrc);
                    task.put("source_type", mSourceType);
                    task.put("chapter_source", mChapterSource);
                    task.put("book_hash", mBookHash);
                    task.put("more", mMoreJson);
                    task.put("chapters", new JSONArray(mChapters));
                    task.put("duration", mDuration);
                    task.put("ts", System.currentTimeMillis());
                } catch (Exception e) {
                    // When building fails, the task is discarded and the duration and chapters are
                    // still cleared, so that time is never queued.
                    LOG.e(e);
                    task = null;
                }
            }
            mDuration = 0;
            mChapters.clear();
        }
        if (task != null) {
            TaskMgr.getInstance().addTask(task);
            // With upload set, every pending task is uploaded, not only this one.
            if (upload) {
                TaskMgr.getInstance().uploadTasks();
            }
        }
    }

    /**
     * Includes the running span without pausing it: a total of 60000 plus 5000 ms since start
     * gives 65000.
     */
    public synchronized long getFinalReadDuration() {
        long running = mStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - mStartTime;
        return mTotalDuration + running;
    }
}
