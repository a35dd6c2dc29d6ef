/*
 * A plain TextView subclass that adds no behavior of its own.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.widget.TextView;

public class SimilarFloatView extends TextView {

    public SimilarFloatView(Context context) {
        super(context);
    }
}
