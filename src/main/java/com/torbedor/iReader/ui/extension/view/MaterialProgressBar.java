/*
 * A ProgressBar that starts indeterminate; startProgressAnim switches indeterminate off and back
 * on, which stops and then restarts the indeterminate animation.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startProgressAnim() {
        setIndeterminate(false);
        setIndeterminate(true);
    }
}
