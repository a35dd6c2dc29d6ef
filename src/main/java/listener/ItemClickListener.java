package listener;

/**
 * Hears a row of the chapter list tapped or held.
 */
public interface ItemClickListener {

    void onClick(int position);

    void onLongClick(int position);
}
