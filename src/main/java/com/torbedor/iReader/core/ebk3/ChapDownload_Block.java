/*
 * Downloads one chapter file to its chapter path with its own Download and maps that download's
 * finish and error events onto a ChapDownloadListener.
 */
package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;

public class ChapDownload_Block {

    private final String mUrl;
    private final String mChapPath;
    private final Download mDownload = new Download();
    private ChapDownloadListener mListener;

    public ChapDownload_Block(String url, String bookPath, String chapPath, int bookId, int chapId) {
        mUrl = url;
        mChapPath = chapPath;
    }

    public void setListener(ChapDownloadListener listener) {
        mListener = listener;
    }

    /**
     * onStart is called synchronously before the transfer starts. Overwrite true replaces an
     * existing chapter file, and resume false restarts any partial .tmp from zero. A total of 0
     * lets the response set the size.
     */
    public void start() {
        if (mListener != null) {
            mListener.onStart();
        }
        mDownload.init(mUrl, mChapPath, 0, true, false);
        mDownload.addDownloadListener(new Download.DownloadListener() {
            @Override
            public void onPause() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String msg) {
                if (mListener != null) {
                    mListener.onFail();
                }
            }

            @Override
            public void onFinish() {
                if (mListener != null) {
                    mListener.onSuccess();
                }
            }
        });
        mDownload.start();
    }

    public void cancel() {
        // Cancellation reaches the ChapDownloadListener as nothing at all, because the bridge
        // ignores onCancel and onPause.
        mDownload.cancel();
    }
}
