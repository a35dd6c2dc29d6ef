package com.torbedor.iReader.bookshelf.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.ad.help.VideoBookShelfMgr;
import com.torbedor.iReader.bookshelf.manager.BookCoverManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.OpenBookView;

import app.book.BookItem2;

/**
 * 书架的小工具：排序方式、书格里视频格与广告格的位置、从父布局上拿掉 View、开书动画层的回收
 */
public class BookSHUtil {

    /**
     * 广告格在书格里的位置
     */
    public static final int AD_POSITION = 5;

    /**
     * 回到书架后可以出文件夹引导；打开一本书前清掉，回来后用完再置回
     */
    public static boolean canShowFolderGuide = true;

    /**
     * 书架正处在编辑状态
     */
    public static boolean editMode;

    /**
     * 书架按阅读时间排序（排序方式 3），最近读的排在最前
     */
    public static boolean isTimeSort() {
        return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == 3;
    }

    public static boolean isAdPosition(int position) {
        return position == AD_POSITION;
    }

    /**
     * 书格第一格是视频书时，它不是书
     */
    public static boolean isSkippedPosition(int position) {
        return position == 0 && VideoBookShelfMgr.isShowVideoBookShel();
    }

    public static boolean isHeaderPosition(int position) {
        return isSkippedPosition(position);
    }

    public static int getStatusBarHeight() {
        return Util.getStatusBarHeight();
    }

    public static int getShelfHeaderHeight() {
        return ViewShelfHeadParent.HEAD_HEIGHT;
    }

    public static int getShelfHeadHeight() {
        return ViewShelfHeadParent.TITLE_BAR_HEIGHT + Util.getStatusBarHeight();
    }

    public static int getHeadOffset() {
        return ViewShelfHeadParent.HEAD_HEIGHT;
    }

    /**
     * 书架库的书绑到格子前补上封面路径：在线书没有封面文件时用按书号存的封面
     */
    public static void prepareHolder(BookItem2 item) {
        if (item == null || !TextUtils.isEmpty(item.coverPath) || item.bookId <= 0) {
            return;
        }
        item.coverPath = BookCoverManager.getCoverPath(item.bookType, item.bookId);
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void removeViewFromParent(View view) {
        removeFromParent(view);
    }

    /**
     * 开书动画用完：清掉它留着的封面并从页面上拿掉
     */
    public static void recycleOpenBookView(OpenBookView openBookView) {
        if (openBookView == null) {
            return;
        }
        openBookView.clearCache();
        removeFromParent(openBookView);
    }

    public static void releaseOpenBookView(OpenBookView openBookView) {
        recycleOpenBookView(openBookView);
    }
}
