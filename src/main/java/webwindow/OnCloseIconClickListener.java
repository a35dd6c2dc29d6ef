/*
 * Callback with one method, called when a close icon is clicked.
 */
package webwindow;

public interface OnCloseIconClickListener {

    void onCloseClick();
}
