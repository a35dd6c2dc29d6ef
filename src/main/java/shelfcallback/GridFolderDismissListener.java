/*
 * Callback invoked on dismissal, passing the listener an integer type code.
 */
package shelfcallback;

public interface GridFolderDismissListener {
    void onDismiss(int type);
}
