package com.torbedor.iReader.read.util;

import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * 书架与阅读记录页顶部的阅读任务条：有阅读任务（ReadTaskManager 的 "reading_task"）时显示，用户关掉后不再显示。
 * 任务列表部分（布局的第二个子 View 起）可以单独收起。
 */
public class TaskStatusLayoutManager {

    public static final Companion Companion = new Companion();

    public static class Companion {
        private static final String KEY_CLOSED = "task_status_layout_closed";

        public boolean isClosed() {
            return SPHelper.getInstance().getBoolean(KEY_CLOSED, false);
        }

        public void setClosed(boolean closed) {
            SPHelper.getInstance().setBoolean(KEY_CLOSED, closed);
        }

        public boolean isTaskCompleted() {
            ReadGoldTask task = ReadTaskManager.getInstance().getTask("reading_task");
            return task != null && task.isCompleted();
        }
    }

    private final BaseFragment mFragment;
    private final ViewGroup mReadTaskStatus;

    public TaskStatusLayoutManager(BaseFragment fragment, ViewGroup readTaskStatus) {
        mFragment = fragment;
        mReadTaskStatus = readTaskStatus;
    }

    public ViewGroup getMReadTaskStatus() {
        return mReadTaskStatus;
    }

    public void init() {
        initTaskTop(true);
    }

    /**
     * 按是否有阅读任务、任务条是否被关掉决定任务条显示与否
     */
    public void initTaskTop(boolean refresh) {
        if (mReadTaskStatus == null) {
            return;
        }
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
        for (int i = 1; i < mReadTaskStatus.getChildCount(); i++) {
            mReadTaskStatus.getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
