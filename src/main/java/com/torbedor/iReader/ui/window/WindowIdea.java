/*
 * Positioned window whose constructors pass the given rectangle straight to WindowSite; the
 * shorter constructor delegates with below set to true.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;

public class WindowIdea extends WindowSite {

    public WindowIdea(Context context, int x, int y, int width, int height) {
        this(context, x, y, width, height, true);
    }

    public WindowIdea(Context context, int x, int y, int width, int height, boolean below) {
        super(context, x, y, width, height);
    }
}
