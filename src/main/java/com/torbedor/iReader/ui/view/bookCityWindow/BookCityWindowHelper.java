/*
 * Limits the overlay to once a day by keeping the last show time in SPHelperTemp. canShow is false
 * while the stored time counts as today for Util.isToday; a missing value reads as 0.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

public class BookCityWindowHelper {

    private static final String KEY_LAST_SHOW = "bookcity_window_last_show";

    public static boolean canShow() {
        return !Util.isToday(SPHelperTemp.getInstance().getLong(KEY_LAST_SHOW, 0));
    }

    public static void markShown() {
        SPHelperTemp.getInstance().setLong(KEY_LAST_SHOW, System.currentTimeMillis());
    }
}
