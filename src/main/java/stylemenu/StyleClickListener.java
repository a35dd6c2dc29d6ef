package stylemenu;

import n8.StyleSummary;
import pageevent.PageEvent;
import ra.SeekListener;

/**
 * The reader's answer to a tap on a theme (type 1) or a spacing style (type 2) of the font window:
 * the window hands the item's PageEvent, the reader gets the StyleSummary of its key.
 */
public abstract class StyleClickListener implements SeekListener {

    public abstract void onStyleClick(StyleSummary style, int type);

    @Override
    public void onItemSelected(PageEvent item, int type) {
        if (item == null || item.key == null) {
            onStyleClick(null, type);
            return;
        }
        onStyleClick(StyleSummary.of(item.key), type);
    }
}
