package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import e8.BookOpener;

/**
 * 从书架开书前后的事：阅读页关闭时留下的下一个要打开的页面（合书动画放完后打开），回到书架后的记录
 */
public class BookShelfOpenHelper {

    private static String sPendingUrl;
    private static int sReadCount;

    /**
     * 阅读页关闭时留下合书动画后要打开的页面
     */
    public static void setPendingUrl(String url) {
        sPendingUrl = url;
    }

    /**
     * 合书动画放完：有留下的页面就打开它
     *
     * @param sameBook 回来的是刚才那本书
     */
    public static void openBook(Activity activity, boolean sameBook) {
        String url = sPendingUrl;
        sPendingUrl = null;
        if (url != null && activity != null) {
            BookOpener.open(activity, url, null);
        }
    }

    /**
     * 读完一本书回到书架
     *
     * @param isOverStatus 书读完了
     */
    public static void checkAfterRead(Activity activity, boolean isOverStatus) {
        sReadCount++;
        if (isOverStatus) {
            BEvent.event("bookshelf_back_read_over");
        }
    }

    public static int getReadCount() {
        return sReadCount;
    }

    /**
     * 书架重新显示：阅读页关闭时没打开的页面作废
     */
    public static void handleResume(Activity activity) {
        sPendingUrl = null;
    }
}
