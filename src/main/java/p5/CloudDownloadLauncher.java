/*
 * Starts, resumes or skips the download of a cloud book and reports to a DownloadListener2. If a
 * download already exists for the path, the manager handles it again and the book's status is
 * copied from it. If a bought book's file is already present, it is added to the shelf database
 * when missing and then opened. Otherwise any file at the path is deleted and a new download
 * starts; its finish and error states are posted through the given handler.
 */
package p5;

import android.os.Handler;
import android.widget.ImageView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import c6.DownloadManager2;

public class CloudDownloadLauncher {

    public interface DownloadListener2 {
        void onStateChanged(String filePath, boolean isSuccess);

        void onOpenBook(CloudBook book, ImageView cover);

        void onError(int retCode, String bookID);

        void onAlert(int alertStringID, CloudBook book);
    }

    public static void download(final CloudBook book, final Handler handler, ImageView cover,
                                final DownloadListener2 listener) {
        final String path = book.getFilePath();
        DownloadManager2 manager = DownloadManager2.getInstance();
        if (manager.getDownload(path) != null) {
            manager.handleDownload(path);
            book.mDownStatus = manager.getDownloadInfo(path).downloadStatus;
            listener.onStateChanged(path, false);
            return;
        }
        // a book bought (type not 0) whose file is here only needs its place on the shelf
        if (book.mResType != 0 && FILE.isExist(path)) {
            if (!manager.isBookAdded(path)) {
                BookItem item = new BookItem(path);
                item.mBookID = book.mBookId;
                item.mName = book.getBookName();
                item.mDownStatus = DOWNLOAD_INFO.STATUS_FINISH;
                DBAdapter.getInstance().insertBook(item);
            }
            book.mIsInBookShelf = true;
            listener.onOpenBook(book, cover);
            return;
        }
        // Any file at the path is removed first, so the download starts with nothing at that path.
        FILE.delete(path);
        manager.startDownload(book.mBookId, path, 0, book.getBookName(),
                CloudBookManager.fileUrl("/cloud/books/file", book.getBookId()), null);
        // This relies on startDownload having registered a download for this path, since the
        // result is used without a null check.
        Download download = manager.getDownload(path);
        book.mDownStatus = DOWNLOAD_INFO.STATUS_RUNNING;
        book.mIsInBookShelf = true;
        download.addDownloadListener(new Download.DownloadListener() {
            @Override
            public void onFinish() {
                done(true);
            }

            @Override
            public void onError(String msg) {
                // onError is called directly, while the state change goes through the handler, so
                // the two may reach the listener on different threads.
                listener.onError(DOWNLOAD_INFO.STATUS_ERROR, book.getBookId());
                done(false);
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onCancel() {
            }

            private void done(final boolean success) {
                // Posting delivers the final state on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(path, success);
                    }
                });
            }
        });
        // Called right after the download starts, before any download callback, with false because
        // nothing has finished yet.
        listener.onStateChanged(path, false);
    }
}
