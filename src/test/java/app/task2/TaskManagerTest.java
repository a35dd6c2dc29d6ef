/*
 * Checks TaskManager's map of tasks keyed by id, using a minimal Task whose only state is a
 * running flag. It runs as plain JUnit, without Robolectric.
 */
package app.task2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class TaskManagerTest {

    /**
     * start sets the running flag, and pause and cancel clear it. Every other Task method does
     * nothing or returns null.
     */
    static class RunningTask implements Task {
        boolean running;

        public void start() { running = true; }
        public void pause() { running = false; }
        public void cancel() { running = false; }
        public boolean isRunning() { return running; }
        public void release() { }
        public void setProgress(int progress, int max) { }
        public void setParams(HashMap<String, String> params) { }
        public void setExtras(HashMap<String, Object> extras) { }
        public Object getValue(String key) { return null; }
    }

    @Test
    public void aTaskAddedUnderAnIdInUseReplacesTheOldOneInItsPlaceAndIsGoneOnceRemoved() {
        TaskManager manager = new TaskManager();
        manager.addTask(new TaskEntry("a", new RunningTask()));
        manager.addTask(new TaskEntry("b", new RunningTask()));
        RunningTask again = new RunningTask();
        // A second entry under a replaces the first one's task, yet a is still first in keySet. So
        // a replaced id keeps its place in the order, ahead of b.
        manager.addTask(new TaskEntry("a", again));
        assertSame(again, manager.getTask("a").getTask());
        assertSame("a", new ArrayList<>(manager.tasks.keySet()).get(0));

        manager.removeTask("a");
        assertNull(manager.getTask("a"));
    }
}
