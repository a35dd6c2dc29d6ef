// Stand-in for the telrono ad SDK's scheduler; holds the task type that the SDK posts.
package com.telrono.advlib.__remote__.core.support.util;

public class Scheduler {
    public abstract static class Task implements Runnable {
        public abstract void Run();

        @Override
        public void run() {
            Run();
        }
    }
}
