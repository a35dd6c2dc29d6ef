/*
 * Holds a done/total counter pair and the listener that receives it along with a finished flag.
 */
package download;

public class DownloadEventListener {

    public static class Progress {
        public int done;
        public int total;
    }

    public interface ProgressListener {
        void onEventProgress(Progress progress, boolean finished);
    }
}
