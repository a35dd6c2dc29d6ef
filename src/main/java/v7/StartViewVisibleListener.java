/*
 * Callback that passes an integer status when a view's visibility changes.
 */
package v7;

public interface StartViewVisibleListener {
    void onVisibleChange(int status);
}
