package x6;

/**
 * How many pages the reader lays out ahead of (forward) and behind (backward) the page shown: more
 * for an online book without its catalog yet, one each way otherwise.
 */
public class PagePreloader {

    public static int forwardCount = 1;
    public static int backwardCount = 1;
}
