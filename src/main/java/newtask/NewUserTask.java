package newtask;

/**
 * The new user's reading task shown over the reader.
 */
public class NewUserTask {

    /**
     * The task: its id, title, state, progress (done, of) and reward.
     */
    public static class TaskInfo {
        public int taskId;
        public String title;
        public int status;
        public int[] progress;
        public int amount;
    }
}
