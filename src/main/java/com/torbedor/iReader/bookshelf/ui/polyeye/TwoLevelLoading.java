/*
 * A ProgressBar that starts hidden as GONE; callers must make it visible themselves.
 */
package com.torbedor.iReader.bookshelf.ui.polyeye;

import android.content.Context;
import android.widget.ProgressBar;

public class TwoLevelLoading extends ProgressBar {

    public TwoLevelLoading(Context context) {
        super(context);
        setVisibility(GONE);
    }
}
