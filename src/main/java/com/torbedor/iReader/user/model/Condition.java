/*
 * Holds the done and total counts of a task condition.
 */
package com.torbedor.iReader.user.model;

public class Condition {
    public int done_count;
    public int total_count;

    public int countDone() {
        return done_count;
    }

    public int countTotal() {
        return total_count;
    }
}
