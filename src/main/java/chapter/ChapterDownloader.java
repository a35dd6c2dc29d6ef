package chapter;

import c6.DownloadManager2;
import q9.ReceiveCallback;
import q9.ReceiveResult;

public class ChapterDownloader {

    public interface DownloadCallback {
        void onFinish(boolean ok);
    }

    private static final ChapterDownloader INSTANCE = new ChapterDownloader();

    public static ChapterDownloader getInstance() {
        return INSTANCE;
    }

    public void downloadChapters(int bookId, int startIndex, String bookPath, int endIndex) {
        downloadChapters(bookId, startIndex, bookPath, endIndex, null);
    }

    public void downloadChapters(final int bookId, final int startIndex, final String bookPath, final int endIndex,
            final DownloadCallback callback) {
        if (startIndex > endIndex) {
            if (callback != null) {
                callback.onFinish(true);
            }
            return;
        }
        DownloadManager2.getInstance().downloadChapter(bookId, startIndex, new ReceiveCallback() {
            @Override
            public void update(ReceiveResult result, boolean success, Object data) {
                if (success) {
                    downloadChapters(bookId, startIndex + 1, bookPath, endIndex, callback);
                } else if (callback != null) {
                    callback.onFinish(false);
                }
            }
        }, false);
    }
}
