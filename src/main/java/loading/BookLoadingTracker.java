/*
 * Keeps a process-wide synchronized set of book ids marked as loading. setLoading(id, true) adds
 * the id, and a repeated add keeps a single entry; setLoading(id, false) removes it.
 */
package loading;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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
