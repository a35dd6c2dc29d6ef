/*
 * Holds only a process-wide static flag, sNeedRefresh, which starts false.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

public class BookListDetailFragment {
    public static boolean sNeedRefresh = false;
}
