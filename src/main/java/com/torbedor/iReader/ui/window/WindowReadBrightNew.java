/*
 * Brightness window variant whose six-argument init forwards the first five arguments to the
 * parent init.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;

public class WindowReadBrightNew extends WindowReadBright {

    public WindowReadBrightNew(Context context) {
        super(context);
    }

    public void init(int max, int min, int current, int step, boolean auto, boolean showNight) {
        init(max, min, current, step, auto);
    }
}
