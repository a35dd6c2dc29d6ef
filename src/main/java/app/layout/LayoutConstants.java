/*
 * Shared layout values: two paddings converted from dp to pixels once, when the class loads, plus
 * a 4 by 2 count and 400 ms.
 */
package app.layout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * 布局常量
 */
public class LayoutConstants {

    public final static int PADDING_LARGE = Util.dipToPixel2(APP.getAppContext(), 14);

    public final static int PADDING_SMALL = Util.dipToPixel2(APP.getAppContext(), 9);

    public static final int COLUMN_COUNT = 4;

    public static final int ROW_COUNT = 2;

    public static final long DURATION_MS = 400L;
}
