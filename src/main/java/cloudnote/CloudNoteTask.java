package cloudnote;

/**
 * A load of the cloud notes that is running; once cancelled its answer is dropped.
 */
public class CloudNoteTask {

    private volatile boolean mCancelled;

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
