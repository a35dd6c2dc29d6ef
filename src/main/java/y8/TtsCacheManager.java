package y8;

/**
 * Whether the read-aloud's voice cache window is up (then the reader's page taps are not menus),
 * and its clearing when the book changes.
 */
public class TtsCacheManager {

    private static boolean sActive;

    public static synchronized void setActive(boolean active) {
        sActive = active;
    }

    public static synchronized boolean isActive() {
        return sActive;
    }

    public static synchronized void clear() {
        sActive = false;
    }
}
