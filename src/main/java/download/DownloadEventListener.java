package download;

/**
 * Progress of a chapter pack download.
 */
public class DownloadEventListener {

    /**
     * How far a download is: chapters done of all.
     */
    public static class Progress {
        public int done;
        public int total;
    }

    /**
     * Hears a download's progress; finished is true once every chapter is in.
     */
    public interface ProgressListener {
        void onEventProgress(Progress progress, boolean finished);
    }
}
