/*
 * Holds three shared padding sizes, converted once at class load from 2, 8 and 16 dip by
 * Util.dipToPixel2.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.tools.Util;

public class ShelfSpacing {
    public static final int paddingTiny = Util.dipToPixel2(2);
    public static final int paddingNormal = Util.dipToPixel2(8);
    public static final int outerPadding = Util.dipToPixel2(16);
}
