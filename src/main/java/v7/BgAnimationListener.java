/*
 * Receives an animation status as a bare int, with no codes defined in this interface.
 */
package v7;

public interface BgAnimationListener {
    void onAnimationStatus(int status);
}
