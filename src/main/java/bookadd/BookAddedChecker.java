/*
 * Holds book ids whose "added" toast should be skipped once. shouldSkipToast removes the id it
 * checks, so a second check for the same book returns false.
 */
package bookadd;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BookAddedChecker {

    private static final Set<Integer> sSilentBooks = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    public static boolean shouldSkipToast(int bookId) {
        return sSilentBooks.remove(bookId);
    }
}
