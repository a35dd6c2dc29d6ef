/*
 * Runs one HTTP file download on its own background thread with OkHttp, writing into a .tmp file
 * beside the target and renaming it into place at the end. start does nothing until init has set
 * the download info. start, pause, cancel and finish change the status in the shared DOWNLOAD_INFO
 * under the object's lock, while the worker checks the volatile stop flag and its own thread
 * identity to notice that it was stopped or replaced. Every listener callback is posted to the
 * main looper. A partial .tmp file is resumed with an HTTP Range request when resume is on and the
 * server answers 206.
 */
package com.torbedor.iReader.core.download;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Download {

    /**
     * Callbacks arrive on the main thread; onRecv and onUpdate receive the live DOWNLOAD_INFO and
     * do nothing by default.
     */
    public interface DownloadListener {
        default void onRecv(DOWNLOAD_INFO downloadInfo) {
        }

        default void onUpdate(DOWNLOAD_INFO downloadInfo) {
        }

        void onPause();

        void onCancel();

        void onError(String msg);

        void onFinish();
    }

    /**
     * One OkHttp client shared by every Download, so connections are pooled across instances.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Main-looper handler that delivers every listener callback on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Protected so a subclass can replace it after init, as long as it is set before start.
     */
    protected DOWNLOAD_INFO mDownloadInfo;
    private boolean mOverwrite;
    private boolean mResume;
    /**
     * Set by pause and cancel; the worker reads it after each chunk and stops.
     */
    private volatile boolean mStopped;
    /**
     * Identity of the current worker; a worker that no longer matches stops writing and reporting.
     */
    private volatile Thread mThread;
    /**
     * Copy-on-write, so listeners can be added from any thread while the main thread iterates; a
     * listener added twice is called twice.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();

    public void init(String url, String filePath, int fileTotalSize, boolean overwrite) {
        // Resume defaults to true, so an existing .tmp file is continued.
        init(url, filePath, fileTotalSize, overwrite, true);
    }

    /**
     * Replaces the download info with a fresh one in STATUS_NONE, which drops progress and status
     * from any earlier run.
     */
    public void init(String url, String filePath, int fileTotalSize, boolean overwrite, boolean resume) {
        mDownloadInfo = new DOWNLOAD_INFO(url, filePath, fileTotalSize);
        mOverwrite = overwrite;
        mResume = resume;
    }

    public void addDownloadListener(DownloadListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public DOWNLOAD_INFO getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * Precondition: init has run, since mDownloadInfo is read directly.
     */
    public synchronized boolean isRunning() {
        return mDownloadInfo.downloadStatus == DOWNLOAD_INFO.STATUS_RUNNING;
    }

    public synchronized void start() {
        // Ignored while running or after finishing; a paused, failed or cancelled download starts
        // again from here.
        if (mDownloadInfo == null || isRunning() || mDownloadInfo.downloadStatus == DOWNLOAD_INFO.STATUS_FINISH) {
            return;
        }
        File target = new File(mDownloadInfo.filePathName);
        // An existing target counts as done unless overwrite is set. The sizes come from the file,
        // so a 2048-byte file gives a current and total size of 2048, and finish is reported
        // without any network call.
        if (target.exists() && !mOverwrite) {
            mDownloadInfo.fileCurrSize = (int) target.length();
            mDownloadInfo.fileTotalSize = mDownloadInfo.fileCurrSize;
            finish();
            return;
        }
        // The stop flag is cleared before the new worker starts so that it does not exit at once.
        // Each start creates a new thread, and an older worker that is still reading sees that
        // mThread no longer points to it and quits.
        mStopped = false;
        mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "Download");
        mThread.start();
    }

    /**
     * Only a running download pauses; the worker returns at its next read and leaves the .tmp file
     * for a later resume.
     */
    public synchronized void pause() {
        if (isRunning()) {
            mStopped = true;
            mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_PAUSE;
            post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : mListeners) {
                        listener.onPause();
                    }
                }
            });
        }
    }

    /**
     * Works in any status: it resets to STATUS_NONE and deletes the .tmp file, so the next start
     * downloads from byte zero.
     */
    public synchronized void cancel() {
        mStopped = true;
        mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_NONE;
        new File(DOWNLOAD_INFO.createTmpPathName(mDownloadInfo.filePathName)).delete();
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : mListeners) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Also called by start when the target already exists; onFinished runs before the listeners,
     * on the main thread.
     */
    public synchronized void finish() {
        mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_FINISH;
        post(new Runnable() {
            @Override
            public void run() {
                onFinished();
                for (DownloadListener listener : mListeners) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Hook for subclasses, run on the main thread just before each listener's onFinish.
     */
    protected void onFinished() {
    }

    private void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * The same DOWNLOAD_INFO object is posted, not a snapshot, so listeners see whatever values it
     * holds when the runnable runs.
     */
    private void notifyProgress() {
        final DOWNLOAD_INFO info = mDownloadInfo;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : mListeners) {
                    listener.onRecv(info);
                    listener.onUpdate(info);
                }
            }
        });
    }

    private void fail(final String msg) {
        synchronized (this) {
            // A worker that was paused, cancelled or replaced by a newer start reports no error,
            // so a stopped download never ends in STATUS_ERROR.
            if (mStopped || mThread != Thread.currentThread()) {
                return;
            }
            mDownloadInfo.downloadStatus = DOWNLOAD_INFO.STATUS_ERROR;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : mListeners) {
                    listener.onError(msg);
                }
            }
        });
    }

    /**
     * Runs on the worker thread: it creates the folder, picks the resume offset, sends the
     * request, streams into .tmp, then replaces the target and reports finish.
     */
    private void download() {
        File tmp = new File(DOWNLOAD_INFO.createTmpPathName(mDownloadInfo.filePathName));
        File parent = tmp.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The offset is the size of the existing .tmp only when resume is on; a 5000-byte .tmp
        // sends Range bytes=5000-.
        long done = mResume && tmp.exists() ? tmp.length() : 0;
        Request.Builder builder = new Request.Builder().url(mDownloadInfo.url);
        if (done > 0) {
            builder.header("Range", "bytes=" + done + "-");
        }
        Response response = null;
        try {
            response = CLIENT.newCall(builder.build()).execute();
            // Any non-2xx reply ends in an error, including a refused range.
            if (!response.isSuccessful()) {
                fail("HTTP " + response.code());
                return;
            }
            ResponseBody body = response.body();
            // The file is appended only when the server honoured the range with 206. A 200 carries
            // the whole file, so the offset goes back to 0 and the .tmp is overwritten.
            boolean append = done > 0 && response.code() == 206;
            if (!append) {
                done = 0;
            }
            // contentLength is -1 when unknown, and the total then keeps its earlier value. With a
            // 206 the body is only the remainder, so 5000 bytes done plus 15000 in the body gives
            // a total of 20000.
            long length = body.contentLength();
            if (length > 0) {
                mDownloadInfo.fileTotalSize = (int) (done + length);
            }
            mDownloadInfo.fileCurrSize = (int) done;
            InputStream in = body.byteStream();
            FileOutputStream out = new FileOutputStream(tmp, append);
            try {
                byte[] buffer = new byte[8192];
                long lastNotify = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Pause, cancel or a newer start end this worker quietly; the finally blocks
                    // close the file and the response.
                    if (mStopped || mThread != Thread.currentThread()) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    mDownloadInfo.fileCurrSize += read;
                    long now = System.currentTimeMillis();
                    // Progress is posted at most about every 300 ms so the main thread is not
                    // flooded; the notify after the rename reports the final values.
                    if (now - lastNotify > 300) {
                        lastNotify = now;
                        notifyProgress();
                    }
                }
            } finally {
                out.close();
            }
            // With no known length, the bytes received become the total.
            if (mDownloadInfo.fileTotalSize <= 0) {
                mDownloadInfo.fileTotalSize = mDownloadInfo.fileCurrSize;
            }
            File target = new File(mDownloadInfo.filePathName);
            if (target.exists()) {
                target.delete();
            }
            // A failed rename is reported as an error and leaves the .tmp file in place.
            if (!tmp.renameTo(target)) {
                fail("rename failed");
                return;
            }
            notifyProgress();
            finish();
        } catch (Exception e) {
            LOG.e(e);
            fail(String.valueOf(e.getMessage()));
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
