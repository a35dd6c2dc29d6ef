package readtask;

/**
 * A reading task (read so long to earn a reward).
 */
public class ReadTask {

    /**
     * Hears the task's progress.
     */
    public interface Callback {
        void onProgress(int seconds);
    }
}
