package reading;

/**
 * Hears a TextPopup: shown, dismissed (by a tap outside or by its owner), or cancelled with the
 * back key.
 */
public interface TextPopupListener {

    void onShow();

    void onDismiss();

    void onCancel();
}
