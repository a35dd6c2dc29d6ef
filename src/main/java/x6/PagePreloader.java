/*
 * Mutable page preload counts: one page forward, one backward.
 */
package x6;

public class PagePreloader {

    public static int forwardCount = 1;
    public static int backwardCount = 1;
}
