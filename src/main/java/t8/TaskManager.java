/*
 * Holds an ordered list of timed TwsContent segments and, as playback positions arrive, finds the
 * segment being played and reports it to a TwsTaskCallback. When playback reaches the last segment
 * or passes its end, it asks the callback for more. If nothing comes back, it sets needMoreContent
 * and reports the task as empty. stop makes position updates ignored until content is added, or a
 * refresh, reset or load from the last segment clears the flag.
 */
package t8;

import com.torbedor.iReader.Plug.Tts.LoadDirction;

import java.util.ArrayList;
import java.util.List;

import w8.TwsTaskCallback;

public class TaskManager {

    /**
     * Segments in the order added, possibly spanning chapters; list access is synchronized on this
     * object.
     */
    private final List<TwsContent> contents = new ArrayList<>();
    private TwsTaskCallback callback;
    /**
     * Last segment matched by onPlayPosition; getPendingList starts from it.
     */
    private TwsContent current;
    /**
     * Stored by setChapter; onPlayPosition matches against its own chapterId argument instead.
     */
    private int chapterId = -1;
    /**
     * Set when a request for more content returned nothing; cleared when content is added or
     * another load is requested.
     */
    private boolean needMoreContent;
    private boolean stopped;

    public void setCallback(TwsTaskCallback callback) {
        this.callback = callback;
    }

    public synchronized void addContents(List<TwsContent> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        contents.addAll(list);
        stopped = false;
        needMoreContent = false;
    }

    public synchronized List<TwsContent> getPendingList() {
        // indexOf compares by equals, which TwsContent does not override, so matching is by
        // identity. A current not in the list gives -1, which is clamped to 0, so the whole list
        // is returned. With 5 segments and current third, the last 3 are returned.
        int from = current == null ? 0 : Math.max(0, contents.indexOf(current));
        // Returns a copy, so callers can iterate it while the list changes.
        return new ArrayList<>(contents.subList(from, contents.size()));
    }

    public void setChapter(int chapterId) {
        this.chapterId = chapterId;
    }

    public void onPlayPosition(int position, int chapterId) {
        // When stopped or without a callback, positions are ignored entirely, including the checks
        // for more content.
        if (stopped || callback == null) {
            return;
        }
        TwsContent hit = null;
        TwsContent last = null;
        // Only the scan and the read of the last element hold the lock; the callbacks below run
        // after it is released.
        synchronized (this) {
            for (TwsContent content : contents) {
                // A match needs the same chapter, with start inclusive and end exclusive. With
                // segments 0-5000 and 5000-9000, position 5000 hits the second.
                if (content.chapterId == chapterId && position >= content.startTime && position < content.endTime) {
                    hit = content;
                    break;
                }
            }
            if (!contents.isEmpty()) {
                last = contents.get(contents.size() - 1);
            }
        }
        if (hit != null) {
            current = hit;
            callback.onTtsProgress(hit, position);
            // Reaching the final segment already requests the next content while it plays.
            if (hit == last) {
                requestMore(last);
            }
        } else if (last != null && last.chapterId == chapterId && position >= last.endTime) {
            requestMore(last);
        } else if (last == null) {
            callback.onNeedChapterData(chapterId);
        }
    }

    private void requestMore(TwsContent last) {
        // Only whether the result is empty is used; this method does not add the returned segments
        // to contents.
        List<TwsContent> more = callback.onNeedMoreContent(LoadDirction.next, last);
        if (more == null || more.isEmpty()) {
            needMoreContent = true;
            callback.onTaskIsEmpty(last, 0, 0);
        }
    }

    public boolean isNeedMoreFromLast() {
        return needMoreContent;
    }

    public void setNeedMoreContent(boolean need) {
        needMoreContent = need;
    }

    public void needMoreContentFromLast() {
        TwsContent last;
        synchronized (this) {
            last = contents.isEmpty() ? null : contents.get(contents.size() - 1);
        }
        needMoreContent = false;
        stopped = false;
        if (callback != null) {
            // An empty list asks with next_here and a null segment; otherwise it asks with next
            // after the last segment.
            callback.onNeedMoreContent(last == null ? LoadDirction.next_here : LoadDirction.next, last);
        }
    }

    public void refresh() {
        stopped = false;
        if (callback != null) {
            // Unlike needMoreContentFromLast, this requests with next_here and no anchor segment,
            // leaving the existing list in place.
            callback.onNeedMoreContent(LoadDirction.next_here, null);
        }
    }

    public synchronized void resetTasks() {
        contents.clear();
        current = null;
        needMoreContent = false;
        stopped = false;
        if (callback != null) {
            // Only resetTasks calls onReset; clearTasks empties the list silently and keeps the
            // stopped and needMoreContent flags.
            callback.onReset();
        }
    }

    public synchronized void clearTasks() {
        contents.clear();
        current = null;
    }

    public void stop() {
        // Takes effect at the next onPlayPosition call; the list and current segment are kept.
        stopped = true;
    }
}
