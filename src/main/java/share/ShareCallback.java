/*
 * Receives whether a share went through; the default body ignores it.
 */
package share;

public class ShareCallback {

    public void onShareResult(boolean shared) {
    }
}
