/*
 * Singleton that queues usage requests from startTask and replays them on commit, then asks
 * TaskMgr to upload tasks.
 */
package task;

import android.content.Context;

import com.torbedor.iReader.task.TaskMgr;

import java.util.ArrayList;
import java.util.List;

import common.UsageCallback;

public class TaskManager {

    private static final TaskManager sInstance = new TaskManager();

    private final List<Object[]> mPending = new ArrayList<>();

    public static TaskManager getInstance() {
        return sInstance;
    }

    public synchronized void startTask(Context context, UsageCallback callback, String oldUser) {
        // Context, callback and old user name are stored by position and cast back in commit.
        mPending.add(new Object[]{context, callback, oldUser});
    }

    public void commit() {
        List<Object[]> tasks;
        synchronized (this) {
            // The queue is copied and cleared under the lock, and callbacks run outside it, so a
            // callback that calls startTask is queued for the next commit.
            tasks = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Object[] task : tasks) {
            ((UsageCallback) task[1]).onUsage((Context) task[0], (String) task[2]);
        }
        // Runs even when nothing was queued.
        TaskMgr.getInstance().uploadTasks();
    }
}
