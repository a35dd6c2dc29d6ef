package task;

import android.content.Context;

import com.torbedor.iReader.task.TaskMgr;

import java.util.ArrayList;
import java.util.List;

import common.UsageCallback;

/**
 * 进书架时要记的使用任务：先排队，commit 时一起记下并交给任务服务器
 */
public class TaskManager {

    private static final TaskManager sInstance = new TaskManager();

    private final List<Object[]> mPending = new ArrayList<>();

    public static TaskManager getInstance() {
        return sInstance;
    }

    /**
     * @param oldUser "Y" 升级后的老用户第一次进来，"N" 其他
     */
    public synchronized void startTask(Context context, UsageCallback callback, String oldUser) {
        mPending.add(new Object[]{context, callback, oldUser});
    }

    public void commit() {
        List<Object[]> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Object[] task : tasks) {
            ((UsageCallback) task[1]).onUsage((Context) task[0], (String) task[2]);
        }
        TaskMgr.getInstance().uploadTasks();
    }
}
