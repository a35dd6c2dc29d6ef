/*
 * Gives screen rounded-corner sizes from the last WindowInsets passed to setWindowInsets, held by
 * one shared instance. getDisplayRegion maps a corner enum to a RoundedCorner position. It returns
 * a square Rect at 0,0 whose sides equal that corner's radius. It returns null when no insets were
 * set, the OS is below API 31 (where RoundedCorner was added), or the display reports no rounded
 * corner there.
 */
package com.torbedor.iReader.tools;

import android.graphics.Rect;
import android.os.Build;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public class HwDisplayRegionExUtil {

    public enum DisplayAreaType {
        DISPLAY_AREA_TYPE_ROUND_CORNER
    }

    public enum DisplayRegionType {
        LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    private static final HwDisplayRegionExUtil INSTANCE = new HwDisplayRegionExUtil();

    private WindowInsets mInsets;

    public static HwDisplayRegionExUtil getInstance() {
        return INSTANCE;
    }

    public void setWindowInsets(WindowInsets insets) {
        mInsets = insets;
    }

    public Rect getDisplayRegion(DisplayAreaType area, DisplayRegionType region) {
        // The API level check comes before any use of RoundedCorner, which older systems lack.
        if (mInsets == null || Build.VERSION.SDK_INT < 31) {
            return null;
        }
        int position;
        switch (region) {
            case LEFT_TOP:
                position = RoundedCorner.POSITION_TOP_LEFT;
                break;
            case RIGHT_TOP:
                position = RoundedCorner.POSITION_TOP_RIGHT;
                break;
            case RIGHT_BOTTOM:
                position = RoundedCorner.POSITION_BOTTOM_RIGHT;
                break;
            // LEFT_BOTTOM has no case of its own and reaches bottom-left through default.
            default:
                position = RoundedCorner.POSITION_BOTTOM_LEFT;
                break;
        }
        RoundedCorner corner = mInsets.getRoundedCorner(position);
        // A radius of 40 gives Rect(0, 0, 40, 40), 40 pixels on each side.
        return corner == null ? null : new Rect(0, 0, corner.getRadius(), corner.getRadius());
    }
}
