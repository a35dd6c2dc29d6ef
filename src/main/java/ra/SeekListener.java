/*
 * Callback interface that reports a chosen PageEvent together with an integer type.
 */
package ra;

import pageevent.PageEvent;

public interface SeekListener {

    void onItemSelected(PageEvent item, int type);
}
