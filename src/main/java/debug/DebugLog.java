/*
 * Logs messages at warning level and falls back to the DebugLog tag when the given tag is null or
 * empty.
 */
package debug;

import android.util.Log;

public class DebugLog {

    public static final String NEW_LINE = "\n";

    public static void log(String message, String tag) {
        Log.w(tag == null || tag.length() == 0 ? "DebugLog" : tag, message);
    }
}
