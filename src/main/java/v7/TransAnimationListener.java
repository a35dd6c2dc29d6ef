/*
 * Callback that reports an animation's integer status code to the implementer.
 */
package v7;

public interface TransAnimationListener {
    void onAnimationStatus(int status);
}
