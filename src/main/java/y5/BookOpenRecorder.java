/*
 * Singleton holding a set of loaded paths under its own lock. A null path is never treated as
 * loaded.
 */
package y5;

import java.util.HashSet;
import java.util.Set;

public class BookOpenRecorder {

    private static final BookOpenRecorder INSTANCE = new BookOpenRecorder();

    private final Set<String> mLoaded = new HashSet<>();

    public static BookOpenRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isLoaded(String path) {
        return path != null && mLoaded.contains(path);
    }
}
