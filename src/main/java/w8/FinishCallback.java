package w8;

/**
 * Told when a job is over.
 */
public interface FinishCallback {

    void onFinish();
}
