package filecache;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * The layout cache of the books: remove drops a book's cache.
 */
public class FileCache {

    private static final FileCache INSTANCE = new FileCache();

    public static FileCache getInstance() {
        return INSTANCE;
    }

    public void remove(String bookPath) {
        if (bookPath != null) {
            FILE.delete(PATH.getBookCachePathName(bookPath));
        }
    }
}
