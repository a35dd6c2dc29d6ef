/*
 * Listener interface whose implementers react to two argument-free signals, onFirst and onSecond.
 */
package app.support;

public interface Callback {
    void onFirst();
    void onSecond();
}
