/*
 * Downloads a cartoon book's free chapters that aren't stored yet, one at a time on a single
 * background thread, and tracks which chapters of each book are pending. downloadBook fetches the
 * chapter list and marks each chapter to fetch. It then writes that chapter's page images and
 * head.json into the chapter folder; a chapter counts as downloaded once head.json exists.
 * Progress and results are posted to the current activity when it is a BookContent. mDownloading
 * is shared between the worker and callers, so every access holds the instance lock.
 */
package h5;

import android.app.Activity;

import c5.CartoonHttp;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.LOG;

import i5.BookContent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadCenter {

    private static final DownloadCenter INSTANCE = new DownloadCenter();

    /**
     * With one worker thread, book requests queue up and chapters download strictly one after
     * another.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Maps a book id to the chapter ids still pending. An emptied set stays in the map until
     * refresh removes it.
     */
    private final Map<String, Set<Integer>> mDownloading = new HashMap<>();

    public static DownloadCenter getInstance() {
        return INSTANCE;
    }

    public synchronized int getDownloadingCount(String bookId) {
        Set<Integer> chapters = mDownloading.get(bookId);
        // Returns 0 for a book never queued or one whose set has emptied.
        return chapters == null ? 0 : chapters.size();
    }

    public synchronized void refresh(String bookId) {
        Set<Integer> chapters = mDownloading.get(bookId);
        // Only an empty set is dropped, so a book with chapters still pending keeps its entry.
        if (chapters != null && chapters.isEmpty()) {
            mDownloading.remove(bookId);
        }
    }

    public static boolean isDownloaded(String bookId, int paintId) {
        // head.json is written last in downloadChapter, so its presence marks a chapter whose
        // pages were all written.
        return new File(PATH.getPaintPath(bookId, String.valueOf(paintId)), "head.json").isFile();
    }

    public void downloadBook(final String bookId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = CartoonHttp.get("/cartoon/chapters", Collections.singletonMap("bid", bookId));
                    if (json.optInt("code", -1) != 0) {
                        return;
                    }
                    ParserPaints paints = ParserPaints.parse(bookId, json.getJSONObject("body"));
                    for (CartoonPaint paint : paints.getPaints()) {
                        // Fee chapters are skipped, and a chapter that already has head.json isn't
                        // fetched again.
                        if (!paint.isFee() && !isDownloaded(bookId, paint.mPaintId)) {
                            // The chapter is marked pending under the lock before its download
                            // starts, so getDownloadingCount counts it during the download.
                            synchronized (DownloadCenter.this) {
                                Set<Integer> chapters = mDownloading.get(bookId);
                                if (chapters == null) {
                                    mDownloading.put(bookId, chapters = new HashSet<>());
                                }
                                chapters.add(paint.mPaintId);
                            }
                            // This runs on the worker thread, so the loop waits for each chapter
                            // to finish before marking the next.
                            downloadChapter(bookId, paint.mPaintId);
                        }
                    }
                } catch (Exception e) {
                    // Only a failed chapter list or parse gets here, since downloadChapter catches
                    // its own errors. The rest of the book stops, and chapters already done stay
                    // on disk.
                    LOG.e(e);
                }
            }
        });
    }

    private void downloadChapter(String bookId, int paintId) {
        String dir = PATH.getPaintPath(bookId, String.valueOf(paintId));
        DOWNLOAD_INFO info = new DOWNLOAD_INFO("", dir, 0);
        // A running notice goes out before any network call, so the activity hears of the chapter
        // as soon as it starts.
        info.downloadStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        notifyProgress(bookId, paintId, info, false);
        try {
            Map<String, String> params = new HashMap<>();
            params.put("bid", bookId);
            params.put("cid", String.valueOf(paintId));
            JSONObject json = CartoonHttp.get("/cartoon/chapter", params);
            JSONObject body = json.getJSONObject("body");
            JSONArray pages = body.optJSONArray("pages");
            // An existing folder from an earlier attempt is reused, and its files are overwritten
            // because FileOutputStream truncates them.
            new File(dir).mkdirs();
            for (int i = 0; pages != null && i < pages.length(); i++) {
                // Pages are named from 1 in list order, so the third page becomes 3.img. A missing
                // pages array writes no images, but head.json is still written.
                write(new File(dir, (i + 1) + ".img"), CartoonHttp.bytes(pages.getJSONObject(i).optString("url")));
            }
            // Written after every page, so a failure part way leaves no head.json and isDownloaded
            // stays false for a later retry.
            write(new File(dir, "head.json"), body.toString().getBytes("UTF-8"));
            info.downloadStatus = DOWNLOAD_INFO.STATUS_FINISH;
            // The point count rises only for a finished chapter, never on the error path.
            PointManager.getInstance().addPoint(bookId);
        } catch (Exception e) {
            LOG.e(e);
            info.downloadStatus = DOWNLOAD_INFO.STATUS_ERROR;
        }
        // The chapter leaves the pending set on success and on error alike, before the final
        // notice, so getDownloadingCount already excludes it by then.
        synchronized (this) {
            Set<Integer> chapters = mDownloading.get(bookId);
            if (chapters != null) {
                chapters.remove(paintId);
            }
        }
        notifyProgress(bookId, paintId, info, true);
    }

    private static void write(File file, byte[] data) throws java.io.IOException {
        // try-with-resources closes the stream even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static void notifyProgress(String bookId, int paintId, DOWNLOAD_INFO info, final boolean finished) {
        final CartoonDownloadResult result = new CartoonDownloadResult(bookId, paintId, 0, null);
        result.mDOWNLOAD_INFO = info;
        // The activity is looked up when the task runs on the current handler, not when it is
        // posted.
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = APP.getCurrActivity();
                if (activity instanceof BookContent) {
                    // A chapter's end is progress too: one chapter fewer is downloading.
                    ((BookContent) activity).onDownloadProgress(result);
                    // Only the final notice also delivers onDownloadResult, after the progress
                    // call.
                    if (finished) {
                        ((BookContent) activity).onDownloadResult(result);
                    }
                }
            }
        });
    }
}
