/*
 * Keeps cloud books in memory keyed by mBookId on one shared instance, with each method
 * synchronized on it. insertOrUpdate merges and replaceAll clears, then merges. getMaxUpdateTime
 * gives the latest update time held, and getAll returns a fresh list ordered newest update first.
 */
package q5;

import com.torbedor.iReader.cloud3.vo.CloudBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudBookStore {

    private static final CloudBookStore INSTANCE = new CloudBookStore();

    private final Map<Integer, CloudBook> mBooks = new LinkedHashMap<Integer, CloudBook>();

    public static CloudBookStore getInstance() {
        return INSTANCE;
    }

    public synchronized void insertOrUpdate(List<CloudBook> books) {
        for (CloudBook book : books) {
            // A book whose id is already present overwrites that entry in place.
            mBooks.put(book.mBookId, book);
        }
    }

    public synchronized void replaceAll(List<CloudBook> books) {
        // Clearing and refilling under the same lock means no other synchronized call sees a
        // half-replaced set.
        mBooks.clear();
        insertOrUpdate(books);
    }

    public synchronized void delete(CloudBook book) {
        mBooks.remove(book.mBookId);
    }

    public synchronized long getMaxUpdateTime() {
        // An empty store yields 0.
        long max = 0;
        for (CloudBook book : mBooks.values()) {
            max = Math.max(max, book.mUpdateTime);
        }
        return max;
    }

    public synchronized List<CloudBook> getAll() {
        List<CloudBook> books = new ArrayList<CloudBook>(mBooks.values());
        Collections.sort(books, new Comparator<CloudBook>() {
            @Override
            public int compare(CloudBook a, CloudBook b) {
                // Sorted descending by mUpdateTime; ties keep insertion order because the sort is
                // stable.
                return Long.compare(b.mUpdateTime, a.mUpdateTime);
            }
        });
        return books;
    }
}
