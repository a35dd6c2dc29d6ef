/*
 * Its one method, release, has an empty body and does nothing.
 */
package readui;

public class AutoScrollHelper {

    public void release() {
    }
}
