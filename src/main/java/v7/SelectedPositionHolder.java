/*
 * Contract for an object that stores and exposes one selected integer position.
 */
package v7;

public interface SelectedPositionHolder {
    int getSelectedPosition();

    void setSelectedPosition(int selectedPosition);
}
