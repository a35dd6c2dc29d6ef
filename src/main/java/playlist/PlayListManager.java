/*
 * A singleton that keeps a list of chapter ids and answers membership queries under the instance
 * lock.
 */
package playlist;

import java.util.ArrayList;
import java.util.List;

public class PlayListManager {

    private static final PlayListManager sInstance = new PlayListManager();

    private final List<Integer> chapterIds = new ArrayList<>();

    public static PlayListManager getInstance() {
        return sInstance;
    }

    public synchronized boolean contains(int chapterId) {
        // The int is boxed, so the list is searched by value.
        return chapterIds.contains(chapterId);
    }
}
