package com.torbedor.iReader.ad.help;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * Static helpers for a shelf video entry: a stored flag decides whether it shows, getShelfVideo
 * builds a plain dark placeholder view, and the entrance event is logged only while the flag is
 * on.
 */
public class VideoBookShelfMgr {

    public static boolean isShowVideoBookShel() {
        // False when the key was never stored.
        return SPHelper.getInstance().getBoolean("shelf_video_book_show", false);
    }

    public static View getShelfVideo(Context context, boolean showEdit) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFF333333);
        // Drawn at 0.4 alpha while the shelf is in edit mode, and fully opaque otherwise.
        view.setAlpha(showEdit ? 0.4f : 1f);
        return view;
    }

    public static void resetAndReportEntrance() {
        if (isShowVideoBookShel()) {
            BEvent.event("shelf_video_entrance_show");
        }
    }

    public static void resetCoverImageViewHW() {
    }
}
