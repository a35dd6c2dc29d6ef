/*
 * Mutable process-wide preload counts: one forward, one backward, at most four.
 */
package x6;

public class ChapterPreloader {

    public static int forwardCount = 1;
    public static int backwardCount = 1;
    public static int maxCount = 4;
}
