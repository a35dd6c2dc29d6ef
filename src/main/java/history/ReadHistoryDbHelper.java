/*
 * Derives a reading history from the book table: each book with a positive read time and a
 * non-empty read position becomes a ReadHistoryInfo. Deleting an entry doesn't remove the book. It
 * sets the book's read time to 0, so the next query leaves the book out.
 */
package history;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryDbHelper {

    private static final ReadHistoryDbHelper sInstance = new ReadHistoryDbHelper();

    public static ReadHistoryDbHelper getInstance() {
        return sInstance;
    }

    public ArrayList<ReadHistoryInfo> getReadHistory() {
        ArrayList<ReadHistoryInfo> history = new ArrayList<>();
        // No sorting is done here, so the order, and getLastRead's first entry, follow what
        // queryALLBook returns.
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            // an added book has a read time too; only one the reader opened has a read position
            if (book.mReadTime > 0 && !TextUtils.isEmpty(book.mReadPosition)) {
                ReadHistoryInfo info = new ReadHistoryInfo();
                info.mBookId = book.mBookID;
                info.mBookName = book.mName;
                info.mPicUrl = book.mCoverPath;
                info.mResType = book.mType;
                info.mReadPosition = book.mReadPosition;
                info.mFilePath = book.mFile;
                history.add(info);
            }
        }
        return history;
    }

    public ReadHistoryInfo getLastRead() {
        ArrayList<ReadHistoryInfo> history = getReadHistory();
        // Returns null when no book qualifies, and builds the full list only to take its first
        // item.
        return history.isEmpty() ? null : history.get(0);
    }

    public void delete(List<ReadHistoryInfo> infos) {
        if (infos == null) {
            return;
        }
        for (ReadHistoryInfo info : infos) {
            // Only selected, non-null entries are looked up, by file path; a null book from the
            // lookup is skipped.
            BookItem book = info == null || !info.mSelect ? null : DBAdapter.getInstance().queryBook(info.mFilePath);
            if (book != null) {
                // A zero read time drops the book from the next getReadHistory while keeping the
                // book row and its read position.
                book.mReadTime = 0;
                DBAdapter.getInstance().updateBook(book);
            }
        }
    }
}
