/*
 * Helpers for the task library's tests. server() starts the local server and clears two static
 * instances before returning the task server. await() polls a condition while draining the main
 * looper.
 */
package com.quadalio.tasklibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import app.task.FinishTaskPopWindow;

import bridge.ReadStorageManager;

import com.torbedor.iReader.ui.fragment.Pages;

import server.TasksPart;

public final class TaskWall {

    private TaskWall() {
    }

    public static TasksPart server() {
        Pages.startServer();
        FinishTaskPopWindow.instance = null;
        ReadStorageManager.instance = null;
        return TasksPart.current();
    }

    /**
     * Each round idles the main looper, checks the condition, then sleeps 20 ms. If the condition
     * is still false after 30 seconds, the test fails.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
