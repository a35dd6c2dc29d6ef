/*
 * Single-method callback, called when an animation has finished.
 */
package shelflistener;

public interface AnimationEndCallback {
    void onAnimationEnd();
}
