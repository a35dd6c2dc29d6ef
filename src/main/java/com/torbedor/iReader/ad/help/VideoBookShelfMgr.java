package com.torbedor.iReader.ad.help;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/**
 * 书架第一格的视频书入口：只有下发了视频书配置（SPHelper 的 "shelf_video_book_show"）才显示
 */
public class VideoBookShelfMgr {

    public static boolean isShowVideoBookShel() {
        return SPHelper.getInstance().getBoolean("shelf_video_book_show", false);
    }

    /**
     * 视频书的格子；编辑状态下盖一层半透明表示不能选
     */
    public static View getShelfVideo(Context context, boolean showEdit) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(0xFF333333);
        view.setAlpha(showEdit ? 0.4f : 1f);
        return view;
    }

    /**
     * 书架样式变了或重新显示时，入口的曝光重新上报一次
     */
    public static void resetAndReportEntrance() {
        if (isShowVideoBookShel()) {
            BEvent.event("shelf_video_entrance_show");
        }
    }

    /**
     * 书封大小变了（换了书架样式），视频格跟着重新量
     */
    public static void resetCoverImageViewHW() {
    }
}
