/*
 * Result type for task-info requests, holding one Task object.
 */
package i9;

public class ReadTaskInfo {

    public Task task;

    public static class Task {
    }
}
