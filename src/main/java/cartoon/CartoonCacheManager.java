package cartoon;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

public class CartoonCacheManager {

    private static final CartoonCacheManager sInstance = new CartoonCacheManager();

    public static CartoonCacheManager getInstance() {
        return sInstance;
    }

    public void removeBook(String bookId) {
        if (bookId == null) {
            return;
        }
        FILE.deleteDirectorySafe(new File(PATH.getCartoonDir(bookId)));
    }

    public void deleteRecord(String bookId) {
        removeBook(bookId);
    }
}
