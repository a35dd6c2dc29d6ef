/*
 * Callbacks for a popup being shown, dismissed, or cancelled.
 */
package reading;

public interface TextPopupListener {

    void onShow();

    void onDismiss();

    void onCancel();
}
