package t7;

import java.util.ArrayDeque;

/**
 * The queue of the network-diagnose AsyncTask's serial executor: runnables taken from either end.
 */
public class TaskDeque<T> extends ArrayDeque<T> {

    public TaskDeque(int capacity) {
        super(capacity);
    }
}
