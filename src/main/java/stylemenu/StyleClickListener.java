/*
 * Adapts SeekListener selections to onStyleClick, turning the selected PageEvent's key into a
 * StyleSummary through StyleSummary.of.
 */
package stylemenu;

import n8.StyleSummary;
import pageevent.PageEvent;
import ra.SeekListener;

public abstract class StyleClickListener implements SeekListener {

    public abstract void onStyleClick(StyleSummary style, int type);

    @Override
    public void onItemSelected(PageEvent item, int type) {
        // A missing item or key still notifies the subclass, with a null style, so implementations
        // must accept null.
        if (item == null || item.key == null) {
            onStyleClick(null, type);
            return;
        }
        onStyleClick(StyleSummary.of(item.key), type);
    }
}
