/*
 * Click and long-click callbacks, each keyed by the item's position.
 */
package listener;

public interface ItemClickListener {

    void onClick(int position);

    void onLongClick(int position);
}
