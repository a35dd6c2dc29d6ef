/*
 * ArrayDeque subclass that only adds a constructor taking an initial capacity, which is a starting
 * size, not a limit.
 */
package t7;

import java.util.ArrayDeque;

public class TaskDeque<T> extends ArrayDeque<T> {

    public TaskDeque(int capacity) {
        super(capacity);
    }
}
