/*
 * Contract for per-position selection, enablement and item count on a list.
 */
package app.bookshelf;

public interface ItemSelectable {
    void setSelected(int index, boolean select);

    int getItemCount();

    boolean isEnabledAt(int position);

    boolean isSelected(int position);
}
