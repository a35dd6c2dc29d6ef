package com.torbedor.iReader.user.model;

/**
 * What a welfare task asks for: how many times (e.g. reward videos watched) and how many are done.
 */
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
