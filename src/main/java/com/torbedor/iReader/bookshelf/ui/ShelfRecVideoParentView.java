package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 书架头上的推荐视频区：书架显示时播放、离开时暂停，跟着书架头的滚动移动。视频由播放器放进来，
 * 这里记着该不该播。
 */
public class ShelfRecVideoParentView extends FrameLayout {

    private boolean mPlaying;
    private boolean mDisabled;
    private boolean mDisableFirstAutoPlay;

    public ShelfRecVideoParentView(Context context) {
        super(context);
    }

    public void setOffset(float offset) {
        setTranslationY(offset);
    }

    public void setDisable(boolean disable) {
        mDisabled = disable;
        if (disable) {
            stop();
        }
    }

    /**
     * 书架第一次出现时不自动播
     */
    public void setDisableFirstAutoPlay(boolean disable) {
        mDisableFirstAutoPlay = disable;
    }

    public void start() {
        if (mDisableFirstAutoPlay) {
            mDisableFirstAutoPlay = false;
            return;
        }
        mPlaying = !mDisabled;
    }

    public void stop() {
        mPlaying = false;
    }

    public void pause() {
        mPlaying = false;
    }

    public void resume() {
        mPlaying = !mDisabled;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void release() {
        stop();
        removeAllViews();
    }

    public void destroy() {
        release();
    }
}
