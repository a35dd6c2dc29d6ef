/*
 * Wraps android.util.Log. Every logging method writes unconditionally. isDebug and its two aliases
 * only report whether the tag "Logger" is loggable at DEBUG, so callers that want gating must
 * check it themselves.
 */
package util;

import android.util.Log;

import java.util.Locale;

public class Logger {

    private static final String TAG = "Logger";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    /**
     * A null message becomes "null", and with no arguments the message is returned verbatim, so a
     * literal "%" is kept. A format error falls back to the raw message: ("%d items", 3) gives "3
     * items", but ("%d", "x") returns "%d". Locale.US keeps the number formatting the same on
     * every device locale.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(Locale.US, msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }

    public static void log(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    /**
     * d, i and e pass no arguments, so their messages are logged without formatting.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, format(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, format(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, format(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, format(msg));
    }

    public static void debug(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void info(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void error(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }
}
