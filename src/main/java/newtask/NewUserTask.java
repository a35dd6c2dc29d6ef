/*
 * Holds TaskInfo, a plain record of one task's id, title, status, progress and amount.
 */
package newtask;

public class NewUserTask {

    public static class TaskInfo {
        public int taskId;
        public String title;
        public int status;
        public int[] progress;
        public int amount;
    }
}
