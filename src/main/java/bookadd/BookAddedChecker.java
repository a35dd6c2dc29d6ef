package bookadd;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 自己会提示“已加入书架”的地方（如书城页）加书时先登记书号，书架就不再重复提示
 */
public class BookAddedChecker {

    private static final Set<Integer> sSilentBooks = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    public static void markSilent(int bookId) {
        sSilentBooks.add(bookId);
    }

    /**
     * 这本书的加入提示已由别处给出（查过一次即清掉）
     */
    public static boolean shouldSkipToast(int bookId) {
        return sSilentBooks.remove(bookId);
    }
}
