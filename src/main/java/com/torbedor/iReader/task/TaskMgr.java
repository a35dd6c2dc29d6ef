/*
 * Keeps a queue of task JSON objects, stored as one JSON array string in SPHelperTemp, and uploads
 * the whole queue to the task-upload URL. addTask appends a task and, for read tasks, adds the
 * duration in seconds to ReadTimeDataSource's pendingDuration. uploadTasks takes a snapshot of the
 * queue and posts it, with mUploading allowing one upload at a time. On a success reply,
 * onUploaded removes the uploaded leading entries and moves pending read time into the day's
 * total. Tasks added while an upload is running stay queued, because only the uploaded prefix is
 * removed.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;

import http.HttpEventListener;
import http.HttpTask;

import java.util.HashMap;
import java.util.Map;

import app.readtime.ReadTimeDataSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskMgr {

    public static final int FEATURE_ADD_BOOKSHELF = 3;

    private static final String KEY_PENDING_TASKS = "task_mgr_pending_tasks";

    private static volatile TaskMgr sInstance;

    /**
     * Guarded by this object's lock. It is set when a post starts and cleared on event 5 or 0, so
     * overlapping uploadTasks calls return early.
     */
    private boolean mUploading;

    private TaskMgr() {
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is created and other
     * threads see it fully built.
     */
    public static TaskMgr getInstance() {
        if (sInstance == null) {
            synchronized (TaskMgr.class) {
                if (sInstance == null) {
                    sInstance = new TaskMgr();
                }
            }
        }
        return sInstance;
    }

    /**
     * A missing key gives an empty array. Stored text that does not parse is logged and treated as
     * empty, so the next write replaces it.
     */
    private JSONArray readPending() {
        try {
            return new JSONArray(SPHelperTemp.getInstance().getString(KEY_PENDING_TASKS, "[]"));
        } catch (Exception e) {
            LOG.e(e);
            return new JSONArray();
        }
    }

    /**
     * Reads, changes and writes the stored array under the lock, so concurrent adds and the
     * trimming in onUploaded don't overwrite each other.
     */
    synchronized void addTask(JSONObject task) {
        JSONArray pending = readPending();
        pending.put(task);
        SPHelperTemp.getInstance().setString(KEY_PENDING_TASKS, pending.toString());
        // a read the server has not yet been sent counts in the day's read time meanwhile
        if ("read".equals(task.optString("type"))) {
            // Milliseconds are divided by 1000 and truncated, so 59999 ms adds 59 seconds.
            ReadTimeDataSource.getInstance().pendingDuration.addAndGet((int) (task.optLong("duration") / 1000));
        }
    }

    /**
     * Feature tasks carry no duration and no read type, so they never change pending read time.
     */
    public void addFeatureTask(int featureId) {
        try {
            JSONObject task = new JSONObject();
            task.put("type", "feature");
            task.put("feature_id", featureId);
            task.put("ts", System.currentTimeMillis());
            addTask(task);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void uploadTasks() {
        final JSONArray tasks;
        synchronized (this) {
            if (mUploading) {
                return;
            }
            // The snapshot is taken under the lock; its length later tells onUploaded how many
            // leading entries were sent.
            tasks = readPending();
            if (tasks.length() == 0) {
                return;
            }
            mUploading = true;
        }
        HttpTask httpTask = new HttpTask(new HttpEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                switch (event) {
                    // Event 5 passes the data to onUploaded as the response text. Event 0 only
                    // clears the flag and leaves the queue unchanged, so a later call sends it
                    // again.
                    case 5:
                        onUploaded(tasks.length(), (String) data);
                        break;
                    case 0:
                        synchronized (TaskMgr.this) {
                            mUploading = false;
                        }
                        break;
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        params.put("tasks", tasks.toString());
        httpTask.post(URL.appendURLParamNoSign(URL.URL_TASK_UPLOAD), params);
    }

    private synchronized void onUploaded(int count, String response) {
        mUploading = false;
        try {
            // Any code other than 0, or a missing code read as -1, keeps the queue and pending
            // time as they are; mUploading is already cleared so a retry can start.
            if (new JSONObject(response).optInt("code", -1) != 0) {
                return;
            }
            JSONArray pending = readPending();
            JSONArray rest = new JSONArray();
            // Only entries after the uploaded prefix are kept: with 3 sent and 5 now stored,
            // indexes 3 and 4 remain.
            for (int i = count; i < pending.length(); i++) {
                rest.put(pending.get(i));
            }
            SPHelperTemp.getInstance().setString(KEY_PENDING_TASKS, rest.toString());
            // the server has it now: the read time sent moves into the day's read time it keeps
            ReadTimeDataSource readTime = ReadTimeDataSource.getInstance();
            // Locking on the data source keeps the total update and the pending reset together for
            // other code that locks the same object.
            synchronized (readTime) {
                readTime.updateReadTimes(readTime.getReadTimeBean().getCurReadTotalTime(), readTime.totalReadTime);
                readTime.resetPendingDuration();
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
