/*
 * Contract for a popup that callers display through its single show method.
 */
package popup;

public interface ShelfPopup {
    void show();
}
