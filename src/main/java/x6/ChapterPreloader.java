package x6;

/**
 * How many chapters the reader fetches ahead of (forward) and behind (backward) the chapter shown,
 * and how many it keeps at most.
 */
public class ChapterPreloader {

    public static int forwardCount = 1;
    public static int backwardCount = 1;
    public static int maxCount = 4;
}
