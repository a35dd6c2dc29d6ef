package history;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.history.bean.ReadHistoryInfo;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

/**
 * 阅读记录：书架库里按最后阅读时间排，读过的书
 */
public class ReadHistoryDbHelper {

    private static final ReadHistoryDbHelper sInstance = new ReadHistoryDbHelper();

    public static ReadHistoryDbHelper getInstance() {
        return sInstance;
    }

    /**
     * 最近读的一本书；没读过书时为 null
     */
    public ReadHistoryInfo getLastRead() {
        ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
        for (BookItem book : books) {
            if (book.mReadTime > 0) {
                ReadHistoryInfo info = new ReadHistoryInfo();
                info.mBookId = book.mBookID;
                info.mBookName = book.mName;
                info.mPicUrl = book.mCoverPath;
                info.mResType = book.mType;
                info.mReadPosition = book.mReadPosition;
                return info;
            }
        }
        return null;
    }
}
