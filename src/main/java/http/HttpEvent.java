/*
 * Base type for HTTP events, with integer codes for the event kinds and an error slot that holds a
 * Failure.
 */
package http;

public abstract class HttpEvent {

    public static final int EVENT_FAIL = 0;
    public static final int EVENT_STRING = 5;
    public static final int EVENT_BYTES = 6;
    public static final int EVENT_DOWNLOADED = 7;

    public Failure error;

    public static class Failure {
        public final String message;

        /**
         * The message lists every throwable in the cause chain, outermost first, one per line. The
         * self-cause check ends the walk when a throwable returns itself as its own cause.
         */
        public Failure(Throwable cause) {
            StringBuilder text = new StringBuilder();
            for (Throwable t = cause; t != null; t = t.getCause()) {
                text.append(t.toString()).append('\n');
                if (t.getCause() == t) break;
            }
            this.message = text.toString();
        }
    }
}
