/*
 * Pairs an ID string with a Task; TaskManager uses the ID as its map key.
 */
package app.task2;

public class TaskEntry {
    public String id;
    public Task task;

    public TaskEntry(String id, Task task) {
        this.id = id;
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public String getId() {
        return id;
    }
}
