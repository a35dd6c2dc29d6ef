package webwindow;

/**
 * A tap on the close mark of a web window.
 */
public interface OnCloseIconClickListener {

    void onCloseClick();
}
