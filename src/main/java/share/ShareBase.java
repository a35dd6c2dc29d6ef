/*
 * Abstract base whose subclasses must react when a login finishes.
 */
package share;

public abstract class ShareBase {

    public abstract void onLoginFinish();
}
