package cache;

import com.torbedor.iReader.bookshelf.item.BookHolder;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BookHolderCache {

    private static final BookHolderCache sInstance = new BookHolderCache();

    private final ConcurrentHashMap<Long, BookHolder> mHolders = new ConcurrentHashMap<>();

    public static BookHolderCache getInstance() {
        return sInstance;
    }

    public int getCount() {
        return mHolders.size();
    }

    public ConcurrentHashMap<Long, BookHolder> getBookHolders() {
        return mHolders;
    }

    public void putAll(List<BookHolder> holders) {
        mHolders.clear();
        for (BookHolder holder : holders) {
            mHolders.put((long) holder.mID, holder);
        }
    }
}
