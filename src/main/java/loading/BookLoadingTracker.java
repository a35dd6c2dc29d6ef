package loading;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The books whose opening through a shelf command is under way, by book id; a failed request of
 * that command takes its book off again.
 */
public class BookLoadingTracker {

    private static final Set<Integer> sLoading = Collections.synchronizedSet(new HashSet<Integer>());

    public static void setLoading(int bookId, boolean loading) {
        if (loading) {
            sLoading.add(bookId);
        } else {
            sLoading.remove(bookId);
        }
    }
}
