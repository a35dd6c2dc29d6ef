/*
 * Queues Runnables by group and runs each group's queue on the main thread. postTask appends the
 * task and posts a drain; the first drain to run takes the whole list and runs it in order. So
 * postTask("g", a) followed by postTask("g", b) runs a then b once, and the second drain finds
 * nothing. trackGroup separately counts calls per group.
 */
package z3;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> groupCounts = new HashMap<>();
    private final Map<String, List<Runnable>> groupTasks = new HashMap<>();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void trackGroup(String group) {
        Integer count = groupCounts.get(group);
        groupCounts.put(group, count == null ? 1 : count + 1);
    }

    public synchronized void addTask(String group, Runnable task) {
        List<Runnable> tasks = groupTasks.get(group);
        if (tasks == null) {
            tasks = new ArrayList<>();
            groupTasks.put(group, tasks);
        }
        tasks.add(task);
    }

    public void postTask(final String group, Runnable task) {
        addTask(group, task);
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Runnable> tasks;
                synchronized (StatisticsManager.this) {
                    // The list is taken under the lock, but the tasks run outside it, so other
                    // threads can add to the group meanwhile without being blocked.
                    tasks = groupTasks.remove(group);
                }
                if (tasks != null) {
                    for (Runnable r : tasks) {
                        r.run();
                    }
                }
            }
        });
    }

    /**
     * Drops tasks that have not run yet. A drain that was already posted then finds null and does
     * nothing.
     */
    public synchronized void cancelTask(String group) {
        groupTasks.remove(group);
    }
}
