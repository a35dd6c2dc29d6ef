/*
 * A static active flag guarded by the class lock. clear turns it off.
 */
package y8;

public class TtsCacheManager {

    private static boolean sActive;

    public static synchronized boolean isActive() {
        return sActive;
    }

    public static synchronized void clear() {
        sActive = false;
    }
}
