/*
 * Singleton that hands chapter-pack downloads to DownloadManager3. It either passes the caller's
 * callback straight through or wraps it to count progress.
 */
package download;

import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import c6.DownloadManager3;
import q9.ReceiveCallback;
import q9.ReceiveResult;

public class ChapPackDownloadManager {

    private static final ChapPackDownloadManager INSTANCE = new ChapPackDownloadManager();

    public static ChapPackDownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(int type, String url, ChapPackFeeInfo feeInfo, ReceiveCallback callback, PageLoader.PageDataInfo pageDataInfo) {
        DownloadManager3.getInstance().downloadChapPack(type, url, feeInfo, callback, pageDataInfo);
    }

    public void download(int type, String url, final ChapPackFeeInfo feeInfo, final ReceiveCallback callback,
                         final DownloadEventListener.ProgressListener listener) {
        final DownloadEventListener.Progress progress = new DownloadEventListener.Progress();
        // Example: startIndex 3 and endIndex 7 give a total of 5. An endIndex of 0 or less gives a
        // total of 0, which marks the first successful update as finished.
        progress.total = feeInfo.endIndex > 0 ? feeInfo.endIndex - feeInfo.startIndex + 1 : 0;
        DownloadManager3.getInstance().downloadChapPack(type, url, feeInfo, new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {
                if (callback != null) {
                    callback.update(result, success, data);
                }
                if (listener != null) {
                    if (success) {
                        // Failed updates are still passed to the listener but do not advance done.
                        progress.done++;
                    }
                    // Finished is true only for a successful update, and only once done reaches
                    // total or when total is 0.
                    listener.onEventProgress(progress, success && (progress.total <= 0 || progress.done >= progress.total));
                }
            }
        }, null);
    }
}
