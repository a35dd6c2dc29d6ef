package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.tools.Util;

/**
 * 书架书格的间距
 */
public class ShelfSpacing {
    public static final int paddingTiny = Util.dipToPixel2(2);
    public static final int paddingNormal = Util.dipToPixel2(8);
    /**
     * 书格左右两边留的宽度
     */
    public static final int outerPadding = Util.dipToPixel2(16);
}
