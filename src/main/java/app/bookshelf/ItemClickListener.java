/*
 * Callback for a view action at a position, with mode constants 0 and 1.
 */
package app.bookshelf;

import android.view.View;

public interface ItemClickListener {
    int MODE_SINGLE = 0;
    int MODE_MULTI = 1;

    void onViewAction(View view, int position, int mode);
}
