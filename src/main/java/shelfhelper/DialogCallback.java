/*
 * Single-method callback, called once a dialog has finished.
 */
package shelfhelper;

public interface DialogCallback {
    void onDialogDone();
}
