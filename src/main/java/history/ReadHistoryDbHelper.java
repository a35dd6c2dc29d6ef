package history;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读记录：书架库里按最后阅读时间排，读过的书
 */
public class ReadHistoryDbHelper {

    private static final ReadHistoryDbHelper sInstance = new ReadHistoryDbHelper();

    public static ReadHistoryDbHelper getInstance() {
        return sInstance;
    }

    /**
     * 读过的书（最后阅读时间大于 0），最近读的在前
     */
    public ArrayList<ReadHistoryInfo> getReadHistory() {
        ArrayList<ReadHistoryInfo> history = new ArrayList<>();
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            if (book.mReadTime > 0) {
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

    /**
     * 最近读的一本书；没读过书时为 null
     */
    public ReadHistoryInfo getLastRead() {
        ArrayList<ReadHistoryInfo> history = getReadHistory();
        return history.isEmpty() ? null : history.get(0);
    }

    /**
     * 把选中的（mSelect）从阅读记录里拿掉：清掉这些书的最后阅读时间
     */
    public void delete(List<ReadHistoryInfo> infos) {
        if (infos == null) {
            return;
        }
        for (ReadHistoryInfo info : infos) {
            BookItem book = info == null || !info.mSelect ? null : DBAdapter.getInstance().queryBook(info.mFilePath);
            if (book != null) {
                book.mReadTime = 0;
                DBAdapter.getInstance().updateBook(book);
            }
        }
    }
}
