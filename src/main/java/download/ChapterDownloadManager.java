/*
 * Singleton that requests one DownloadManager2 chapter download per index in a pack's range and
 * passes the shared auto-download flag with each.
 */
package download;

import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import c6.DownloadManager2;

public class ChapterDownloadManager {
    private static final ChapterDownloadManager sInstance = new ChapterDownloadManager();

    private boolean mAutoDownload = true;

    public static ChapterDownloadManager getInstance() {
        return sInstance;
    }

    public void setAutoDownload(boolean autoDownload) {
        mAutoDownload = autoDownload;
    }

    public void downloadChapters(BookCatalog catalog, int source, ChapPackFeeInfo pack) {
        if (catalog == null || pack == null) {
            return;
        }
        // An endIndex below startIndex shrinks the range to startIndex alone. For example, 5 to 3
        // downloads only chapter 5, while 5 to 8 downloads four chapters.
        int end = pack.endIndex < pack.startIndex ? pack.startIndex : pack.endIndex;
        for (int chapter = pack.startIndex; chapter <= end; chapter++) {
            DownloadManager2.getInstance().downloadChapter(catalog.bookId, chapter, null, mAutoDownload);
        }
    }
}
