package com.quadalio.tasklibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import app.task.FinishTaskPopWindow;
import app.task.StatsConfig;

import bridge.ReadStorageManager;

import server.LocalServer;
import server.TasksPart;

/** The task wall's addresses pointed at the local server, and waits for the background work. */
public final class TaskWall {

    private TaskWall() {
    }

    /** Starts the local server afresh, points the task wall at it and forgets the last test's pop-up. */
    public static TasksPart server() {
        LocalServer.start();
        LocalServer.reset();
        String base = LocalServer.baseUrl();
        StatsConfig.eventsUrl = base + TasksPart.EVENTS;
        StatsConfig.tokensUrl = base + TasksPart.TOKENS;
        StatsConfig.creditEventsUrl = base + TasksPart.CREDIT_EVENTS;
        FinishTaskPopWindow.instance = null;
        ReadStorageManager.instance = null;
        return TasksPart.current();
    }

    /** Runs the main looper until the condition holds (background threads post to it), 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
