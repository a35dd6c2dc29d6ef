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

public class BookSHUtil {

    public static final int AD_POSITION = 5;

    public static boolean canShowFolderGuide = true;

    public static boolean editMode;

    public static boolean isTimeSort() {
        return ConfigMgr.getInstance().getReadConfig().mBookShelfSortMode == 3;
    }

    public static boolean isAdPosition(int position) {
        return position == AD_POSITION;
    }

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
