/*
 * Shares one set of chapter numbers across the process. Callers add and read chapters through the
 * public field, and onFeeFinished empties it.
 */
package h5;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ChapterCache {

    private static final ChapterCache INSTANCE = new ChapterCache();

    /**
     * The synchronized wrapper makes single calls thread-safe, but iterating over the set still
     * needs a lock on it.
     */
    public final Set<Integer> retryChapters = Collections.synchronizedSet(new HashSet<Integer>());

    public static ChapterCache getInstance() {
        return INSTANCE;
    }

    public void onFeeFinished() {
        retryChapters.clear();
    }
}
