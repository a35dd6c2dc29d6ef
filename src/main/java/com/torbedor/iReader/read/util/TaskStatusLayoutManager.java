/*
 * Shows or hides the reading-task status bar. The bar is visible only when the closed flag in
 * SPHelper is unset and ReadTaskManager has a task under "reading_task". showTaskList separately
 * toggles every child after the first.
 */
package com.torbedor.iReader.read.util;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class TaskStatusLayoutManager {

    public static final Companion Companion = new Companion();

    public static class Companion {
        /**
         * The preference key read by isClosed. When it is unset it counts as false, so the bar is
         * not treated as closed.
         */
        private static final String KEY_CLOSED = "task_status_layout_closed";

        public boolean isClosed() {
            return SPHelper.getInstance().getBoolean(KEY_CLOSED, false);
        }

        public boolean isTaskCompleted() {
            ReadGoldTask task = ReadTaskManager.getInstance().getTask("reading_task");
            return task != null && task.isCompleted();
        }
    }

    private final ViewGroup mReadTaskStatus;

    public TaskStatusLayoutManager(BaseFragment fragment, ViewGroup readTaskStatus) {
        mReadTaskStatus = readTaskStatus;
    }

    public ViewGroup getMReadTaskStatus() {
        return mReadTaskStatus;
    }

    public void init() {
        initTaskTop(true);
    }

    public void initTaskTop(boolean refresh) {
        if (mReadTaskStatus == null) {
            return;
        }
        // Visibility depends only on the closed flag and on whether the task exists, so a
        // completed task still leaves the bar visible.
        boolean show = !Companion.isClosed() && ReadTaskManager.getInstance().getTask("reading_task") != null;
        mReadTaskStatus.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void refreshView(boolean completed) {
        initTaskTop(false);
    }

    public void showTaskList(boolean show) {
        if (mReadTaskStatus == null) {
            return;
        }
        // The loop starts at index 1, so child 0 keeps its visibility; with one child or none the
        // loop does nothing.
        for (int i = 1; i < mReadTaskStatus.getChildCount(); i++) {
            mReadTaskStatus.getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
