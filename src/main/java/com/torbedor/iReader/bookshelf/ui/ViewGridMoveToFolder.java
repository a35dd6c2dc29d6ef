/*
 * A plain GridView subclass with the two-argument constructor that XML layout inflation calls.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ViewGridMoveToFolder extends GridView {

    public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
