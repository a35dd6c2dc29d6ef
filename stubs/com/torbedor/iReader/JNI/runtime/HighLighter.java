// Stands in for the native layout engine behind com.torbedor.iReader.JNI (not in this tree):
// the engine's drawing helper for what lies over the text (bookmarks, selection, highlights).
// It keeps the book's bookmarks and tells whether the current page holds one; it draws nothing.
package com.torbedor.iReader.JNI.runtime;

import android.os.Handler;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

public class HighLighter {

    public enum SelectMode {
        line
    }

    private LayoutCore mCore;
    private ArrayList<BookMark> mBookMarks = new ArrayList<>();
    private boolean mBookMarkAniming;

    public HighLighter(Handler handler) {
    }

    public void setCore(LayoutCore core) {
        mCore = core;
    }

    public void setIdeaManager(Object ideaManager) {
    }

    public void setInsertAdListener(JNIEventCallback listener) {
    }

    public void setIsVertical(boolean vertical) {
    }

    public void setNightMode(boolean nightMode) {
    }

    public void setSelectColor(int color) {
    }

    public void setCurrentWidth(int width, int chapterIndex) {
    }

    public void setBookMarks(ArrayList<BookMark> marks) {
        mBookMarks = marks == null ? new ArrayList<BookMark>() : marks;
    }

    public ArrayList<BookMark> getBookMarks() {
        return mBookMarks;
    }

    public boolean getBookMarkAniming() {
        return mBookMarkAniming;
    }

    public void setBookMarkAniming(boolean animing) {
        mBookMarkAniming = animing;
    }

    public boolean currPageIsHasBookMark() {
        if (mCore == null || !mCore.isBookOpened()) {
            return false;
        }
        String min = mCore.getPageMinPosition();
        String max = mCore.getPageMaxPosition();
        int chap = core.getPositionChapIndex(min);
        int from = offset(min);
        int to = offset(max);
        for (BookMark mark : mBookMarks) {
            if (mark != null && mark.mPositon != null && core.getPositionChapIndex(mark.mPositon) == chap) {
                int at = offset(mark.mPositon);
                if (at >= from && (at < to || (at == to && from == to))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int offset(String position) {
        int colon = position == null ? -1 : position.indexOf(':');
        try {
            return colon < 0 ? 0 : Integer.parseInt(position.substring(colon + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void clearPicture() {
    }

    public void recycle() {
        mCore = null;
    }
}
