/*
 * Deletes the cache file that PATH derives from a book path; a null path is ignored.
 */
package filecache;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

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
