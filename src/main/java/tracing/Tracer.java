/*
 * Wraps android.os.Trace sections, naming each by the owner's simple class name and the step, such
 * as Foo#load; each begin must be matched by end on the same thread.
 */
package tracing;

import android.os.Trace;

public final class Tracer {

    public static void begin(Object owner, String step) {
        String name = (owner == null ? "" : owner.getClass().getSimpleName() + "#") + step;
        // Section names are limited to 127 characters.
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }

    public static void end() {
        Trace.endSection();
    }
}
