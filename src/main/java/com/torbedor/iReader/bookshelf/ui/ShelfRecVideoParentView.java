package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.widget.FrameLayout;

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

    public void release() {
        stop();
        removeAllViews();
    }

    public void destroy() {
        release();
    }
}
