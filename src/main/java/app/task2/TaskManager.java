/*
 * Shared registry of TaskEntry objects keyed by ID and kept in insertion order. addTask and
 * removeTask lock on the manager, while getTask reads without the lock.
 */
package app.task2;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskManager {
    public Map<String, TaskEntry> tasks;
    public static TaskManager instance;

    public TaskManager() {
        initTasks();
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();

                }
            }
        }
        return instance;
    }

    /**
     * Called from the constructor, so tasks is non-null for every instance.
     */
    private void initTasks() {
        if (tasks == null) {
            // key -> taskId
            // value -> task
            tasks = new LinkedHashMap<>();
        }
    }

    public synchronized void addTask(TaskEntry taskEntry) {
        // A duplicate ID replaces the earlier entry but keeps its original place in iteration
        // order.
        tasks.put(taskEntry.getId(), taskEntry);
    }

    public synchronized void onTaskStopped(String taskId) {

    }

    public TaskEntry getTask(String taskId) {
        return tasks.get(taskId);
    }

    public synchronized void removeTask(String taskId) {
        tasks.remove(taskId);
    }
}
