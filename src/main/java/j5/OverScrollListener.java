/*
 * Callbacks fired on overscroll at the bottom and at the top.
 */
package j5;

public interface OverScrollListener {
    void onOverScrollBottom();

    void onOverScrollTop();
}
